/*
 * Loads and plays a video ad over a dimmed full-screen activity with no title bar. onCreate builds
 * a centred RelativeLayout, stores the "adId" extra in adid and calls initvideo, which registers a
 * VideoAdListener and starts loadAd. On load, the response plays the video with this activity as
 * host, and the SDK's ActivityBridge is kept so that onResume, onPause and onBackPressed can
 * forward to the player. Error, frequency and close callbacks report to the VIVOManager singleton
 * and finish; onRequestLimit only logs. The isCompleteVideo flag is shared by the listener and
 * onResume, so a finished video is reported either when it closes or when this activity returns to
 * the front.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.models.PushType;
import com.vivo.ad.video.ActivityBridge;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.ad.video.VideoAdResponse;
import com.vivo.mobilead.video.VideoAdParams;
import com.vivo.mobilead.video.VivoVideoAd;

public class VivoVideoActivity extends Activity {

    private VideoAdResponse mVideoADResponse;
    private VivoVideoAd mVideoAD;
    private ActivityBridge mActivityBridge;
    private Context mContext;
    private RelativeLayout mainLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        mainLayout = new RelativeLayout(this);
        // ARGB colour with alpha 0x50 (80 of 255, about 31%) over black, so whatever lies behind
        // shows through dimmed.
        mainLayout.setBackgroundColor(Color.parseColor("#50000000"));
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // addContentView adds the layout alongside any existing content instead of replacing it
        // with setContentView.
        addContentView(mainLayout, mainLayoutParams);
        mainLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
        mainLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        Bundle extras = getIntent().getExtras();
        // Kept in the field because onResume reports completion with this id after initvideo's own
        // parameter is out of reach.
        adid = "";
        if (extras != null) {

            adid = extras.getString("adId");
        }
        initvideo(adid);
    }

    private String adid = "";

    public void initvideo(final String videoId) {
        // Cleared at each load so that a completion flagged by an earlier video is not reported
        // for this one.
        isCompleteVideo = false;
        VideoAdParams.Builder videoAdBuilder = new VideoAdParams.Builder(videoId);
        mVideoAD = new VivoVideoAd(this, videoAdBuilder.build(), new VideoAdListener() {
            @Override
            public void onAdLoad(VideoAdResponse videoAdResponse) {
                Logger.i("onAdLoad");
                mVideoADResponse = videoAdResponse;
                VIVOManager.getInstance().OnAdLoaded(PushType.Video, videoId);
                // The bridge exists only after a successful load, so the null checks in the
                // lifecycle methods skip forwarding until then.
                setActivityBridge(mVideoAD.getActivityBridge());
                mVideoADResponse.playVideoAD(VivoVideoActivity.this);

            }

            @Override
            public void onAdFailed(String errorMsg) {
                mVideoADResponse = null;
                Logger.i("onAdFailed=" + errorMsg);
                VIVOManager.getInstance().OnAdPlayError(PushType.Video, videoId, errorMsg);
                finish();
            }

            @Override
            public void onRequestLimit() {
                Logger.i("onRequestLimit");
            }

            @Override
            public void onVideoCompletion() {
                Logger.i("onVideoCompletion");

                // Only marks the video as watched; the report waits for onVideoCloseAfterComplete
                // or for onResume.
                isCompleteVideo = true;
            }

            @Override
            public void onVideoStart() {
                Logger.i("onVideoStart");
                VIVOManager.getInstance().showAdClickPlug("vivo", "3");
            }

            @Override
            public void onVideoError(String errorMsg) {
                Logger.i("onVideoError =" + errorMsg);
                VIVOManager.getInstance().OnAdPlayError(PushType.Video, videoId, errorMsg);
                finish();
            }

            @Override
            public void onVideoClose(int progress) {
                Logger.i("onVideoClose");
                // Closed before the end: no completion, so it is reported as a play error.
                VIVOManager.getInstance().OnAdPlayError(PushType.Video, videoId, "onVideoClose=" + progress);
                finish();
            }

            @Override
            public void onVideoCloseAfterComplete() {
                Logger.i("onVideoCloseAfterComplete");
                // Reported here, so onResume must not report it again.
                isCompleteVideo = false;
                VIVOManager.getInstance().OnAdCompletion(PushType.Video, videoId);
                finish();
            }

            @Override
            public void onNetError(String errorMsg) {
                Logger.i("onNetError=" + errorMsg);
                VIVOManager.getInstance().OnAdPlayError(PushType.Video, videoId, "onNetError=" + errorMsg);
                finish();
            }

            @Override
            public void onFrequency() {
                Logger.i("onFrequency=");
                VIVOManager.getInstance().OnAdPlayError(PushType.Video, videoId, "onFrequency=重复请求");
                finish();
            }
        });

        // Starts the request; the result comes back in onAdLoad or in one of the failure
        // callbacks, and each failure callback except onRequestLimit finishes the activity.
        mVideoAD.loadAd();
    }


    public void setActivityBridge(ActivityBridge activityBridge) {
        mActivityBridge = activityBridge;
    }

    /**
     * Written by the listener and read in onResume; true means a full view that has not yet been
     * reported.
     */
    private boolean isCompleteVideo = false;

    @Override
    protected void onResume() {
        super.onResume();

        if (mActivityBridge != null) {
            // Forwards the resume to the player, which needs the host activity's lifecycle while
            // it is showing.
            mActivityBridge.onResume();
        }
        Logger.i("onResume");
        // A video that completed while the player was in front, and was not reported on its close,
        // is reported on return here, and the activity closes.
        if (isCompleteVideo) {
            VIVOManager.getInstance().OnAdCompletion(PushType.Video, adid);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mActivityBridge != null) {
            mActivityBridge.onPause();
        }
        Logger.i("onPause");
    }

    @Override
    public void onBackPressed() {
        // The bridge sees the back press first and consumes it by returning true; with no bridge,
        // or when it declines, the default behaviour finishes the activity.
        if (mActivityBridge == null || !mActivityBridge.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
