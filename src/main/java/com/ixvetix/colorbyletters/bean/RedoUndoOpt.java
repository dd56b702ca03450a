/*
 * Immutable record of one edit for undo and redo, holding a row, a column, a cut flag and a
 * character value.
 */
package com.ixvetix.colorbyletters.bean;

public class RedoUndoOpt {
	private int row;
	private int column;
	private boolean cut;
	private char charPos;
	
	public RedoUndoOpt(int row, int column, boolean cut, char charPos) {
		this.row = row;
		this.column = column;
		this.cut = cut;
		this.charPos = charPos;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public boolean isCut() {
		return cut;
	}

	public char getCharPos() {
		return charPos;
	}
	
}
