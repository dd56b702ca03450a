/*
 * Record of a stored path keyed by a primitive uniqueid, with a boxed id and a boxed shared flag.
 */
package com.ixvetix.colorbyletters.model;

public class Gallery {
    /**
     * Leaves uniqueid at 0 and every other field null.
     */
    public Gallery(){}

    public Gallery(Long id,String path,long uniqueid,Integer shared) {
        this.id = id;
        this.path = path;
        this.uniqueid = uniqueid;
        this.shared = shared;
    }

    private String path;
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
    private Long id;
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    public long getUniqueid() {
        return uniqueid;
    }

    public void setUniqueid(long uniqueid) {
        this.uniqueid = uniqueid;
    }
    private long uniqueid;
    /**是否已经分享*/
    private Integer shared;

    /**
     * Returns the boxed value as is, so the result may be null; unboxing a null throws
     * NullPointerException.
     */
    public Integer getShared() {
        return shared;
    }

    public void setShared(Integer shared) {
        this.shared = shared;
    }
}
