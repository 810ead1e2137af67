/*
 * Keeps the player's uid in one static field, "" until setUid replaces it.
 */
package com.obtalor.gamecenter.sdk.offline.api;

/**
 * The player as the game center knows it.
 */
public class SdkAPI {
    private static String uid = "";

    /**
     * Takes the openid of a third-party login as the player's uid.
     */
    public static void setUid(String openid) {
        uid = openid;
    }

    public static String getUid() {
        return uid;
    }
}
