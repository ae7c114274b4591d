package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the AppLovin MAX SDK: there is no ad server here, so initialize answers on the main
 * looper at once, with the country code of the device's locale.
 */
public class AppLovinSdk
{
    private static AppLovinSdk instance;
    private AppLovinSdkConfiguration configuration;

    public interface SdkInitializationListener
    {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void initialize(AppLovinSdkInitializationConfiguration initConfig, final SdkInitializationListener listener)
    {
        Log.i("MAX", "initialize key=" + initConfig.sdkKey + " mediationProvider=" + initConfig.mediationProvider);
        // The country comes from the device locale, where MAX takes it from its server.
        configuration = new AppLovinSdkConfiguration(initConfig.context.getResources().getConfiguration().getLocales().get(0).getCountry());
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onSdkInitialized(configuration);
            }
        });
    }

    public AppLovinSdkConfiguration getConfiguration()
    {
        return configuration;
    }
}
