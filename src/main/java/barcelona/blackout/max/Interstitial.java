/*
 * Keeps one MAX interstitial loaded and shows it on request, reporting loads and shows to
 * MaxManager, BlackoutManager and a Unity game object. The constructor starts the first load,
 * optionally after an Amazon video bid whose response or error is attached as a local extra
 * parameter. Failed loads retry after a growing delay. A new load starts after each hide or failed
 * display, so an ad is normally ready again after a show.
 */
package barcelona.blackout.max;

import android.os.Handler;

import androidx.annotation.NonNull;

import barcelona.blackout.android.BlackoutManager;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

public class Interstitial implements MaxAdListener
{
	private MaxInterstitialAd interstitialAd;
	/**
	 * Starts at 1 and is reset to 1 on success; each failure raises it to lengthen the retry
	 * delay.
	 */
	int retryAttempt = 1;
	String id;
	
	public Interstitial(String id, String amazonInterstitialSlotId)
	{
		this.id = id;
		interstitialAd = new MaxInterstitialAd(id, MaxManager.instance.unityActivity);
		interstitialAd.setListener(this);
		interstitialAd.setRevenueListener(MaxManager.instance.revenueListener);
		
		if (amazonInterstitialSlotId.isEmpty() == false)
		{
			DTBAdRequest loader = new DTBAdRequest();
			loader.setSizes(new DTBAdSize.DTBVideo(320, 480, amazonInterstitialSlotId));
			loader.loadAd(new DTBAdCallback()
			{
				@Override
				public void onFailure(@NonNull AdError adError)
				{
					interstitialAd.setLocalExtraParameter("amazon_ad_error", adError );
					LoadAd();
				}

				@Override
				public void onSuccess(@NonNull DTBAdResponse dtbAdResponse)
				{
					interstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse );
					LoadAd();
				}
			});
		}
		else
		{
			LoadAd();
		}
	}
	
	void LoadAd()
	{
		// Every load is posted to the UI thread, because it is called from SDK callbacks and
		// delayed handlers as well as from the constructor.
		MaxManager.instance.unityActivity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					interstitialAd.loadAd();
				}
			}
		);
	}
	
	public void onAdLoaded(MaxAd maxAd)
	{
		retryAttempt = 1;
		BlackoutManager.instance.loadedInterstitialNetwork = maxAd.getNetworkName();
		MaxManager.instance.OnInterstitialLoaded();
		// Notifies the Unity game object by name, with an empty message argument.
		UnityPlayer.UnitySendMessage(MaxManager.instance.unityGameObject, "OnInterstitialLoaded", "");
	}

	public void onAdLoadFailed(String adUnitId, MaxError error)
	{
		retryAttempt++;
		// The delay is 2 to the power of the attempt, with the exponent capped at 4. The first
		// failure sets the attempt to 2 for a 4 s delay, then 8 s, then 16 s for every later
		// failure.
		long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(4, retryAttempt)));
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				LoadAd();
			}
		}, delayMillis);
	}

	public void onAdDisplayFailed(MaxAd maxAd, MaxError error)
	{
		LoadAd();
	}
	
	public void onAdDisplayed(MaxAd maxAd)
	{
		//Ignore
	}
	
	public void onAdClicked(MaxAd maxAd)
	{
		//Ignore
	}
	
	public void onAdHidden(MaxAd maxAd)
	{
		LoadAd();
		// Asks MaxManager to raise the banner again once the interstitial closes.
		MaxManager.instance.PutBannerOnTop();
	}
	
	boolean Show()
	{
		// Readiness is checked on the calling thread, so a true result only means the show was
		// queued on the UI thread.
		if (interstitialAd.isReady() == false)
			return false;
		MaxManager.instance.unityActivity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					// The last ad time is stored in whole seconds and set just before the ad is
					// shown.
					MaxManager.instance.lastAdTime = System.currentTimeMillis() / 1000L;
					BlackoutManager.instance.OnInterstitial();
					interstitialAd.showAd();
				}
			}
		);
		return true;
	}
}
