package com.ironsource.mediationsdk;

import android.util.Log;

/**
 * Stand-in for the IronSource SDK: the consent is kept and logged.
 */
public class IronSource
{
    static boolean consent;

    public static void setConsent(boolean consent)
    {
        IronSource.consent = consent;
        Log.i("IronSource", "setConsent " + consent);
    }
}
