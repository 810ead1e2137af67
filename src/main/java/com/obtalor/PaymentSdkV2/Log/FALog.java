/*
 * Sends payment SDK messages to the Android info log under the tag FALog.
 */
package com.obtalor.PaymentSdkV2.Log;

import android.util.Log;

/**
 * The payment SDK's log, written to the Android log under one tag.
 */
public class FALog {
    public static final String TAG = "FALog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
