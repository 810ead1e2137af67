package com.vivo.mobilead.video;

/**
 * Stand-in for the vivo ad SDK's request parameters (stubs/, see VivoAdManager).
 */
public class VideoAdParams {
    public final String positionId;

    private VideoAdParams(String positionId) {
        this.positionId = positionId;
    }

    public static class Builder {
        private final VideoAdParams params;

        public Builder(String positionId) {
            params = new VideoAdParams(positionId);
        }

        public VideoAdParams build() {
            return params;
        }
    }
}
