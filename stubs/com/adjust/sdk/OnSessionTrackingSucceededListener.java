package com.adjust.sdk;

/**
 * Stand-in for an Adjust SDK listener.
 */
public interface OnSessionTrackingSucceededListener
{
    void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccess);
}
