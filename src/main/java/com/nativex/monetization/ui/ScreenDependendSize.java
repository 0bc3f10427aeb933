package com.nativex.monetization.ui;

/**
 * A size in pixels that depends on the screen size class: one value per DeviceScreenSize, in its order.
 */
public class ScreenDependendSize {

    private final int[] sizes;
    public int size;

    public ScreenDependendSize(int small, int medium, int large, int xlarge) {
        sizes = new int[] {small, medium, large, xlarge};
        size = medium;
    }

    public static void setScreensizes(DeviceScreenSize varient, ScreenDependendSize... screenSizes) {
        for (ScreenDependendSize s : screenSizes) {
            s.size = s.sizes[varient.ordinal()];
        }
    }
}
