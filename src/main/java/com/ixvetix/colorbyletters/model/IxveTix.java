/*
 * Persistable snapshot of one grid-coloring session. The piece, fill and error matrices, the
 * per-color tables and the fill order are flattened to byte arrays through ByteUtil, while
 * counters and offsets stay as ints. The first constructor encodes a fresh session, and
 * updateProgress re-encodes only what changes while playing. The get...Arr methods, getOrderList
 * and getCharMapOnePiece decode the bytes back using rows, columns and colorNum. Those sizes are
 * fixed at encoding time and must match the stored bytes, because the decoders rely on them.
 */
package com.ixvetix.colorbyletters.model;

import android.graphics.Bitmap;

import com.ixvetix.colorbyletters.bean.OnePiece;
import com.ixvetix.colorbyletters.util.BitmapUtil;
import com.ixvetix.colorbyletters.util.ByteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IxveTix {
    private Long id;
    private int rows;
    private int columns;
    /**
     * Number of palette entries; it is also the length used to decode protectes and the per-color
     * arrays.
     */
    private int colorNum;
    private byte[] pieces;//图纸对应的char值
    private byte[] fills;//是否已经填充
    private byte[] errors;
    private byte[] errorPieces;
    private int state;
    private int offsetX;
    private int offsetY;
    private int remainNum;
    private int errorNum;
    /**
     * Stored as an int, but written from a char and read back as a char through getCharIdx.
     */
    private int charPos;
    /**
     * One flag per color, decoded with colorNum as its length.
     */
    private byte[] protectes;
    private byte[] chars;
    private byte[] colors;
    private byte[] colorRemains;
    /**
     * Reset to 0 by both the encoding constructor and updateProgress.
     */
    private int scaleCtrlpanel;
    private byte[] order;//填充队列

    public int getScaleCtrlpanel() {
        return scaleCtrlpanel;
    }

    public void setScaleCtrlpanel(int scaleCtrlpanel) {
        this.scaleCtrlpanel = scaleCtrlpanel;
    }

    public byte[] getColorRemains() {
        return colorRemains;
    }

    public void setColorRemains(byte[] colorRemains) {
        this.colorRemains = colorRemains;
    }

    public byte[] getColors() {
        return colors;
    }

    public void setColors(byte[] colors) {
        this.colors = colors;
    }

    public byte[] getChars() {
        return chars;
    }

    public void setChars(byte[] chars) {
        this.chars = chars;
    }


    public byte[] getProtectes() {
        return protectes;
    }

    public void setProtectes(byte[] protectes) {
        this.protectes = protectes;
    }

    public int getCharPos() {
        return charPos;
    }

    public void setCharPos(int charPos) {
        this.charPos = charPos;
    }

    public int getErrorNum() {
        return errorNum;
    }

    public void setErrorNum(int errorNum) {
        this.errorNum = errorNum;
    }


    public int getRemainNum() {
        return remainNum;
    }

    public void setRemainNum(int remainNum) {
        this.remainNum = remainNum;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }



    public byte[] getErrorPieces() {
        return errorPieces;
    }

    public void setErrorPieces(byte[] errorPieces) {
        this.errorPieces = errorPieces;
    }

    public byte[] getErrors() {
        return errors;
    }

    public void setErrors(byte[] errors) {
        this.errors = errors;
    }

    public byte[] getFills() {
        return fills;
    }

    public void setFills(byte[] fills) {
        this.fills = fills;
    }

    public byte[] getPieces() {
        return pieces;
    }

    public void setPieces(byte[] pieces) {
        this.pieces = pieces;
    }

    public int getColorNum() {
        return colorNum;
    }

    public void setColorNum(int colorNum) {
        this.colorNum = colorNum;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }



    /**
     * The shape comes from pieces: rows is its length and columns is the length of row 0. pieces
     * must therefore hold at least one row, and every matrix is treated as rows by columns.
     */
    public IxveTix(char[][] pieces,boolean[][] fills,boolean[][] errors,char[][] errorPieces,
                       int state,int offsetX,int offsetY,int remainNum,int errorNum,char charPos,
                       boolean[] protectes,ArrayList<Integer> order, Map<Character, OnePiece> charMap) {
        this.pieces = ByteUtil.charMatrixToBytes(pieces);
        this.fills = ByteUtil.boolMatrixToBytes(fills);
        this.errors = ByteUtil.boolMatrixToBytes(errors);
        this.errorPieces = ByteUtil.charMatrixToBytes(errorPieces);
        this.state = state;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.remainNum = remainNum;
        this.errorNum = errorNum;
        this.charPos = charPos;
        this.protectes = ByteUtil.boolArrayToBytes(protectes);
        rows=pieces.length;
        columns=pieces[0].length;
        colorNum=charMap.size();
        scaleCtrlpanel=0;

        char[] chars=new char[colorNum];
        int[] colors=new int[colorNum];
        int[] colorRemains=new int[colorNum];
        // Keys double as array indexes, so charMap's keys must be exactly 0 to colorNum-1. A map
        // with keys 0, 1 and 5 gives colorNum 3 and fails on index 5.
        for(char idx:charMap.keySet()){
            OnePiece obj=charMap.get(idx);
            chars[idx]=obj.getWord();
            colors[idx]=obj.getColor();
            colorRemains[idx]=obj.getRemainNum();
        }
        this.chars=ByteUtil.charArrayToBytes(chars);
        this.colors=ByteUtil.intArrayToBytes(colors);
        this.colorRemains=ByteUtil.intArrayToBytes(colorRemains);
        this.order=ByteUtil.intListToBytes(order);

    }

    /**
     * Takes already-encoded values as they are, with no conversion or checks, so the bytes must
     * follow the same ByteUtil layout the getters decode.
     */
    public IxveTix(Long id, int rows, int columns, int colorNum, byte[] pieces, byte[] fills, byte[] errors,
            byte[] errorPieces, int state, int offsetX, int offsetY, int remainNum, int errorNum, int charPos,
            byte[] protectes, byte[] chars, byte[] colors, byte[] colorRemains, int scaleCtrlpanel, byte[] order) {
        this.id = id;
        this.rows = rows;
        this.columns = columns;
        this.colorNum = colorNum;
        this.pieces = pieces;
        this.fills = fills;
        this.errors = errors;
        this.errorPieces = errorPieces;
        this.state = state;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.remainNum = remainNum;
        this.errorNum = errorNum;
        this.charPos = charPos;
        this.protectes = protectes;
        this.chars = chars;
        this.colors = colors;
        this.colorRemains = colorRemains;
        this.scaleCtrlpanel = scaleCtrlpanel;
        this.order = order;
    }

    /**
     * Leaves pieces, rows, columns, colorNum, chars and colors untouched and re-encodes only
     * progress fields. charMap must therefore still use the keys 0 to colorNum-1 fixed at
     * construction.
     */
    public void updateProgress(boolean[][] fills,boolean[][] errors,char[][] errorPieces,int state,int offsetX,int offsetY,
                               int remainNum,int errorNum,char charPos,boolean[] protectes,ArrayList<Integer> order, Map<Character, OnePiece> charMap){
        this.fills = ByteUtil.boolMatrixToBytes(fills);
        this.errors = ByteUtil.boolMatrixToBytes(errors);
        this.errorPieces = ByteUtil.charMatrixToBytes(errorPieces);
        this.state = state;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.remainNum = remainNum;
        this.errorNum = errorNum;
        this.charPos = charPos;
        this.protectes = ByteUtil.boolArrayToBytes(protectes);
        scaleCtrlpanel=0;
        // Sized by the stored colorNum, not by charMap, so a key beyond colorNum-1 throws. A
        // missing key leaves that color's remaining count at 0.
        int[] colorRemains=new int[colorNum];
        for(char idx:charMap.keySet()){
            OnePiece obj=charMap.get(idx);
            colorRemains[idx]=obj.getRemainNum();
        }
        this.colorRemains=ByteUtil.intArrayToBytes(colorRemains);
        this.order=ByteUtil.intListToBytes(order);
    }
    /**
     * Decodes from the bytes on every call; changes to the returned char matrix reach this object
     * only through a new encoding.
     */
    public char[][] getPieceArr(){
        return ByteUtil.bytesToCharMatrix(this.pieces,rows,columns);
    }
    public boolean[][] getFillArr(){
        return ByteUtil.bytesToBoolMatrix(this.fills,rows,columns);
    }
    public boolean[][] getErrorArr(){
        return ByteUtil.bytesToBoolMatrix(this.errors,rows,columns);
    }
    public char[][] getErrorPieceArr(){
        return ByteUtil.bytesToCharMatrix(this.errorPieces,rows,columns);
    }
    public boolean[] getProtectArr(){
        return  ByteUtil.bytesToBoolArray(this.protectes,colorNum);
    }
    /**
     * Narrows the stored int back to the char it was written from.
     */
    public char getCharIdx(){
        return (char)this.charPos;
    }

    /**
     * Decodes the fill order last saved by the constructor or updateProgress.
     */
    public ArrayList<Integer> getOrderList(){
        return ByteUtil.bytesToIntList(order);
    }
    /**
     * Rebuilds the map with keys 0 to colorNum-1, tinting matteBmp with each color via
     * BitmapUtil.tintColor. For colorNum 3, each call makes three new tinted bitmaps.
     */
    public Map<Character, OnePiece> getCharMapOnePiece(Bitmap matteBmp){
        Map<Character, OnePiece> map = new HashMap<Character, OnePiece>(colorNum);
        char[] chars=ByteUtil.bytesToCharArray(this.chars);
        int[] colors=ByteUtil.bytesToIntArray(this.colors);
        int[] colorRemains=ByteUtil.bytesToIntArray(this.colorRemains);

        for(int i=0;i<colorNum;i++){
            map.put((char)i, new OnePiece(chars[i],colors[i], BitmapUtil.tintColor(matteBmp,colors[i]),colorRemains[i]));
        }
        return map;
    }
    /**
     * Returns the raw encoded bytes; getOrderList gives the decoded list.
     */
    public byte[] getOrder() {
        return order;
    }

    public void setOrder(byte[] order) {
        this.order = order;
    }

}
