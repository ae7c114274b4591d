package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for Amazon Publisher Services' registration: each setting is logged.
 */
public class AdRegistration
{
    /**
     * Logs and returns a new object on every call; Amazon's getInstance keeps and returns one
     * instance.
     */
    public static AdRegistration getInstance(String appKey, Context context)
    {
        Log.i("Amazon", "register appKey=" + appKey);
        return new AdRegistration();
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info)
    {
        Log.i("Amazon", "setAdNetworkInfo " + info.network);
    }

    public static void setMRAIDSupportedVersions(String[] versions)
    {
        Log.i("Amazon", "setMRAIDSupportedVersions " + Arrays.toString(versions));
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy)
    {
        Log.i("Amazon", "setMRAIDPolicy " + policy);
    }
}
