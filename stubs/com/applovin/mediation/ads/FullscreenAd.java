package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

/**
 * Stand-in for what AppLovin MAX's full-screen ads share. A load answers onAdLoaded on the main
 * looper and the ad is ready until it is shown; a show answers onAdDisplayed, pays the revenue,
 * lets the rewarded ad reward, then answers onAdHidden.
 */
abstract class FullscreenAd
{
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    FullscreenAd(String adUnitId, MaxAdFormat format)
    {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener)
    {
        this.revenueListener = revenueListener;
    }

    public void setLocalExtraParameter(String key, Object value)
    {
        Log.i("MAX", format.getLabel() + " " + adUnitId + " setLocalExtraParameter " + key + "=" + value);
    }

    public void loadAd()
    {
        Log.i("MAX", format.getLabel() + " " + adUnitId + " loadAd");
        // Loading always succeeds on the next main-looper turn; MAX fetches over the network and
        // can answer onAdLoadFailed.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                loadedAd = new MaxAd(adUnitId, format);
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public boolean isReady()
    {
        return loadedAd != null;
    }

    public void showAd()
    {
        final MaxAd ad = loadedAd;
        if (ad == null)
        {
            Log.w("MAX", format.getLabel() + " " + adUnitId + " showAd with no ad loaded");
            return;
        }
        loadedAd = null;
        Log.i("MAX", format.getLabel() + " " + adUnitId + " showAd");
        // Nothing is drawn: all callbacks run in one turn, where MAX waits for the user to close
        // the ad.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onAdDisplayed(ad);
                if (revenueListener != null)
                {
                    revenueListener.onAdRevenuePaid(ad);
                }
                onShown(ad);
                listener.onAdHidden(ad);
            }
        });
    }

    void onShown(MaxAd ad)
    {
    }
}
