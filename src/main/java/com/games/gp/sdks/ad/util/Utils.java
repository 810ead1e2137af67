/*
 * Wraps Context lookups of the app's resources, orientation, icon and label for channel code.
 */
package com.games.gp.sdks.ad.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Resource and app lookups for the channels, which find their layouts and ids by name.
 */
public class Utils {

    /**
     * The app's resource id of the given name and type ("id", "layout", "drawable"), 0 when absent.
     */
    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static boolean isLandscape(Context context) {
        // Square or undefined orientation counts as not landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The app's icon.
     */
    public static Bitmap getBitmap(Context context) {
        // Decodes the icon resource on each call; BitmapFactory answers null when the resource is
        // not a bitmap image, such as a vector icon.
        return BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
    }

    /**
     * The app's label.
     */
    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
