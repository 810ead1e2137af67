/*
 * Shows a splash ad in a title-less activity, using the ad id from the launching intent's "adId"
 * extra. onCreate hands that id to initSplash, which builds the ad parameters with a 3000 ms fetch
 * timeout and creates VivoSplashAd with a listener. Each ending reports to the VIVOManager
 * singleton and then closes the activity: a missing ad or an exception during setup becomes an
 * OpenAD play error, and a dismissed ad becomes a completion.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.models.PushType;
import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.splash.SplashAdParams;
import com.vivo.mobilead.splash.VivoSplashAd;

public class VivoSplashActivity extends Activity {

    public VivoSplashAd vivoSplashAd;

    private Activity mContext;
    public SplashAdParams.Builder builder;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        Bundle extras = getIntent().getExtras();
        // Stays empty when the intent has no extras; when extras exist but lack "adId", getString
        // gives null instead.
        String adid = "";
        if (extras != null) {

            adid = extras.getString("adId");
        }
        initSplash(adid);
    }

    public void initSplash(final String splashId) {
        try {
            // The same splashId goes into every report, so the caller can match the outcome to its
            // request.
            builder = new SplashAdParams.Builder(splashId);
            builder.setFetchTimeout(3000);
            vivoSplashAd = new VivoSplashAd(mContext, new SplashAdListener() {
                @Override
                public void onNoAD(AdError error) {
                    Logger.i("onNoAD :" + error.getErrorCode() + "_" + error.getErrorMsg());
                    VIVOManager.getInstance().OnAdPlayError(PushType.OpenAD, splashId, error.getErrorMsg());
                    finish();
                }

                @Override
                public void onADPresent() {
                }

                @Override
                public void onADDismissed() {
                    VIVOManager.getInstance().OnAdCompletion(PushType.OpenAD, splashId);
                    finish();
                }

                @Override
                public void onADClicked() {
                }
            }, builder.build());
        } catch (Exception e) {
            // Any failure while building the parameters or creating the ad is reported as a play
            // error, so the caller is never left without an outcome.
            Logger.i("initSplash :" + e);
            VIVOManager.getInstance().OnAdPlayError(PushType.OpenAD, splashId, String.valueOf(e));
            finish();
        }
    }
}
