/*
 * Survives configuration changes through setRetainInstance, so the same instance and its fields
 * outlive the activity. saveState overwrites every field in one call, and the getters read them
 * back; before any saveState they return null, 0 or false. Only the references are kept, so the
 * bitmaps stay in memory as long as this fragment holds them.
 */
package com.ixvetix.colorbyletters.fragment.retained;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Headless fragment kept over configuration changes. ImportActivity2 saves its bitmaps and
 * settings here when it is destroyed and reads them back when it is recreated.
 */
public class ImportRetainFragment extends Fragment {
    private Bitmap orgBmp;
    private Bitmap srcBmp;
    private Bitmap pixelsBmp;
    private float minStitchScale;
    private float maxStitchScale;
    private float stitchScale;
    private float lastStitchScale;
    private int colorCount;
    private int lastColorCount;
    private boolean payWithCoins;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment would be destroyed and recreated along with its activity,
        // losing everything saved.
        setRetainInstance(true);
    }

    /**
     * The parameter order differs from the field order: the last scale and count follow
     * colorCount, and pixelsBmp comes last. Adjacent floats or ints passed in the wrong order
     * compile without complaint.
     */
    public void saveState(Bitmap orgBmp, Bitmap srcBmp, float minStitchScale, float maxStitchScale, float stitchScale, int colorCount, float lastStitchScale, int lastColorCount, boolean payWithCoins, Bitmap pixelsBmp) {
        this.orgBmp = orgBmp;
        this.srcBmp = srcBmp;
        this.minStitchScale = minStitchScale;
        this.maxStitchScale = maxStitchScale;
        this.stitchScale = stitchScale;
        this.colorCount = colorCount;
        this.lastStitchScale = lastStitchScale;
        this.lastColorCount = lastColorCount;
        this.payWithCoins = payWithCoins;
        this.pixelsBmp = pixelsBmp;
    }

    public Bitmap getOrgBmp() {
        return orgBmp;
    }

    public Bitmap getSrcBmp() {
        return srcBmp;
    }

    public Bitmap getPixelsBmp() {
        return pixelsBmp;
    }

    public float getMinStitchScale() {
        return minStitchScale;
    }

    public float getMaxStitchScale() {
        return maxStitchScale;
    }

    public float getStitchScale() {
        return stitchScale;
    }

    public float getLastStitchScale() {
        return lastStitchScale;
    }

    public int getColorCount() {
        return colorCount;
    }

    public int getLastColorCount() {
        return lastColorCount;
    }

    public boolean isPayWithCoins() {
        return payWithCoins;
    }
}
