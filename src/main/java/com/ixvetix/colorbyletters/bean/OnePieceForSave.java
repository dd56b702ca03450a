/*
 * Serializable form of OnePiece that keeps the character, color and remaining count but drops the
 * bitmap.
 */
package com.ixvetix.colorbyletters.bean;

import android.graphics.Bitmap;

import com.ixvetix.colorbyletters.util.BitmapUtil;

import java.io.Serializable;

public class OnePieceForSave implements Serializable {
	private static final long serialVersionUID = 7058715867571659566L;
	private char mChar;
	private int color;
	private int remainNum;

	public OnePieceForSave(OnePiece onePiece) {
		this.mChar = onePiece.getWord();
		this.color = onePiece.getColor();
		this.remainNum = onePiece.getRemainNum();
	}

	/**
	 * The bitmap is rebuilt on every call by tinting the given one with the saved color.
	 */
	public OnePiece getOnePiece(Bitmap bitmap) {
		return new OnePiece(mChar, color, BitmapUtil.tintColor(bitmap, color),
				remainNum);
	}
}
