package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Unity Ads MetaData: values are kept and logged when committed.
 */
public class MetaData
{
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context)
    {
    }

    public void set(String key, Object value)
    {
        values.put(key, value);
    }

    public void commit()
    {
        // Committing only logs the values; no Unity Ads setting changes.
        Log.i("UnityAds", "MetaData " + values);
    }
}
