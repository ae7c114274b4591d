package com.applovin.mediation;

/**
 * Stand-in for a loaded AppLovin MAX ad: its ad unit and format, served by the stand-in network
 * "AppLovin" with no placement, paying a fixed revenue of 0.0025 USD per impression.
 */
public class MaxAd
{
    /**
     * A fixed revenue for every ad, where MAX reports each impression's own.
     */
    public static final double REVENUE = 0.0025;

    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format)
    {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId()
    {
        return adUnitId;
    }

    public MaxAdFormat getFormat()
    {
        return format;
    }

    public String getNetworkName()
    {
        return "AppLovin";
    }

    public String getPlacement()
    {
        return null;
    }

    public double getRevenue()
    {
        return REVENUE;
    }
}
