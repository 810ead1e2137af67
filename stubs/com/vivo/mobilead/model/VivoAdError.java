package com.vivo.mobilead.model;

import com.vivo.ad.model.AdError;

/**
 * Stand-in for the vivo ad SDK's interstitial error (stubs/, see VivoAdManager).
 */
public class VivoAdError extends AdError {
    public VivoAdError(int code, String msg) {
        super(code, msg);
    }
}
