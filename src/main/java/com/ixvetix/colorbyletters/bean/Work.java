package com.ixvetix.colorbyletters.bean;

import android.content.Context;
import android.graphics.Point;

import com.ixvetix.colorbyletters.util.FileUtil;

public class Work {
	private String path;
	private int price;
	private int enable;
	private int copyright;
	private String srcPath;
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getEnable() {
		return enable;
	}
	public String getSrcPath() {
		return srcPath;
	}
	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
	public int getCopyright() {
		return copyright;
	}
	public void setCopyright(int copyright) {
		this.copyright = copyright;
	}

	public com.ixvetix.colorbyletters.model.Work getModel(Context context) {
		com.ixvetix.colorbyletters.model.Work work = new com.ixvetix.colorbyletters.model.Work();
		Point size = new Point();
		// size is handed to the copy call, and its x and y then become the model's width and
		// height; a new Point starts at (0, 0), so a size left unchanged gives 0 by 0.
		String pixelsBitmap = FileUtil.copy(context, path, "pixels_bitmap", size);
		work.setPixelsBitmap(pixelsBitmap);
		String srcBitmap = FileUtil.copy(context, srcPath, "source_bitmap");
		work.setWidth(size.x);
		work.setHeight(size.y);
		// Color count, shared and finished are fixed values that do not depend on the bean.
		work.setColorCount(32);
		work.setSrcBitmap(srcBitmap);
		work.setShared(0);
		// The unique id is the current time in milliseconds, not a value taken from the bean.
		work.setUniqueid(System.currentTimeMillis());
		work.setCopyright(copyright);
		work.setPrice(price);
		work.setEnable(enable);
		work.setFinished(0);
		// A new catalogue work starts untouched: enable 0 until the editor saves it (1, or 2 under
		// a subscription), whatever the bean holds.
		work.setEnable(0);
		work.setFileBaseData("share_link");
		return work;
	}
}
