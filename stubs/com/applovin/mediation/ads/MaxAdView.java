package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Stand-in for AppLovin MAX's ad view (banner or MREC): an empty view. A load answers onAdLoaded on
 * the main looper and pays the impression's revenue; auto-refresh is only logged.
 */
public class MaxAdView extends RelativeLayout
{
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Context context)
    {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context)
    {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener)
    {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener)
    {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value)
    {
        log("setExtraParameter " + key + "=" + value);
    }

    public void setLocalExtraParameter(String key, Object value)
    {
        log("setLocalExtraParameter " + key + "=" + value);
    }

    public void loadAd()
    {
        log("loadAd");
        // Every load succeeds and pays on the next main-looper turn, with no request made and
        // nothing drawn.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                MaxAd ad = new MaxAd(adUnitId, format);
                listener.onAdLoaded(ad);
                if (revenueListener != null)
                {
                    revenueListener.onAdRevenuePaid(ad);
                }
            }
        });
    }

    public void startAutoRefresh()
    {
        // Only logged: no reloads follow, where MAX refreshes the view on a timer.
        log("startAutoRefresh");
    }

    public void stopAutoRefresh()
    {
        log("stopAutoRefresh");
    }

    public void destroy()
    {
        log("destroy");
    }

    private void log(String message)
    {
        Log.i("MAX", format.getLabel() + " " + adUnitId + " " + message);
    }
}
