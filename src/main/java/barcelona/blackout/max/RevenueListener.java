/*
 * One shared object receives the paid impressions of every format that registers it, as AppOpen
 * does; each is reported to AdjustManager before MaxManager.
 */
package barcelona.blackout.max;

import barcelona.blackout.adjust.AdjustManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.UUID;

/**
 * Every ad format's paid impressions: each goes to Adjust as ad revenue, and to Unity through
 * MaxManager with a new impression id and the revenue in micros.
 */
public class RevenueListener implements MaxAdRevenueListener
{
    @Override
    public void onAdRevenuePaid(MaxAd ad)
    {
        AdjustManager.instance.OnAdImpression(ad);

        // The revenue is multiplied by a million and rounded to the nearest whole number: 0.0025
        // gives 2500.
        Long micros = Math.round(ad.getRevenue() * 1000000);
        MaxManager.instance.OnAdImpression(UUID.randomUUID().toString(), ad.getAdUnitId(), ad.getFormat().getLabel(), micros);
    }
}
