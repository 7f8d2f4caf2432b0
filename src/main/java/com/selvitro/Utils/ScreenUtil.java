/*
 * Converts the device size reported by the player activity into the requested unit: pixels pass
 * through for "pixel", and any other unit is divided by the display density.
 */
package com.selvitro.Utils;

import android.content.Context;

import com.selvitro.Activities.VideoPlayerActivity;

/** The display's size: "pixel" gives pixels, any other unit dp. */
public class ScreenUtil {
    public static int getDeviceWidth(Context context, String unit) {
        return inUnit(context, VideoPlayerActivity.getDeviceWidth(context), unit);
    }

    public static int getDeviceHeight(Context context, String unit) {
        return inUnit(context, VideoPlayerActivity.getDeviceHeight(context), unit);
    }

    private static int inUnit(Context context, int pixels, String unit) {
        if ("pixel".equals(unit)) return pixels;
        // At density 2.0, 1280 pixels gives 640.
        return Math.round(pixels / context.getResources().getDisplayMetrics().density);
    }
}
