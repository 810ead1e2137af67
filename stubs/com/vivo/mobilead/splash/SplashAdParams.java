package com.vivo.mobilead.splash;

/**
 * Stand-in for the vivo ad SDK's request parameters (stubs/, see VivoAdManager); an empty id throws.
 */
public class SplashAdParams {
    public final String positionId;
    public int fetchTimeout;

    private SplashAdParams(String positionId) {
        this.positionId = positionId;
    }

    public static class Builder {
        private final SplashAdParams params;

        public Builder(String positionId) {
            if (positionId == null || positionId.isEmpty()) {
                throw new IllegalArgumentException("empty positionId");
            }
            params = new SplashAdParams(positionId);
        }

        public void setFetchTimeout(int millis) {
            params.fetchTimeout = millis;
        }

        public SplashAdParams build() {
            return params;
        }
    }
}
