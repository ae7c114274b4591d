/*
 * Starts Adjust attribution tracking for the Unity activity held by BlackoutManager and turns game
 * events into Adjust events. The constructor must run before any Track or On method, because it
 * sets the static instance, loads event tokens from the app's string resources, registers
 * callbacks and starts the SDK. Attribution changes that are not organic go back to
 * BlackoutManager. Each Track method sends one event with a cached token, while ad impressions and
 * in-app purchases also carry revenue.
 */
package barcelona.blackout.adjust;

import android.content.res.Resources;

import barcelona.blackout.android.BlackoutManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.applovin.mediation.MaxAd;

public class AdjustManager
{
	/**
	 * Set by the constructor to the newest instance, so other code can reach the manager without
	 * holding a reference to it.
	 */
	public static AdjustManager instance;
	public String c7token;
	public String s7token;
	public String sd2dtoken;
	public String interCountToken;
	
	public AdjustManager()
	{
		instance = this;
		Resources res = BlackoutManager.instance.unityActivity.getResources();
		// Each token is looked up by resource name at runtime. If a name has no string resource,
		// getIdentifier returns 0 and getString throws, so construction fails.
		String adjustToken = res.getString(res.getIdentifier("adjust", "string", BlackoutManager.instance.unityActivity.getPackageName()));
		c7token = res.getString(res.getIdentifier("c7token", "string", BlackoutManager.instance.unityActivity.getPackageName()));
		s7token = res.getString(res.getIdentifier("s7token", "string", BlackoutManager.instance.unityActivity.getPackageName()));
		sd2dtoken = res.getString(res.getIdentifier("sd2dtoken", "string", BlackoutManager.instance.unityActivity.getPackageName()));
		interCountToken = res.getString(res.getIdentifier("interCountToken", "string", BlackoutManager.instance.unityActivity.getPackageName()));
		AdjustConfig config = new AdjustConfig(BlackoutManager.instance.unityActivity, adjustToken, "production");
		config.setOnAttributionChangedListener
		(
			new OnAttributionChangedListener()
			{
				@Override
				public void onAttributionChanged(AdjustAttribution attribution)
				{
					// The check ignores case, so networks named Organic or ORGANIC are dropped and
					// only paid attribution reaches BlackoutManager.
					if (attribution.network.toLowerCase().contains("organic"))
						return;
					BlackoutManager.instance.OnAdjustAttribution(attribution.network, attribution.campaign);
				}
			}
		);
		config.setOnSessionTrackingSucceededListener
		(
			new OnSessionTrackingSucceededListener()
			{
				@Override
				public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess)
				{
				}
			}
		);
		config.setOnSessionTrackingFailedListener
		(
			new OnSessionTrackingFailedListener()
			{
				@Override
				public void onFinishedSessionTrackingFailed(AdjustSessionFailure adjustSessionFailure)
				{
				}
			}
		);
		config.setPreinstallTrackingEnabled(true);
		// Added before onCreate so the user id goes with session reports from the first one on.
		Adjust.addSessionCallbackParameter("user_id", BlackoutManager.instance.blackout_id);
		Adjust.onCreate(config);
		// Called right after onCreate so the SDK counts the app as resumed without waiting for the
		// next activity resume.
		Adjust.onResume();
	}
	
	public void TrackUniqC7()
	{
		Adjust.trackEvent(new AdjustEvent(c7token));
	}
	
	public void TrackS7()
	{
		Adjust.trackEvent(new AdjustEvent(s7token));
	}
	
	public void TrackSD2D()
	{
		Adjust.trackEvent(new AdjustEvent(sd2dtoken));
	}
	
	public void TrackInterCount()
	{
		Adjust.trackEvent(new AdjustEvent(interCountToken));
	}
	
	/**
	 * The caller supplies the token, so a level event can be sent without a dedicated field.
	 */
	public void TrackLevelEvent(String token)
	{
		Adjust.trackEvent(new AdjustEvent(token));
	}
	
	public void OnAdImpression(MaxAd ad)
	{
		AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");

		// Set revenue in USD
		adjustAdRevenue.setRevenue(ad.getRevenue(), "USD");

        // Set network name
        adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
                
        // Set ad unit
        adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
                
        // Set ad placement
        adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());

		// Trigger the ad revenue event
		Adjust.trackAdRevenue(adjustAdRevenue);
	}
	
	public void OnIAP(double revenue, String currency, String orderId)
	{
		Resources res = BlackoutManager.instance.unityActivity.getResources();
		// The purchase token is read from resources on every call rather than in the constructor,
		// so a missing resource fails only when a purchase is reported.
		String iaptoken = res.getString(res.getIdentifier("iaptoken", "string", BlackoutManager.instance.unityActivity.getPackageName()));
		AdjustEvent event = new AdjustEvent(iaptoken);
		event.setRevenue(revenue, currency);
		// The order id lets Adjust recognise repeated reports of the same purchase.
		event.setOrderId(orderId);
		Adjust.trackEvent(event);
	}
}
