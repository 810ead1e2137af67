/*
 * Reads the app's own version code from the package manager.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import android.content.Context;

public class Utils {

    /**
     * The app's versionCode, 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any failure gives 0 rather than throwing.
            return 0;
        }
    }
}
