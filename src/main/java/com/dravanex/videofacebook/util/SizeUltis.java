/*
 * Converts dp to pixels by scaling with densityDpi over 160; for example, 100 dp at 480 dpi gives
 * 300 px.
 */
package com.dravanex.videofacebook.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class SizeUltis {

    public static float convertDpToPixel(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
