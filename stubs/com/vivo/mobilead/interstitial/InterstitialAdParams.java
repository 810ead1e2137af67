package com.vivo.mobilead.interstitial;

/**
 * Stand-in for the vivo ad SDK's request parameters (stubs/, see VivoAdManager).
 */
public class InterstitialAdParams {
    public final String positionId;

    private InterstitialAdParams(String positionId) {
        this.positionId = positionId;
    }

    public static class Builder {
        private final InterstitialAdParams params;

        public Builder(String positionId) {
            params = new InterstitialAdParams(positionId);
        }

        public InterstitialAdParams build() {
            return params;
        }
    }
}
