/*
 * Persistent record for one pattern. It holds string fields for bitmaps and position data, size
 * and color count, price and enable flags, play time values and a sort position. It has no
 * behavior beyond accessors. The all-field constructor assigns each argument to the same-named
 * field, so callers must match its long parameter order exactly.
 */
package com.ixvetix.colorbyletters.model;

/**
 * One pattern in the library. ixveTixId points to its saved IxveTix progress when there is
 * any.
 */
public class Work {
    private Long wid;
    private String pixelsBitmap;
    private String fillBitmap;
    private String positionData;
    private String srcBitmap;
    /**
     * Kept as an int and returned raw by isFinished, as enable is by isEnable, so callers test the
     * value themselves.
     */
    private int finished;
    /**
     * time and milliseconds are separate longs set independently; neither is derived from the
     * other here.
     */
    private long time;
    private long milliseconds;
    private int price;
    private int enable;
    private int pos;
    /** 版权*/
    private int copyright;
    /** 评分*/
    private int rate ;
    /** 作品的唯一识别码*/
    private long uniqueid;
    private int width;
    private int height;
    private int colorCount;
    /**
     * Boxed, so it may be null, unlike the primitive counts above.
     */
    private Integer firebaseVersion;
    private Long ixveTixId;
    /**是否已经分享*/
    private Integer shared;
    private String fileBaseData;
    /**是否已去广告*/
    private Integer removeAd;
    /**
     * Leaves every primitive at 0 and every object field null, including ixveTixId.
     */
    public Work() {
    }

    /**
     * Arguments follow field declaration order, 22 in all. Several adjacent ones share a type,
     * such as width, height and colorCount, which are all int, so a swapped pair still compiles.
     */
    public Work(Long wid, String pixelsBitmap, String fillBitmap, String positionData
            , String srcBitmap, int finished, long time,long milliseconds
            , int price, int enable, int pos, int copyright, int rate
            , long uniqueid, int width, int height, int colorCount, Integer firebaseVersion
            , Long ixveTixId, Integer shared, String fileBaseData, Integer removeAd) {
        this.wid = wid;
        this.pixelsBitmap = pixelsBitmap;
        this.fillBitmap = fillBitmap;
        this.positionData = positionData;
        this.srcBitmap = srcBitmap;
        this.finished = finished;
        this.time = time;
        this.milliseconds=milliseconds;
        this.price = price;
        this.enable = enable;
        this.pos = pos;
        this.copyright = copyright;
        this.rate = rate;
        this.uniqueid = uniqueid;
        this.width = width;
        this.height = height;
        this.colorCount=colorCount;
        this.firebaseVersion = firebaseVersion;
        this.ixveTixId = ixveTixId;
        this.shared = shared;
        this.fileBaseData = fileBaseData;
        this.removeAd =removeAd;
    }

    public int isEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int isFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }


    public String getPositionData() {
        return positionData;
    }

    public void setPositionData(String positionData) {
        this.positionData = positionData;
    }

    public String getFillBitmap() {
        return fillBitmap;
    }

    public void setFillBitmap(String fillBitmap) {
        this.fillBitmap = fillBitmap;
    }

    public String getPixelsBitmap() {
        return pixelsBitmap;
    }

    public void setPixelsBitmap(String pixelsBitmap) {
        this.pixelsBitmap = pixelsBitmap;
    }

    public Long getWid() {
        return wid;
    }

    public void setWid(Long wid) {
        this.wid = wid;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSrcBitmap() {
        return srcBitmap;
    }

    public void setSrcBitmap(String srcBitmap) {
        this.srcBitmap = srcBitmap;
    }

    public void setCopyright(int copyright) {
        this.copyright = copyright;
    }

    public int getCopyright() {
        return copyright;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public long getUniqueid() {
        return uniqueid;
    }

    public void setUniqueid(long uniqueid) {
        this.uniqueid = uniqueid;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getColorCount() {
        return colorCount;
    }

    public void setColorCount(int colorCount) {
        this.colorCount = colorCount;
    }

    public long getMilliseconds() {
        return milliseconds;
    }

    public void setMilliseconds(long milliseconds) {
        this.milliseconds = milliseconds;
    }

    public Integer getFirebaseVersion() {
        return firebaseVersion;
    }

    public void setFirebaseVersion(Integer firebaseVersion) {
        this.firebaseVersion = firebaseVersion;
    }

    public Long getIxveTixId() {
        return ixveTixId;
    }

    public void setIxveTixId(Long ixveTixId) {
        this.ixveTixId = ixveTixId;
    }

    /**
     * Returns the boxed value, possibly null; comparing it with an int unboxes it and throws
     * NullPointerException when it is null.
     */
    public Integer isShared() {
        return shared;
    }

    public void setShared(Integer shared) {
        this.shared = shared;
    }

    public String getFileBaseData() {
        return fileBaseData;
    }

    public void setFileBaseData(String fileBaseData) {
        this.fileBaseData = fileBaseData;
    }

    /**
     * Same null caveat as isShared.
     */
    public Integer isRemoveAd() {
        return removeAd;
    }

    public void setRemoveAd(Integer removeAd) {
        this.removeAd = removeAd;
    }
}
