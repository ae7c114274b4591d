/*
 * Shows one MAX banner view pinned to the top or bottom of the Unity activity, sized for tablet or
 * phone and kept clear of display cutouts. The constructor works out the height, builds the view
 * hidden, then on the UI thread adds it to the content view and starts loading, optionally after
 * an Amazon bid whose result is attached to the request. A loaded ad is shown unless MaxManager
 * marks the banner hidden. Show, hide, destroy and PutBannerOnTop each post their view changes to
 * the UI thread. Destroy clears the view, so no other method may run after it.
 */
package barcelona.blackout.max;

import android.os.Build;
import android.util.DisplayMetrics;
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
import com.google.android.gms.ads.AdSize;

public class Banner implements MaxAdViewAdListener
{
	private MaxAdView adView;
	/**
	 * Banner height in pixels, before the bottom safe inset is added in getLayoutParams.
	 */
	int heightPx;
	boolean bannerAtTop;
	
	public Banner(String id, boolean top, boolean isTablet, String amazonBannerSlotId)
	{
		bannerAtTop = top;
		if (isTablet)
		{
			// Tablets at least 728 dp wide get a leaderboard height and narrower ones the standard
			// banner height. For example, 1536 px at density 2.0 is 768 dp, so the leaderboard is
			// used.
			if (GetDpWidth() >= 728.0f)
			{
				heightPx = AdSize.LEADERBOARD.getHeightInPixels(MaxManager.instance.unityActivity);
			}
			else
			{
				heightPx = AdSize.BANNER.getHeightInPixels(MaxManager.instance.unityActivity);
			}
		}
		else
		{
			// Phones use the adaptive banner height, which comes in dp and is converted to pixels
			// here.
			int height = MaxAdFormat.BANNER.getAdaptiveSize(MaxManager.instance.unityActivity).getHeight();
			heightPx = AppLovinSdkUtils.dpToPx(MaxManager.instance.unityActivity, height);
		}
		adView = new MaxAdView(id, MaxManager.instance.unityActivity);
		adView.setListener(this);
		adView.setRevenueListener(MaxManager.instance.revenueListener);
		// Starts hidden; onAdLoaded reveals it once an ad arrives.
		adView.setVisibility(View.GONE);
		if (bannerAtTop)
		{
			adView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		}
		else
		{
			adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
		adView.setExtraParameter("adaptive_banner", "true");
		
		// The layout is computed on the calling thread, but the view is attached only inside the
		// UI thread runnable.
		final FrameLayout.LayoutParams layoutParams = getLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
		
		MaxManager.instance.unityActivity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					MaxManager.instance.unityActivity.addContentView(adView, layoutParams);
					// With an Amazon slot id, the MAX load waits for the Amazon request and
					// receives either its response or its error as a local extra parameter. Both
					// paths end in loadAd, so a failed bid still loads a banner.
					if (amazonBannerSlotId.isEmpty() == false)
					{
						AppLovinSdkUtils.Size adSize = MaxAdFormat.BANNER.getSize();
						DTBAdSize amazonAdSize = new DTBAdSize(adSize.getWidth(), adSize.getHeight(), amazonBannerSlotId);
						DTBAdRequest loader = new DTBAdRequest();
						loader.setSizes(amazonAdSize);
						loader.loadAd(new DTBAdCallback()
						{
							@Override
							public void onFailure(@NonNull AdError adError)
							{
								adView.setLocalExtraParameter("amazon_ad_error", adError );
								adView.loadAd();
							}

							@Override
							public void onSuccess(@NonNull DTBAdResponse dtbAdResponse)
							{
								adView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse );
								adView.loadAd();
							}
						});
					}
					else
					{
						adView.loadAd();
					}
				}
			}
		);
	}
	
	@Override
	public void onAdLoaded(MaxAd maxAd)
	{
		// Each successful load shows the banner again unless MaxManager has hidden it.
		if (!MaxManager.instance.bannerHidden)
			show();
	}

	public void onAdLoadFailed(String adUnitId, MaxError error)
	{

	}

	public void onAdDisplayFailed(MaxAd maxAd, MaxError error)
	{

	}
	
	public void PutBannerOnTop()
	{
		MaxManager.instance.unityActivity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					// Raises the banner above sibling views added later to the same parent.
					adView.bringToFront();
				}
			}
		);
	}
	
	public void onAdDisplayed(MaxAd maxAd)
	{

	}
	
	public void onAdClicked(MaxAd maxAd)
	{

	}
	
	public void onAdHidden(MaxAd maxAd)
	{

	}
	
	public void onAdExpanded(MaxAd maxAd)
	{

	}
	
	public void onAdCollapsed(MaxAd maxAd)
	{

	}

	public void show()
	{
		MaxManager.instance.unityActivity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					adView.setVisibility(View.VISIBLE);
					adView.startAutoRefresh();
				}
			}
		);
	}

	public void hide()
	{
		MaxManager.instance.unityActivity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					adView.setVisibility(View.GONE);
					// This extra parameter lets auto-refresh pause at once instead of after the
					// current refresh cycle.
					adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
					adView.stopAutoRefresh();
				}
			}
		);
	}

	public void destroy()
	{
		MaxManager.instance.unityActivity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					adView.destroy();
					// Cleared after destroy; the other methods assume a non-null view, so none may
					// be called afterwards.
					adView = null;
				}
			}
		);
	}

	float GetDpWidth()
	{
		DisplayMetrics metrics = MaxManager.instance.unityActivity.getResources().getDisplayMetrics();
		// Gives the width in density-independent pixels, which is the raw pixel width divided by
		// density.
		return metrics.widthPixels / metrics.density;
	}

	private class Insets
	{
		int top;
		int bottom;
		int left;
		int right;

		Insets()
		{
			top = 0;
			bottom = 0;
			left = 0;
			right = 0;
		}
	}
	
	private Insets getSafeInsets()
	{
		Insets insets = new Insets();
		
		// Display cutouts exist only from API 28, so older devices get all-zero insets, as does
		// any missing window, insets or cutout.
		if (Build.VERSION.SDK_INT < 28)
		{
			return insets;
		}
		Window window = MaxManager.instance.unityActivity.getWindow();
		if (window == null)
		{
			return insets;
		}
		WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
		if (windowInsets == null)
		{
			return insets;
		}
		DisplayCutout displayCutout = windowInsets.getDisplayCutout();
		if (displayCutout == null)
		{
			return insets;
		}
		insets.top = displayCutout.getSafeInsetTop();
		insets.left = displayCutout.getSafeInsetLeft();
		insets.bottom = displayCutout.getSafeInsetBottom();
		insets.right = displayCutout.getSafeInsetRight();
		return insets;
	}
	
	private FrameLayout.LayoutParams getLayoutParams(int bannerWidth, int bannerHeight)
	{
		Insets safeInset = getSafeInsets();
		// The bottom inset is added to the height and also set as the bottom margin. For example,
		// a 150 px banner with a 60 px bottom inset gets a 210 px tall frame raised 60 px. Top and
		// side insets become margins only.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bannerWidth, bannerHeight + safeInset.bottom);
		if (bannerAtTop)
		{
			layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		}
		else
		{
			layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		}
		layoutParams.bottomMargin = safeInset.bottom;
		layoutParams.rightMargin = safeInset.right;
		layoutParams.leftMargin = safeInset.left;
		layoutParams.topMargin = safeInset.top;
		return layoutParams;
	}
}
