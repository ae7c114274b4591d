package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX error; the stand-in SDK fails nothing by itself.
 */
public interface MaxError
{
}
