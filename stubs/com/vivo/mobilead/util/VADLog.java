package com.vivo.mobilead.util;

/**
 * Stand-in for the vivo ad SDK's log switch (stubs/, see VivoAdManager).
 */
public class VADLog {
    public static boolean full;

    public static void fullLog(boolean on) {
        full = on;
    }
}
