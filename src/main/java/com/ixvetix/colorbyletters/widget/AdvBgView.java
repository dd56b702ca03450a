/*
 * Draws a fixed-height banner strip whose height comes from AppConfig.adv_height rather than the
 * layout, whatever height the parent offers. The bitmap is loaded only when showBanner is called,
 * and onDraw paints nothing until then. The bitmap is cropped to the view's aspect ratio before
 * being stretched into it.
 */
package com.ixvetix.colorbyletters.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.R;

public class AdvBgView extends View{

    /**
     * Decoded once by showBanner and reused for every draw afterwards.
     */
    private Bitmap banner;
    private int measuredWidth;
    private int advHeight;

    public AdvBgView(Context context) {
        this(context,null);
    }

    public AdvBgView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AdvBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from the parent's spec, while the height spec is ignored.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        advHeight = AppConfig.adv_height;
        setMeasuredDimension(measuredWidth, advHeight);
    }
    /**
     * Makes the view visible and decodes the banner drawable only on the first call.
     */
    public void showBanner(){
        setVisibility(VISIBLE);
        if(banner==null) {
            banner = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bottom_banner_noad);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The check skips drawing until a banner exists, and it also keeps advHeight from being a
        // zero divisor in the else branch below.
        if(advHeight!=0 && banner!=null) {
            RectF dst = new RectF(0,0,measuredWidth,advHeight);
            Rect src = new Rect();

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // 按比例裁剪位图以填满视图
            if(measuredWidth * banner.getHeight() > banner.getWidth() * advHeight){
                int height = banner.getHeight() - banner.getWidth() * advHeight / measuredWidth;
                src.set(0, height, banner.getWidth(), banner.getHeight());
            }else{
                int width = banner.getWidth() - banner.getHeight() * measuredWidth / advHeight ;
                src.set(width / 2, 0, banner.getWidth() - width / 2, banner.getHeight());
            }
            // 抗锯齿
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(banner, src, dst, paint);
        }
    }


}
