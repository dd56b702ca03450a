/*
 * Callback contract for a preview view. One init overload takes the grid's parallel piece, fill
 * and error arrays with the color map, and the other takes only width and height; both pass a
 * preview bitmap. updateCover resends the same grid arrays without a bitmap.
 */
package com.ixvetix.colorbyletters.listener;

import android.graphics.Bitmap;

import com.ixvetix.colorbyletters.bean.OnePiece;

import java.util.Map;

public interface PreViewListener {
    /**初始化*/
    void init(final char[][] pieces, final boolean[][] fills, final boolean[][] errors, final char[][] errorPieces,Map<Character, OnePiece> charMap,Bitmap preView);
    /**初始化*/
    void init(final int width,final int height,Bitmap preView);
    /**移动左上角*/
    void onMove(int sx,int sy,int m,int n);
    /**填充*/
    void fill(int i,int j,int scale,boolean isSingleChar);
    /**清除*/
    void clear(int i,int j,boolean isSingleChar);
    /**隐藏view*/
    void hide();
    /**刷新*/
    void refresh();
    void updateCover(final char[][] pieces, final boolean[][] fills, final boolean[][] errors, final char[][] errorPieces,Map<Character, OnePiece> charMap);
}
