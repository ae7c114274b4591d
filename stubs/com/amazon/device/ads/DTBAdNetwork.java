package com.amazon.device.ads;

/**
 * Stand-in for Amazon Publisher Services' mediation networks.
 */
public enum DTBAdNetwork
{
    /**
     * Only MAX here; Amazon's enum also names other mediation networks.
     */
    MAX
}
