package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the Adjust SDK's config: the app token, the environment, the listeners and the
 * preinstall setting are kept.
 */
public class AdjustConfig
{
    private final String appToken;
    private final String environment;
    OnAttributionChangedListener onAttributionChangedListener;
    OnSessionTrackingSucceededListener onSessionTrackingSucceededListener;
    OnSessionTrackingFailedListener onSessionTrackingFailedListener;
    private boolean preinstallTrackingEnabled;

    /**
     * The context is ignored and the token and environment are kept unchecked; the Adjust SDK's
     * config checks both.
     */
    public AdjustConfig(Context context, String appToken, String environment)
    {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener)
    {
        onAttributionChangedListener = listener;
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener)
    {
        onSessionTrackingSucceededListener = listener;
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener listener)
    {
        onSessionTrackingFailedListener = listener;
    }

    public void setPreinstallTrackingEnabled(boolean enabled)
    {
        preinstallTrackingEnabled = enabled;
    }

    @Override
    public String toString()
    {
        return "appToken=" + appToken + " environment=" + environment + " preinstallTracking=" + preinstallTrackingEnabled;
    }
}
