package com.adjust.sdk;

/**
 * Stand-in for an Adjust SDK listener.
 */
public interface OnSessionTrackingFailedListener
{
    void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailure);
}
