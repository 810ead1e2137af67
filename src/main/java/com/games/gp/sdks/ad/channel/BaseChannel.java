/*
 * Template for ad network channels: Init stores the game's activity, app id, per-type ad id lists
 * and listener, publishes the activity through AdSDKApi, then calls the subclass init hook for
 * each type the subclass claims. Subclasses resolve positions to ids with getAdParam and report
 * through OnAdLoaded, OnAdPlayError and OnAdCompletion, which log and forward to the game's
 * listener. All state is per instance and set only by Init, so every other method needs Init to
 * have run first.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An ad network's channel. The game starts it with Init; the channel reports to the game's
 * AdListener. A position is an index into the type's list of ad ids.
 */
public abstract class BaseChannel {

    /**
     * What the game hears of its ads.
     */
    public interface AdListener {
        void OnAdLoaded(PushType type, String adId);

        void OnAdPlayError(PushType type, String adId, String msg);

        void OnAdCompletion(PushType type, String adId);
    }

    private Activity mActivity;
    private String mAppId;
    /**
     * Kept by reference as passed; null before Init, when getAdParams would throw.
     */
    private Map<PushType, List<String>> mAdParams;
    private AdListener mListener;

    /**
     * The start: keeps the game's activity, app id, ad ids and listener, then initialises each type
     * this channel has.
     */
    public void Init(Activity activity, String appId, Map<PushType, List<String>> adParams, AdListener listener) {
        mActivity = activity;
        mAppId = appId;
        mAdParams = adParams;
        mListener = listener;
        // Set before the hooks run so that their code can already read the context from AdSDKApi.
        AdSDKApi.SetContext(activity);
        // Hooks run in the fixed order AD, Video, OpenAD, NativeAD, Banner, each chosen by
        // HasAdType alone, so a supported type with no ids in adParams still gets its hook.
        if (HasAdType(PushType.AD))
            DoInitAdLogic();
        if (HasAdType(PushType.Video))
            DoInitVideoLogic();
        if (HasAdType(PushType.OpenAD))
            DoInitOpenADLogic(PushType.OpenAD);
        if (HasAdType(PushType.NativeAD))
            DoInitNativeADLogic(PushType.NativeAD);
        if (HasAdType(PushType.Banner))
            DoInitBannerLogic(PushType.Banner);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getAppId() {
        return mAppId;
    }

    /**
     * The type's ad ids, empty when it has none.
     */
    public List<String> getAdParams(PushType type) {
        List<String> ids = mAdParams.get(type);
        // A fresh empty list on a miss, so callers can read its size without a null check; adding
        // to it stores nothing.
        return ids == null ? new ArrayList<String>() : ids;
    }

    /**
     * The id at the position, "" when there is none.
     */
    public String getAdParam(int position, PushType type) {
        List<String> ids = getAdParams(type);
        // Out-of-range positions, negative ones included, give "": with ids [a, b], position 1
        // gives b and position 2 gives "".
        return position >= 0 && position < ids.size() ? ids.get(position) : "";
    }

    public void OnAdLoaded(PushType type, String adId) {
        // Logs, then forwards to the listener given to Init; a null listener throws here.
        logI("OnAdLoaded " + type.name + " " + adId);
        mListener.OnAdLoaded(type, adId);
    }

    public void OnAdPlayError(PushType type, String adId, String msg) {
        logI("OnAdPlayError " + type.name + " " + adId + " " + msg);
        mListener.OnAdPlayError(type, adId, msg);
    }

    public void OnAdCompletion(PushType type, String adId) {
        logI("OnAdCompletion " + type.name + " " + adId);
        mListener.OnAdCompletion(type, adId);
    }

    /**
     * An ad of the network was shown (adType "1" interstitial, "3" video).
     */
    public void showAdClickPlug(String channel, String adType) {
        logI("show " + channel + " " + adType);
    }

    /**
     * An ad was clicked.
     */
    public void doAdClickPlug() {
        logI("click " + GetChannel().name());
    }

    public void logI(String msg) {
        // Prefixes the channel's enum constant name, so logI("ShowAd 0") from the vivo channel
        // logs "vivo: ShowAd 0".
        Logger.i(GetChannel().name() + ": " + msg);
    }

    public void ShowAd(int position) {
        // Only logs the request; nothing is shown here.
        logI("ShowAd " + position);
    }

    public void ShowVideo(int position) {
        logI("ShowVideo " + position);
    }

    /**
     * Records where the native view goes: x and y from the content's top left, the height and
     * background colour.
     */
    public void ShowNative(int x, int y, int height, int position, int bgColor) {
        // The position is not used here; the place is stored in NativeManager for its next
        // setNativeView.
        NativeManager.setPlace(mActivity, x, y, height, bgColor);
    }

    public abstract void ShowOpenAd(int position);

    public abstract void ShowNativeAd(int position);

    public abstract boolean ishascode();

    public abstract ChannelType GetChannel();

    public abstract boolean HasAdType(PushType type);

    public abstract boolean CanPlay(int position, PushType type);

    public abstract boolean IsReady(int position, PushType type);

    protected abstract void DoInitAdLogic();

    protected abstract void DoInitVideoLogic();

    protected abstract void DoInitOpenADLogic(PushType type);

    protected abstract void DoInitNativeADLogic(PushType type);

    protected abstract void DoInitBannerLogic(PushType type);
}
