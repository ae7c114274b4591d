package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for an Amazon bid request: there is no Amazon server here, so every request answers
 * onFailure (no bid) on the main looper.
 */
public class DTBAdRequest
{
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes)
    {
        this.sizes = sizes;
    }

    /**
     * Only logs the sizes and answers no bid; nothing is requested, unlike Amazon's request, which
     * asks for a bid.
     */
    public void loadAd(final DTBAdCallback callback)
    {
        Log.i("Amazon", "loadAd " + Arrays.toString(sizes));
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onFailure(new AdError("no bid"));
            }
        });
    }
}
