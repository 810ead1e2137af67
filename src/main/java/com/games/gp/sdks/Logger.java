/*
 * Sends SDK messages to the Android info log under the tag gp_sdks.
 */
package com.games.gp.sdks;

import android.util.Log;

/**
 * The SDK's log, written to the Android log under one tag.
 */
public class Logger {
    private static final String TAG = "gp_sdks";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
