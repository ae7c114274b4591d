/*
 * Only network and campaign; Adjust's class also has tracker, adgroup, creative and other fields.
 */
package com.adjust.sdk;

/**
 * Stand-in for an Adjust attribution: the network and campaign a user came from.
 */
public class AdjustAttribution
{
    public String network;
    public String campaign;
}
