package com.vivo.ad.video;

/**
 * Stand-in for the vivo ad SDK's video listener (stubs/, see com.vivo.mobilead.manager.VivoAdManager).
 */
public interface VideoAdListener {
    void onAdLoad(VideoAdResponse response);

    void onAdFailed(String msg);

    void onRequestLimit();

    void onVideoStart();

    void onVideoCompletion();

    void onVideoError(String msg);

    void onVideoClose(int progress);

    void onVideoCloseAfterComplete();

    void onNetError(String msg);

    void onFrequency();
}
