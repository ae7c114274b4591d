package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppLovin MAX privacy settings: the user consent is kept and logged.
 */
public class AppLovinPrivacySettings
{
    static boolean hasUserConsent;

    public static void setHasUserConsent(boolean hasUserConsent, Context context)
    {
        AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
        Log.i("MAX", "setHasUserConsent " + hasUserConsent);
    }
}
