package com.amazon.device.ads;

/**
 * Stand-in for an Amazon slot: its size in dp and its slot id.
 */
public class DTBAdSize
{
    final int width;
    final int height;
    final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID)
    {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    @Override
    public String toString()
    {
        return width + "x" + height + " " + slotUUID;
    }

    public static class DTBVideo extends DTBAdSize
    {
        public DTBVideo(int width, int height, String slotUUID)
        {
            super(width, height, slotUUID);
        }
    }
}
