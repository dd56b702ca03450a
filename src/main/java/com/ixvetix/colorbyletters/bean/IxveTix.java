/*
 * Serializable snapshot of a board: letter grids, fill and error flags, counters, offsets and a
 * per-character piece map. OnePiece holds an Android Bitmap, which is not Serializable, so the
 * constructor converts each map entry to OnePieceForSave. getMap reverses this using a bitmap
 * supplied when the snapshot is restored.
 */
package com.ixvetix.colorbyletters.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IxveTix implements Serializable {
	private static final long serialVersionUID = 8248106940941917082L;
	
	private char[][] pieces;
	private boolean[][] fills;
	private boolean[][] errors;
	private char[][] errorPieces;
	private int state;
	private int offsetX;
	private int offsetY;
	private int remainNum;
	private int errorNum;
	private Map<Character, OnePieceForSave> map;
	private char charPos;
	private boolean[] protectes;
	
	public IxveTix(char[][] pieces, boolean[][] fills, boolean[][] errors, 
			char[][] errorPieces, int state, int offsetX, int offsetY,
			int remainNum, int errorNum, char charPos, boolean[] protectes,
			Map<Character, OnePiece> map) {
		// The arrays are kept as the caller's references, so changes made to them before
		// serialization show up in the snapshot.
		this.pieces = pieces;
		this.fills = fills;
		this.errors = errors;
		this.errorPieces = errorPieces;
		this.state = state;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.remainNum = remainNum;
		this.errorNum = errorNum;
		this.map = new HashMap<Character, OnePieceForSave>(map.size());
		this.charPos = charPos;
		this.protectes = protectes;
		for (char c : map.keySet())
			this.map.put(c, new OnePieceForSave(map.get(c)));
	}

	public char[][] getPieces() {
		return pieces;
	}

	public boolean[][] getFills() {
		return fills;
	}

	public boolean[][] getErrors() {
		return errors;
	}

	public char[][] getErrorPieces() {
		return errorPieces;
	}

	public int getState() {
		return state;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public int getRemainNum() {
		return remainNum;
	}

	public int getErrorNum() {
		return errorNum;
	}

	public char getCharPos() {
		return charPos;
	}

	public boolean[] getProtectes() {
		return protectes;
	}

	/**
	 * Each call builds new OnePiece objects, tinting the given bitmap once per character with that
	 * piece's saved color.
	 */
	public Map<Character, OnePiece> getMap(Bitmap bitmap) {
		Map<Character, OnePiece> map = new HashMap<Character, OnePiece>(this.map.size());
		for (char c : this.map.keySet())
			map.put(c, this.map.get(c).getOnePiece(bitmap));
		return map;
	}
	
}
