/*
 * Holds process-wide ad settings as static fields: the native placement flag and the game's
 * context.
 */
package com.games.gp.sdks.ad;

import android.content.Context;

/**
 * Settings the game shares with the channels.
 */
public class AdSDKApi {
    /**
     * When true the game places native ads itself with ShowNative; when false a loaded native ad
     * pops up at once.
     */
    public static boolean isNativeSF = false;

    private static Context mContext;

    /**
     * Set by the channel's start to the game's activity.
     */
    public static void SetContext(Context context) {
        mContext = context;
    }

    /**
     * Null until SetContext has run, which BaseChannel.Init does before anything else that needs
     * it.
     */
    public static Context GetContext() {
        return mContext;
    }
}
