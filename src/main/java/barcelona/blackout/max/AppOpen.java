/*
 * Keeps one MAX app open ad loaded and shows it when the Unity activity is started again after
 * being stopped. MaxManager.instance must exist first, because the constructor takes the activity
 * and revenue listener from it and registers for the application's activity lifecycle events.
 * Every load is sent to the UI thread; a failed load schedules another with backoff, while a hide
 * or a failed display loads the next ad at once. inBackground links onActivityStopped to
 * onActivityStarted, so a plain pause and resume shows nothing.
 */
package barcelona.blackout.max;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

import java.util.concurrent.TimeUnit;

/**
 * Loads an app open ad and shows it when the Unity activity comes back from the background.
 */
public class AppOpen implements MaxAdListener, Application.ActivityLifecycleCallbacks
{
    MaxAppOpenAd appOpenAd;
    /**
     * Starts at 1 and goes back to 1 on each successful load, so the first failure after a success
     * waits 2^2 = 4 s.
     */
    int retryAttempt = 1;
    boolean inBackground;

    public AppOpen(String id)
    {
        appOpenAd = new MaxAppOpenAd(id, MaxManager.instance.unityActivity);
        appOpenAd.setListener(this);
        appOpenAd.setRevenueListener(MaxManager.instance.revenueListener);

        MaxManager.instance.unityActivity.getApplication().registerActivityLifecycleCallbacks(this);

        LoadAd();
    }

    void LoadAd()
    {
        MaxManager.instance.unityActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                appOpenAd.loadAd();
            }
        });
    }

    @Override
    public void onAdLoaded(MaxAd maxAd)
    {
        retryAttempt = 1;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error)
    {
        // The same backoff as Interstitial: 4, 8, 16, 16... seconds.
        retryAttempt++;
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(4, retryAttempt)));

        // new Handler() takes the looper of the thread that delivers the failure, so that thread
        // must have one; the retry calls LoadAd, which moves the load to the UI thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                LoadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError error)
    {
        LoadAd();
    }

    @Override
    public void onAdHidden(MaxAd maxAd)
    {
        // Loading straight after the hide keeps an ad ready for the next return from the
        // background.
        LoadAd();
        MaxManager.instance.PutBannerOnTop();
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {}

    @Override
    public void onAdClicked(MaxAd maxAd) {}

    @Override
    public void onActivityStopped(Activity activity)
    {
        // Only the Unity activity counts, so another activity of the app stopping does not set up
        // a show.
        if (activity == MaxManager.instance.unityActivity) inBackground = true;
    }

    /**
     * Started again after a stop: the game comes back from the background.
     */
    @Override
    public void onActivityStarted(Activity activity)
    {
        if (activity != MaxManager.instance.unityActivity || !inBackground) return;

        inBackground = false;

        // inBackground is cleared even when no ad is ready, so this return shows nothing and the
        // next show needs another stop first.
        if (appOpenAd.isReady()) appOpenAd.showAd();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
