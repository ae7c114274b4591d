package com.applovin.mediation;

import android.content.Context;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Stand-in for AppLovin MAX's ad formats: a label and, for the view formats, a size in dp. The
 * adaptive size is the screen's width by the format's height.
 */
public class MaxAdFormat
{
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 300, 250);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0, 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0, 0);
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN", 0, 0);

    private final String label;
    private final int width;
    private final int height;

    private MaxAdFormat(String label, int width, int height)
    {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    public String getLabel()
    {
        return label;
    }

    public AppLovinSdkUtils.Size getSize()
    {
        return new AppLovinSdkUtils.Size(width, height);
    }

    public AppLovinSdkUtils.Size getAdaptiveSize(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The height stays fixed, where MAX adapts the banner's height to the width.
        return new AppLovinSdkUtils.Size(Math.round(metrics.widthPixels / metrics.density), height);
    }
}
