package com.vivo.mobilead.video;

import android.app.Activity;

import com.vivo.ad.video.ActivityBridge;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.ad.video.VideoAdResponse;
import com.vivo.mobilead.manager.VivoAdManager;

/**
 * Stand-in for the vivo ad SDK's rewarded video (stubs/, see VivoAdManager): loads when its id was
 * put up, else fails with no fill. Playing to the end and closing are the viewer's, made by a run or
 * test on the last video ad made.
 */
public class VivoVideoAd {
    public static VivoVideoAd last;

    private final String adId;
    private final VideoAdListener listener;
    private final ActivityBridge bridge = new ActivityBridge();
    private boolean completed;

    public VivoVideoAd(Activity activity, VideoAdParams params, VideoAdListener listener) {
        this.adId = params.positionId;
        this.listener = listener;
        last = this;
    }

    public void loadAd() {
        VivoAdManager.answer(() -> {
            if (VivoAdManager.find(adId) != null) {
                listener.onAdLoad(new VideoAdResponse(this));
            } else {
                listener.onAdFailed(VivoAdManager.noFill(adId).getErrorMsg());
            }
        });
    }

    public ActivityBridge getActivityBridge() {
        return bridge;
    }

    public void play() {
        bridge.playing = true;
        listener.onVideoStart();
    }

    public void playToEnd() {
        completed = true;
        listener.onVideoCompletion();
    }

    public void close() {
        bridge.playing = false;
        if (completed) {
            listener.onVideoCloseAfterComplete();
        } else {
            listener.onVideoClose(0);
        }
    }
}
