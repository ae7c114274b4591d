package com.adjust.sdk;

/**
 * Stand-in for a failed Adjust session.
 */
public class AdjustSessionFailure
{
}
