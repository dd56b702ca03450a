/*
 * Holds a group's price, size, enable flag, cover and id together with its works, and getModel
 * builds the model group from these values.
 */
package com.ixvetix.colorbyletters.bean;

import android.content.Context;

import com.ixvetix.colorbyletters.util.FileUtil;

import java.util.List;

public class Group {
	private List<Work> res;
	private int price;
	private int size;
	private int enable;
	private String cover;
	private int id;
	
	public List<Work> getRes() {
		return res;
	}
	public void setRes(List<Work> res) {
		this.res = res;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getEnable() {
		return enable;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public com.ixvetix.colorbyletters.model.Group getModel(Context context) {
		com.ixvetix.colorbyletters.model.Group group = new com.ixvetix.colorbyletters.model.Group();
		// The cover file is copied only for a non-null, non-empty name; otherwise the model's
		// cover is left unset.
		if (cover != null && !"".equals(cover)) {
			String coverPath = FileUtil.copy(context, cover, "source_bitmap");
			group.setCover(coverPath);
		}
		
		// Date is reset to 0, and the work list in res is not passed on; the remaining fields are
		// copied as they are.
		group.setDate(0);
		group.setUniqueid(id);
		group.setEnable(enable);
		group.setPrice(price);
		group.setSize(size);
		return group;
	}
}
