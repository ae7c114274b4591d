/*
 * Wraps one 300x250 dp MAX MREC view. The view is added once to the Unity activity's content,
 * starts hidden, and is then made visible or gone by show and hide. The constructor places it at
 * the bottom centre inside the display-cutout safe insets. On the UI thread it then requests an
 * Amazon bid and starts a MAX load whether the bid succeeds or fails. Auto refresh is stopped;
 * instead each successful load calls show, which schedules the next load five seconds later. Load
 * failures retry with a capped exponential delay, and MaxManager supplies the activity, the
 * revenue listener and banner hiding.
 */
package barcelona.blackout.max;

import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.concurrent.TimeUnit;

public class MREC implements MaxAdViewAdListener
{
    private MaxAdView adView;
    /**
     * Starts at 1 and is raised before each retry delay is computed, so the first failure waits
     * 2^2 = 4 s; a successful load resets it to 1.
     */
    int retryAttempt = 1;
    /**
     * loading stops overlapping loadAd calls, loaded gates show, and isHidden keeps the last
     * requested state so onAdLoaded knows whether to reveal the view.
     */
    boolean loading, loaded, isHidden;

    public MREC(String id, String amazonMAXMRECId)
    {
        adView = new MaxAdView(id, MaxAdFormat.MREC, MaxManager.instance.unityActivity);
        adView.setListener(this);
        adView.setRevenueListener(MaxManager.instance.revenueListener);

        int width300 = AppLovinSdkUtils.dpToPx(MaxManager.instance.unityActivity, 300);
        int height250 = AppLovinSdkUtils.dpToPx(MaxManager.instance.unityActivity, 250);

        // These params are replaced by the ones passed to addContentView below; they only size the
        // view before it is attached.
        adView.setLayoutParams(new FrameLayout.LayoutParams(width300, height250));

        // Computed on the calling thread before the view is attached, from the window's cutout
        // insets at construction time.
        FrameLayout.LayoutParams params = getLayoutParams(width300, height250);

        isHidden = false;
        loading = false;

        MaxManager.instance.unityActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // With automatic refresh stopped, new ads arrive only through the five-second
                // reload posted by show.
                adView.setExtraParameter( "allow_pause_auto_refresh_immediately", "true" );
                adView.stopAutoRefresh();
                adView.setBackgroundColor(Color.WHITE);
                // Stays gone until onAdLoaded calls show, so no empty white box is shown.
                adView.setVisibility(View.GONE);
                MaxManager.instance.unityActivity.addContentView(adView, params);

                // Amazon
                DTBAdRequest loader = new DTBAdRequest();
                loader.setSizes(new DTBAdSize(300, 250, amazonMAXMRECId));
                // Both outcomes are stored as local extra parameters for MAX and both start the
                // MAX load, so a failed Amazon request never blocks the MREC.
                loader.loadAd( new DTBAdCallback(){

                    @Override
                    public void onSuccess(@NonNull DTBAdResponse adResponse) {
                        adView.setLocalExtraParameter("amazon_ad_response", adResponse);
                        LoadAd();
                    }

                    @Override
                    public void onFailure(@NonNull AdError adError) {
                        adView.setLocalExtraParameter("amazon_ad_error", adError);
                        LoadAd();
                    }
                } );
            }
        });
    }

    void LoadAd()
    {
        // Returns while a request is in flight; only onAdLoaded or onAdLoadFailed clear the flag.
        if (loading) return;

        loading = true;
        adView.loadAd();
    }

    @Override
    public void onAdLoaded(final MaxAd ad)
    {
        retryAttempt = 1;
        loaded = true;
        loading = false;

        // Reapplies the last requested state: a load that completes after hide keeps the view
        // gone, otherwise show reveals it and schedules the next reload.
        if (isHidden) hide();
        else show();
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, MaxError error)
    {
        loaded = false;
        loading = false;

        // Retry with exponentially higher delays, up to a maximum delay of 16 seconds
        retryAttempt++;
        // The exponent is min(4, retryAttempt), so attempts 2, 3 and 4 wait 4 s, 8 s and 16 s, and
        // every later failure stays at 16 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(4, retryAttempt)));

        // The Handler binds to the looper of the thread that delivers this callback.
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
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {}

    @Override
    public void onAdDisplayed(MaxAd ad) {}

    @Override
    public void onAdHidden(MaxAd ad) {}

    @Override
    public void onAdClicked(MaxAd ad) {}

    @Override
    public void onAdExpanded(MaxAd ad) {}

    @Override
    public void onAdCollapsed(MaxAd ad) {}

    public void show()
    {
        isHidden = false;

        // isHidden is already cleared, so an ad that is not ready yet is shown later by
        // onAdLoaded.
        if (!loaded)
        {
            return;
        }

        // Banner and MREC are not shown together; MaxManager.HideMREC brings the banner back if it
        // was visible before.
        MaxManager.instance.HideBanner();

        MaxManager.instance.unityActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                adView.setVisibility( View.VISIBLE );

                // reload after 5 seconds
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LoadAd();
                    }
                }, 5000);
            }
        });
    }

    public void hide()
    {
        isHidden = true;

        MaxManager.instance.unityActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                adView.setVisibility( View.GONE );
            }
        });
    }

    /**
     * Pixel insets, all zero unless a display cutout reports safe areas.
     */
    private class Insets
    {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }

    /**
     * Raises the MREC above views drawn over it; MaxManager.PutBannerOnTop calls this after a
     * rewarded ad is hidden.
     */
    public void PutMRECOnTop() {
        MaxManager.instance.unityActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                adView.bringToFront();
            }
        });
    }

    private Insets getSafeInsets()
    {
        Insets insets = new Insets();

        // display cutouts are only available from API 28
        if (Build.VERSION.SDK_INT >= 28)
        {
            // Each missing step (no window, no root insets while the decor view is detached, no
            // cutout) returns all-zero insets.
            Window window = MaxManager.instance.unityActivity.getWindow();

            if (window == null) return insets;

            WindowInsets rootWindowInsets = window.getDecorView().getRootWindowInsets();
            if (rootWindowInsets == null) return insets;

            DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
            if (displayCutout == null) return insets;

            insets.top = displayCutout.getSafeInsetTop();
            insets.left = displayCutout.getSafeInsetLeft();
            insets.bottom = displayCutout.getSafeInsetBottom();
            insets.right = displayCutout.getSafeInsetRight();
        }

        return insets;
    }


    /**
     * Example: with a 40 px bottom safe inset and a height of 500 px, the frame is 540 px tall and
     * lifted by a 40 px bottom margin. Side and top insets become margins, and gravity keeps the
     * frame at the bottom centre.
     */
    private FrameLayout.LayoutParams getLayoutParams(int width, int height)
    {
        Insets safeInset = getSafeInsets();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( width, height + safeInset.bottom);

        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = safeInset.bottom;
        params.rightMargin = safeInset.right;
        params.leftMargin = safeInset.left;
        params.topMargin = safeInset.top;

        return params;
    }
}
