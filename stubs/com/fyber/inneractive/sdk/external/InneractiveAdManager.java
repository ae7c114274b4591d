package com.fyber.inneractive.sdk.external;

import android.util.Log;

/**
 * Stand-in for the Fyber (DT Exchange) SDK: the GDPR consent and its string are kept and logged.
 */
public class InneractiveAdManager
{
    static boolean gdprConsent;
    static String gdprConsentString;

    public static void setGdprConsent(boolean consent)
    {
        gdprConsent = consent;
        Log.i("Fyber", "setGdprConsent " + consent);
    }

    public static void setGdprConsentString(String consentString)
    {
        gdprConsentString = consentString;
        Log.i("Fyber", "setGdprConsentString " + consentString);
    }
}
