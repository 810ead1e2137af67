/*
 * Static holder of the game's context, null until something assigns it.
 */
package com.obtalor.gamecenter.sdk.offline;

import android.content.Context;

/**
 * The game's context, for code that has none of its own.
 */
public class Global {
    public static Context gameContext;
}
