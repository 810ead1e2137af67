package com.vivo.mobilead.interstitial;

import android.app.Activity;

import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.manager.VivoAdManager;

/**
 * Stand-in for the vivo ad SDK's interstitial (stubs/, see VivoAdManager): ready when its id was
 * put up, else failed with no fill; close and click are the user's, made by a run or test.
 */
public class VivoInterstitialAd {
    private final String adId;
    private final IAdListener listener;

    public VivoInterstitialAd(Activity activity, InterstitialAdParams params, IAdListener listener) {
        this.adId = params.positionId;
        this.listener = listener;
    }

    public void load() {
        VivoAdManager.answer(() -> {
            if (VivoAdManager.find(adId) != null) {
                listener.onAdReady();
            } else {
                listener.onAdFailed(VivoAdManager.noFill(adId));
            }
        });
    }

    public void showAd() {
        listener.onAdShow();
    }

    public void click() {
        listener.onAdClick();
    }

    public void close() {
        listener.onAdClosed();
    }
}
