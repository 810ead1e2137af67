/*
 * Shares values between channel code through one static ConcurrentHashMap keyed by string, kept
 * only for the life of the process.
 */
package com.games.gp.sdks.ad.channel;

import java.util.concurrent.ConcurrentHashMap;

/**
 * In-process key-value store the channels keep their flags and loaded ads in.
 */
public class Redis {
    private static final ConcurrentHashMap<String, Object> store = new ConcurrentHashMap<String, Object>();

    public static void setKey(String key, Object value) {
        // ConcurrentHashMap rejects null keys and values, so a null here throws.
        store.put(key, value);
    }

    /**
     * The stored value, null when the key was never set.
     */
    public static Object getKey(String key) {
        return store.get(key);
    }

    public static int getInt(String key, int defaultValue) {
        Object value = store.get(key);
        // Only a stored Integer counts: a stored Long 5 or the string "5" gives the default.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
