package com.vivo.mobilead.nativead;

/**
 * Stand-in for the vivo ad SDK's request parameters (stubs/, see VivoAdManager).
 */
public class NativeAdParams {
    public final String positionId;

    private NativeAdParams(String positionId) {
        this.positionId = positionId;
    }

    public static class Builder {
        private final NativeAdParams params;

        public Builder(String positionId) {
            params = new NativeAdParams(positionId);
        }

        public NativeAdParams build() {
            return params;
        }
    }
}
