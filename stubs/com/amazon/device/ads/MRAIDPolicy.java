package com.amazon.device.ads;

/**
 * Stand-in for Amazon Publisher Services' MRAID policies.
 */
public enum MRAIDPolicy
{
    CUSTOM
}
