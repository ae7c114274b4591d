package com.amazon.device.ads;

/**
 * Stand-in for the answer to an Amazon bid request.
 */
public interface DTBAdCallback
{
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse adResponse);
}
