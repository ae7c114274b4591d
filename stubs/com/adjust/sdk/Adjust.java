/*
 * reportAttribution does not exist in the Adjust SDK, and onResume only logs here, whereas in the
 * SDK it tracks the session.
 */
package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust SDK: there is no Adjust server here. Each call is logged under the tag
 * "Adjust" with its values; onCreate keeps the config, and an attribution reaches its listener
 * only through reportAttribution, called by a test or the example.
 */
public class Adjust
{
    private static AdjustConfig config;

    public static void addSessionCallbackParameter(String key, String value)
    {
        Log.i("Adjust", "addSessionCallbackParameter " + key + "=" + value);
    }

    public static void onCreate(AdjustConfig adjustConfig)
    {
        config = adjustConfig;
        Log.i("Adjust", "onCreate " + adjustConfig);
    }

    public static void onResume()
    {
        Log.i("Adjust", "onResume");
    }

    public static void trackEvent(AdjustEvent event)
    {
        Log.i("Adjust", "trackEvent " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue)
    {
        Log.i("Adjust", "trackAdRevenue " + adRevenue);
    }

    /**
     * What the Adjust server would send: the attribution goes to the kept config's listener.
     */
    public static void reportAttribution(AdjustAttribution attribution)
    {
        Log.i("Adjust", "attribution network=" + attribution.network + " campaign=" + attribution.campaign);
        config.onAttributionChangedListener.onAttributionChanged(attribution);
    }
}
