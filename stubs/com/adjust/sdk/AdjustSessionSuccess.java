package com.adjust.sdk;

/**
 * Stand-in for a tracked Adjust session.
 */
public class AdjustSessionSuccess
{
}
