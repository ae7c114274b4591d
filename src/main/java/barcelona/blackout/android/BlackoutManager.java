/*
 * Sets up attribution and ads for the Unity activity and passes their results back to the Unity
 * object named in unityGameObject. The constructor must run first: it publishes itself in the
 * static instance, reads or creates the stored id, then builds AdjustManager before MaxManager,
 * since both read fields set just above. The other methods are callbacks: three send Unity one
 * string joined with '|', and OnInterstitial only counts an interstitial in Adjust through
 * AdjustManager.instance.
 */
package barcelona.blackout.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import barcelona.blackout.adjust.AdjustManager;
import barcelona.blackout.max.MaxManager;

import com.unity3d.player.UnityPlayer;

import java.util.UUID;

/**
 * What the game's Unity scripts create with its activity. It keeps the user id across launches,
 * starts Adjust and then AppLovin MAX, and reports results to the Unity object "BlackoutManager".
 */
public class BlackoutManager
{
	/**
	 * Holds the most recently built object, so a second construction replaces it, as the tests do
	 * with the same activity.
	 */
	public static BlackoutManager instance;
	public Activity unityActivity;
	public boolean isFirstLaunch;
	public String blackout_id;
	public String loadedInterstitialNetwork;
	
	String unityGameObject = "BlackoutManager";
	
	public BlackoutManager(Activity activity, boolean show_app_open)
	{
		instance = this;
		unityActivity = activity;
		// No stored id means the first launch: a new one is made and kept for later launches.
		SharedPreferences prefs = activity.getSharedPreferences("blackout", Context.MODE_PRIVATE);
		blackout_id = prefs.getString("blackout_id", null);
		isFirstLaunch = blackout_id == null;
		if (isFirstLaunch)
		{
			blackout_id = UUID.randomUUID().toString();
			prefs.edit().putString("blackout_id", blackout_id).apply();
		}
		// AdjustManager reads blackout_id, and MaxManager reads isFirstLaunch.
		new AdjustManager();
		new MaxManager(this, show_app_open);
	}
	
	public void OnAdjustAttribution(String network, String campaign)
	{
		// Network "X" and campaign "spring" reach Unity as "X|spring"; a null value is written as
		// "null".
		UnityPlayer.UnitySendMessage(unityGameObject, "OnAdjustAttribution", network + "|" + campaign);
	}
	
	public void SetAppLovinCountryCode(String code)
	{
		UnityPlayer.UnitySendMessage(unityGameObject, "SetAppLovinCountryCode", code);
	}
	
	public void OnInterstitial()
	{
		AdjustManager.instance.TrackInterCount();
	}
	
	public void OnAdImpression(String impression_id, String ad_name, String ad_format, Long micros)
	{
		// With an id, unit "U", format "INTER" and 2500 micros, Unity gets "id|U|INTER|2500"; a
		// null boxed micros prints as "null".
		UnityPlayer.UnitySendMessage(unityGameObject, "OnAdImpression", impression_id + "|" + ad_name + "|" + ad_format + "|" + micros);
	}
}
