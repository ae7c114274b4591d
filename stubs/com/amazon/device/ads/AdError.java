package com.amazon.device.ads;

/**
 * Stand-in for an Amazon bid request's error.
 */
public class AdError
{
    private final String message;

    AdError(String message)
    {
        this.message = message;
    }

    @Override
    public String toString()
    {
        return "AdError(" + message + ")";
    }
}
