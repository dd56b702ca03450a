/*
 * Mutable piece for one letter: its character, color, bitmap and a count of cells still to fill.
 */
package com.ixvetix.colorbyletters.bean;

import android.graphics.Bitmap;

public class OnePiece {
	private char word;
	private int color;
	private Bitmap bitmap;
	private int remainNum;

	public OnePiece(char word, int color, Bitmap bitmap, int remainNum) {
		this.word = word;
		this.color = color;
		this.bitmap = bitmap;
		this.remainNum = remainNum;
	}

	public char getWord() {
		return word;
	}

	public int getColor() {
		return color;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public int getRemainNum() {
		return remainNum;
	}
	
	public void addRemainNum() {
		remainNum++;
	}
	
	/**
	 * The counter has no bounds, so reducing it past zero gives negative values; clearRemainNum
	 * sets it straight to 0.
	 */
	public void reduceRemainNum() {
		remainNum--;
	}
	
	public void clearRemainNum() {
		remainNum = 0;
	}
}
