/*
 * Keeps one MAX rewarded ad loaded and reports its events to MaxManager, which forwards them to
 * Unity. The constructor attaches the listener and revenue listener. It then loads directly, or
 * first requests an Amazon video bid whose result is passed as a local extra parameter. isLoading
 * keeps loads from overlapping, and failed loads retry with exponential backoff. Each close or
 * display failure starts a new load so the next ad is ready.
 */
package barcelona.blackout.max;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class Rewarded implements MaxRewardedAdListener
{
    /**
     * Reset to 0 on success and raised before each retry delay, so the first failure waits 2 s.
     */
    int retryAttempt;
    boolean isLoading;
    MaxRewardedAd rewardedAd;

    public Rewarded(String id, String amazonMAXRewardedId)
    {
        retryAttempt = 0;

        rewardedAd = MaxRewardedAd.getInstance( id, MaxManager.instance.unityActivity);
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(MaxManager.instance.revenueListener);

        if (!amazonMAXRewardedId.isEmpty())
        {
            // Amazon
            DTBAdRequest loader = new DTBAdRequest();
            loader.setSizes(new DTBAdSize.DTBVideo( 320, 480, amazonMAXRewardedId));
            // Both bid outcomes end in LoadAd, so the MAX load starts even when the Amazon request
            // fails.
            loader.loadAd( new DTBAdCallback(){

                @Override
                public void onSuccess(@NonNull DTBAdResponse adResponse) {
                    rewardedAd.setLocalExtraParameter("amazon_ad_response", adResponse);
                    LoadAd();
                }

                @Override
                public void onFailure(@NonNull AdError adError) {
                    rewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                    LoadAd();
                }
            } );
        }
        else
        {
            LoadAd();
        }
    }

    void LoadAd()
    {
        if (isLoading) return;

        isLoading = true;

        // loadAd is posted to the UI thread because the constructor, and so the first LoadAd, can
        // run on a Timer thread.
        MaxManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                rewardedAd.loadAd();
            }
        });
    }

    //region MaxAdListener Methods

    @Override
    public void onAdLoaded(MaxAd maxAd)
    {
        // reset retry attempt
        retryAttempt = 0;

        isLoading = false;

        MaxManager.instance.OnRewardedLoaded();
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        isLoading = false;

        // simple exponential backoff
        retryAttempt++;
        // The exponent is min(6, retryAttempt): 2 s, 4 s, 8 s and so on, up to 64 s from the sixth
        // failure on.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                LoadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error)
    {
        // Reported as closed so the game stops waiting for this ad, then a new ad is loaded.
        MaxManager.instance.OnRewardedClosed();
        LoadAd();
    }

    @Override
    public void onAdHidden(final MaxAd maxAd)
    {
        MaxManager.instance.OnRewardedClosed();
        LoadAd();

        // Brings banner and MREC views back above other content after the full-screen ad.
        MaxManager.instance.PutBannerOnTop();
    }

    @Override
    public void onAdClicked(final MaxAd maxAd) {}

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {}

    //endregion
    //region MaxRewardedAdListener Methods

    @Override
    public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward)
    {
        // Sent separately from OnRewardedClosed; after a rewarded view Unity also gets
        // OnRewardedClosed when the ad is hidden.
        MaxManager.instance.OnRewardedCompleted();
    }

    @Override
    public void onRewardedVideoStarted(final MaxAd maxAd) {}

    @Override
    public void onRewardedVideoCompleted(final MaxAd maxAd) {}

    //endregion

    boolean IsLoaded()
    {
        return rewardedAd.isReady();
    }

    public void Show()
    {
        MaxManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread. If no ad is ready, the game is told
                // the ad closed without a reward and a load is started, which isLoading ignores if
                // one is already running.
                if ( rewardedAd.isReady() )
                {
                    rewardedAd.showAd();
                }
                else
                {
                    MaxManager.instance.OnRewardedClosed();
                    LoadAd();
                }
            }
        });
    }

}
