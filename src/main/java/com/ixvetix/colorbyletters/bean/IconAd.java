/*
 * Describes one icon ad entry with a title, link, package, image and weight.
 */
package com.ixvetix.colorbyletters.bean;

import android.text.TextUtils;

public class IconAd {
	private String title;
	private String url;
	private String pkg;
	private String img;
	private int weight;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public String toString() {
		// Title and url are left out of this text.
		return "pkg:" + pkg + " img:" + img + " weight:" + weight;
	}

	/**
	 * An ad counts as invalid when its package or image is null or empty; title, url and weight
	 * are not checked.
	 */
	public boolean isInvalid() {
		return TextUtils.isEmpty(pkg) || TextUtils.isEmpty(img);
	}
}
