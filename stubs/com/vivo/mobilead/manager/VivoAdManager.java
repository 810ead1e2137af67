package com.vivo.mobilead.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.model.VivoAdError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vivo ad SDK (stubs/, not the real SDK, which no registry serves). It serves only
 * the ads a run or test has put up by id, answers no fill for any other id, and answers on the main
 * thread after the call, as the SDK does. A user's close, click, a video played to its end or a
 * splash dismissed are calls a run or test makes on the ad objects.
 */
public class VivoAdManager {
    public static final int NO_FILL = 40218;

    private static final VivoAdManager INSTANCE = new VivoAdManager();
    private static final Map<String, Object> ADS = new ConcurrentHashMap<String, Object>();

    /** The app id of the last init, and how many inits there were. */
    public String appId;
    public int initCount;

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
        initCount++;
    }

    /**
     * Puts up an ad for an id: a com.vivo.ad.nativead.NativeResponse for a native id, any other
     * value for an interstitial, video or splash id.
     */
    public static void putUp(String adId, Object ad) {
        ADS.put(adId, ad);
    }

    /** The ad put up for the id, null for no fill. */
    public static Object find(String adId) {
        return adId == null ? null : ADS.get(adId);
    }

    public static VivoAdError noFill(String adId) {
        return new VivoAdError(NO_FILL, "no ad fill for " + adId);
    }

    public static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
