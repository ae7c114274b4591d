/*
 * The builder wraps one configuration made up front, and build returns that same object, so later
 * setters still change it.
 */
package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin MAX initialization settings: the SDK key, the context and the
 * mediation provider.
 */
public class AppLovinSdkInitializationConfiguration
{
    final String sdkKey;
    final Context context;
    String mediationProvider;

    private AppLovinSdkInitializationConfiguration(String sdkKey, Context context)
    {
        this.sdkKey = sdkKey;
        this.context = context;
    }

    public static Builder builder(String sdkKey, Context context)
    {
        return new Builder(new AppLovinSdkInitializationConfiguration(sdkKey, context));
    }

    public static class Builder
    {
        private final AppLovinSdkInitializationConfiguration configuration;

        Builder(AppLovinSdkInitializationConfiguration configuration)
        {
            this.configuration = configuration;
        }

        public Builder setMediationProvider(String mediationProvider)
        {
            configuration.mediationProvider = mediationProvider;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build()
        {
            return configuration;
        }
    }
}
