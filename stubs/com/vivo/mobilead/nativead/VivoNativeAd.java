package com.vivo.mobilead.nativead;

import android.app.Activity;

import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.manager.VivoAdManager;

import java.util.Collections;

/**
 * Stand-in for the vivo ad SDK's native ad (stubs/, see VivoAdManager): loads the NativeResponse put
 * up for its id, else no ad.
 */
public class VivoNativeAd {
    private final String adId;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, NativeAdParams params, NativeAdListener listener) {
        this.adId = params.positionId;
        this.listener = listener;
    }

    public void loadAd() {
        VivoAdManager.answer(() -> {
            Object ad = VivoAdManager.find(adId);
            if (ad instanceof NativeResponse) {
                listener.onADLoaded(Collections.singletonList((NativeResponse) ad));
            } else {
                listener.onNoAD(VivoAdManager.noFill(adId));
            }
        });
    }
}
