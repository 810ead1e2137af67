/*
 * Answers whether a given package is installed by asking the package manager.
 */
package com.obtalor.PaymentSdkV2.Logic;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * True when the package is installed.
     */
    public static boolean isAvailable(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra data; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
