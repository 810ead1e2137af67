package com.vivo.ad.video;

import android.app.Activity;

import com.vivo.mobilead.video.VivoVideoAd;

/**
 * Stand-in for a loaded vivo video (stubs/, see com.vivo.mobilead.manager.VivoAdManager).
 */
public class VideoAdResponse {
    private final VivoVideoAd ad;

    public VideoAdResponse(VivoVideoAd ad) {
        this.ad = ad;
    }

    public void playVideoAD(Activity activity) {
        ad.play();
    }
}
