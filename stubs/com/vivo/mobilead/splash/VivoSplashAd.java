package com.vivo.mobilead.splash;

import android.app.Activity;

import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.manager.VivoAdManager;

/**
 * Stand-in for the vivo ad SDK's splash (stubs/, see VivoAdManager): presents at once when its id
 * was put up, else no ad; dismiss is the user's, made by a run or test.
 */
public class VivoSplashAd {
    private final SplashAdListener listener;

    public VivoSplashAd(Activity activity, SplashAdListener listener, SplashAdParams params) {
        this.listener = listener;
        final String adId = params.positionId;
        VivoAdManager.answer(() -> {
            if (VivoAdManager.find(adId) != null) {
                listener.onADPresent();
            } else {
                listener.onNoAD(VivoAdManager.noFill(adId));
            }
        });
    }

    public void dismiss() {
        listener.onADDismissed();
    }
}
