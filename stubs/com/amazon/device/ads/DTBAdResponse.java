package com.amazon.device.ads;

/**
 * Stand-in for an Amazon bid; the stand-in never has one.
 */
public class DTBAdResponse
{
}
