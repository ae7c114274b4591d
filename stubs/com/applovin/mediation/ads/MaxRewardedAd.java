package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * Stand-in for AppLovin MAX's rewarded ad (see FullscreenAd): a shown ad always rewards.
 */
public class MaxRewardedAd extends FullscreenAd
{
    private MaxRewardedAd(String adUnitId)
    {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity)
    {
        // Each call makes a new ad, where MAX reuses one per ad unit id.
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener)
    {
        this.listener = listener;
    }

    @Override
    void onShown(MaxAd ad)
    {
        ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward()
        {
        });
    }
}
