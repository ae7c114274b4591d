package com.applovin.sdk;

/**
 * Stand-in for what AppLovin MAX knows once initialized: the country code.
 */
public class AppLovinSdkConfiguration
{
    private final String countryCode;

    AppLovinSdkConfiguration(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public String getCountryCode()
    {
        return countryCode;
    }
}
