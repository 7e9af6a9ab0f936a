package com.lorbenor.master.lib;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class Utils {

    /**
     * The first value when it is not null, else the second.
     */
    public static <T> T coalesce(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static boolean isNullOrWhiteSpaces(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static int PXfromDP(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * dp converted to px, or the default unconverted when dp is null (it may be a layout constant
     * such as WRAP_CONTENT).
     */
    public static int PXfromDPCoalesce(Integer dp, int defaultValue) {
        return dp == null ? defaultValue : PXfromDP(dp);
    }

    /**
     * Colours the image's current drawable. A new drawable has to be coloured again.
     */
    public static void changeImageViewColor(ImageView imageView, int color) {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
