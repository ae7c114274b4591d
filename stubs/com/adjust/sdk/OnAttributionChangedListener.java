package com.adjust.sdk;

/**
 * Stand-in for an Adjust SDK listener.
 */
public interface OnAttributionChangedListener
{
    void onAttributionChanged(AdjustAttribution attribution);
}
