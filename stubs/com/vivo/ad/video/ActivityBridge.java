package com.vivo.ad.video;

/**
 * Stand-in for the vivo video player's link to the hosting activity (stubs/, see
 * com.vivo.mobilead.manager.VivoAdManager): the player takes back presses while it plays.
 */
public class ActivityBridge {
    public boolean playing;
    public boolean paused;

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public boolean onBackPressed() {
        return playing;
    }
}
