package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class GraphicTools {

    /**
     * Parses a hex color stored without '#' (RRGGBB or AARRGGBB); a value that does not parse
     * gives the default, also written without '#'.
     */
    public static int parseColorOrDefault(String hex, String defaultHex) {
        try {
            return Color.parseColor("#" + hex);
        } catch (IllegalArgumentException e) {
            // A default that does not parse either throws from here.
            return Color.parseColor("#" + defaultHex);
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10dp at density 1.5 gives 15px, and 1dp at density 0.75
        // gives 1px.
        return Math.round(dp * getDisplayMetrics(context).density);
    }

    public static int pxToDp(Context context, int px) {
        // The inverse, also rounded: 15px at density 1.5 gives 10dp.
        return Math.round(px / getDisplayMetrics(context).density);
    }
}
