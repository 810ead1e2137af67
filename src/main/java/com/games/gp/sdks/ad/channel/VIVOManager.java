/*
 * Adapts the vivo ad SDK to the BaseChannel contract as a single shared instance, covering
 * interstitial, rewarded video, splash and native ads. Each DoInit method checks that ids are
 * configured for its type, reports an error when none are, and otherwise initialises the SDK once
 * through TryInit. The show methods build a fresh SDK ad object for each call and load it; the
 * listener callbacks then report back through OnAdLoaded, OnAdPlayError and OnAdCompletion. Native
 * responses are cached in Redis under their ad id, and both native renderers read them from there.
 * Splash and video playback are handed to separate activities that receive the ad id as an "adId"
 * extra.
 */
package com.games.gp.sdks.ad.channel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.util.Utils;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.ad.video.ActivityBridge;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.ad.video.VideoAdResponse;
import com.vivo.mobilead.interstitial.InterstitialAdParams;
import com.vivo.mobilead.interstitial.VivoInterstitialAd;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.video.VideoAdParams;
import com.vivo.mobilead.video.VivoVideoAd;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A singleton: the private constructor leaves Instance as the only object, so every native view,
 * popup and SDK object field below is shared by all callers.
 */
public class VIVOManager extends BaseChannel {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static VIVOManager Instance = new VIVOManager();

    private VIVOManager() {
        super();
    }

    public static VIVOManager getInstance() {
        return Instance;
    }

    /**
     * Probes for the vivo SDK by loading its interstitial class through reflection. When the class
     * cannot be loaded, the exception is caught and printed and the method returns false instead
     * of throwing.
     */
    @Override
    public boolean ishascode() {
        boolean has = false;
        try {
            Class.forName("com.vivo.mobilead.interstitial.VivoInterstitialAd");
            has = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has;
    }

    private boolean isinit = false;

    private List<String> adIds = null;
    private List<String> videoIds = null;

    /**
     * 用广告id 判断广告类型
     */
    private PushType checkTypeUseAdId(String adId) {
        // Falls back to Video whenever either list is null or the id is empty. Otherwise, with
        // adIds ["a"] and videoIds ["v"], id "a" gives AD, "v" gives Video and "x" gives Null; an
        // id in both lists counts as AD because adIds is checked first.
        if (adIds != null && videoIds != null && !TextUtils.isEmpty(adId)) {
            if (adIds.contains(adId))
                return PushType.AD;
            else if (videoIds.contains(adId))
                return PushType.Video;
            else
                return PushType.Null;
        } else {
            return PushType.Video;
        }
    }

    // 原生
    private VivoNativeAd mVivoNativeAd;
    private ViewGroup mAppDownloadAdView;
    private ViewGroup mWebSiteAdView;
    private View mConfirmView1;
    private ViewGroup mNtAppDownloadAdView;
    private ViewGroup mNtWebSiteAdView;
    private ViewGroup mOpAppDownloadAdView;
    private ViewGroup mOpWebSiteAdView;
    private NativeResponse adItem;
    private View mNativeConfirmView;
    private View mConfirmView;
    private ViewGroup mVivoNativeAdView;
    /**
     * Bound to the activity in DoInitNativeADLogic and used by showNativeView; mConfirmAQuery is
     * instead bound to the popup dialog view.
     */
    protected AQuery mAQuery;
    protected AQuery mConfirmAQuery;
    protected AQuery mAQuery2;
    // 开屏
    private VivoNativeAd mVivoOpenAd;
    private RelativeLayout mainLayout;
    private RelativeLayout nativeLayout;
    private View mOpenConfirmView;
    private TextView skipView;
    private TextView app_name;
    private ImageView app_logo;
    private ViewGroup container;
    private View mOpenConfirmView1;
    // 插屏
    public VivoInterstitialAd mVivoInterstialAd;

    // 激励视频
    private VivoVideoAd mVideoAD;
    private ActivityBridge mActivityBridge;
    private VideoAdResponse mVideoADResponse;

    /**
     * Every DoInit method that gets past its id check calls this, but only the first call reaches
     * VivoAdManager. The flag is set before the SDK call, so later calls return at once even if
     * that first init threw.
     */
    private void TryInit() {
        if (!isinit) {
            isinit = true;
            // Turns on the SDK's full logging before init, so init itself is logged too.
            VADLog.fullLog(true);
            VivoAdManager.getInstance().init(getActivity(), getAppId());
            Logger.i("init VivoAdManager :" + getAppId());
        }
    }

    /**
     * For ad id "123" the key is "vivo_" + type.name + "_123__isReady", so each channel,
     * type and id has its own readiness entry.
     */
    private String getKey(PushType type, String adId) {
        return new StringBuilder(GetChannel().name()).append('_').append(type.name).append('_').append(adId)
                .append("__isReady").toString();
    }

    /**
     * Stores 1 or 0 rather than a boolean; getIsReady treats a missing key as 0, so an id that was
     * never marked reads as not ready.
     */
    private void setIsReady(PushType type, String adId, boolean isReady) {
        Redis.setKey(getKey(type, adId), isReady ? 1 : 0);
    }

    private boolean getIsReady(PushType type, String adId) {
        return Redis.getInt(getKey(type, adId), 0) == 1;
    }

    public void initOpenAD(final int position, final String adId) {
    }

    /**
     * Every call builds a new VivoNativeAd that replaces the previous one in mVivoNativeAd, and
     * loadAd returns before any result arrives. A failed request only logs in onNoAD and reports
     * nothing to the base class, so the cache keeps whatever an earlier load stored.
     */
    public void initNativeAD(final int position, final String adId) {
        NativeAdParams.Builder builder = new NativeAdParams.Builder(adId);
        mVivoNativeAd = new VivoNativeAd(getActivity(), builder.build(), new NativeAdListener() {
            public void onNoAD(AdError error) {// 请求失败
                Logger.i("mVivoNativeAd onNoAD :" + error);
            }

            // Only the first response is used. It is cached under the ad id itself, which is the
            // key the show methods look up with getAdParam(position, PushType.NativeAD).
            public void onADLoaded(List<NativeResponse> responses) {// 请求成功
                if (responses != null && responses.size() > 0) {
                    adItem = responses.get(0);
                    Redis.setKey(adId, adItem);

                    Logger.i("load suc  ");

                    // When isNativeSF is false, a successful load pops the response up straight
                    // away as a full-screen overlay. When it is true, nothing is shown here, and
                    // the embedded path in ShowNative renders the cached response later.
                    if (!AdSDKApi.isNativeSF) {
                        showNativeADs(position);
                    }
                } else {
                    Logger.i("NOADReturn ");
                }
            }
        });

        mVivoNativeAd.loadAd();
    }

    /**
     * Load and show are a single step: onAdReady reports the load and then calls showAd at once.
     * Every ShowAd call therefore creates, loads and displays a new interstitial.
     */
    public void initad(final String interstitialId) {
        InterstitialAdParams.Builder builder = new InterstitialAdParams.Builder(interstitialId);
        mVivoInterstialAd = new VivoInterstitialAd(getActivity(), builder.build(), new IAdListener() {

            @Override
            public void onAdShow() {
                // 广告显示
                Logger.i("onAdShow");
                // The video listener makes the same call with a different second argument, so the
                // two ad kinds are reported apart.
                showAdClickPlug("vivo","1");
            }

            @Override
            public void onAdReady() {
                // 广告加载完成
                Logger.i("onAdReady");
                OnAdLoaded(PushType.AD, interstitialId);
                if (mVivoInterstialAd != null)
                    mVivoInterstialAd.showAd();
            }

            @Override
            public void onAdFailed(VivoAdError error) {
                Logger.i("onAdFailed =" + error.getErrorCode() + "__" + error.getErrorMsg());
                // 广告加载失败
                OnAdPlayError(PushType.AD, interstitialId, error.getErrorMsg());
            }

            @Override
            public void onAdClosed() {
                Logger.i("onAdClosed ");
                // 广告关闭时调用
                OnAdCompletion(PushType.AD, interstitialId);
            }

            @Override
            public void onAdClick() {
                Logger.i("onAdClick ");
                // 广告被点击时调用
                doAdClickPlug();
            }
        });
        mVivoInterstialAd.load();
    }

    @Override
    protected void DoInitNativeADLogic(PushType type) {
        TryInit();
        Logger.i("init DoInitNativeADLogic :");
        List<String> adIds = getAdParams(PushType.NativeAD);
        if (adIds.size() == 0) {
            // With no ids configured, the error is reported with an empty id and no layout is
            // built.
            OnAdPlayError(PushType.NativeAD, "", ("no NativeAD"));
        } else {
            mAQuery = new AQuery(getActivity());
            mNativeConfirmView = getNativeConfirmDialog();
            nativeLayout = new RelativeLayout(getActivity());
            nativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            nativeLayout.addView(mNativeConfirmView);

        }
    }

    @Override
    protected void DoInitBannerLogic(PushType type) {
    }

    @Override
    protected void DoInitOpenADLogic(PushType type) {
        TryInit();
        Logger.i("init DoInitOpenADLogic :");
        List<String> adIds = getAdParams(PushType.OpenAD);
        if (adIds.size() == 0) {
            OnAdPlayError(PushType.OpenAD, "", ("no OpenAD"));
        } else {
            String adId = adIds.get(0);

            // 开屏广告在单独的 Activity 中展示
            Bundle bundle = new Bundle();
            bundle.putString("adId", adId);
            Intent intent = new Intent(AdSDKApi.GetContext(), VivoSplashActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void ShowOpenAd(int position) {
    }

    /**
     * The native load is asynchronous, so showNativeView runs before this call's response arrives.
     * It renders whatever response an earlier load cached under the same id. With nothing cached,
     * the view is left unfilled.
     */
    @Override
    public void ShowNative(int x, int y, int height, int position, int bgColor) {
        super.ShowNative(x, y, height, position, bgColor);
        Logger.i("ShowNative :1111");
        // Begins a new load for the same id; its response replaces the cached one only after this
        // method has returned.
        initNativeAD(position, getAdParam(position, PushType.NativeAD));
        showNativeView(position);

    }

    /**
     * Adds a new full-screen overlay on top of the activity's content for each call and centres
     * the dialog in it. An earlier overlay stays in the hierarchy, hidden and empty.
     */
    public void showNativeADs(final int position) {
        if (mConfirmView != null) {
            // The earlier popup was not closed: hide its overlay and free the dialog view for this
            // one, as its close button does.
            mainLayout.setVisibility(View.GONE);
            mainLayout.removeAllViews();
        }
        mConfirmAQuery = new AQuery(getActivity());
        mainLayout = new RelativeLayout(getActivity());
        // An ARGB colour with alpha 0x50, which dims the screen behind the dialog without hiding
        // it.
        mainLayout.setBackgroundColor(Color.parseColor("#50000000"));
        ViewGroup.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        getActivity().addContentView(mainLayout, mainLayoutParams);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Returns the surviving dialog view when one exists. removeAllViews above detached it from
        // its old parent; without that, addView would throw, because an Android view can have only
        // one parent.
        mConfirmView = getConfirmDialog();
        mainLayout.addView(mConfirmView);
        mConfirmAQuery = new AQuery(mConfirmView);

        // With nothing cached under this id, the overlay and dialog are still added, but no
        // content or close handler is bound to them.
        final NativeResponse madItem = (NativeResponse) Redis.getKey(getAdParam(position, PushType.NativeAD));
        // Forwards the tap to the response so the SDK handles the click. The listener is attached
        // only inside the null check below, so madItem is never null when it runs.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                madItem.onClicked(v);
            }
        };

        if (madItem != null) {
            mNtAppDownloadAdView = mConfirmView.findViewById(Utils
                    .getId(getActivity(), "app_layout", "id"));
            mNtWebSiteAdView = mConfirmView
                    .findViewById(Utils.getId(getActivity(), "website_ad_layout", "id"));

            Logger.i("showNativeAD:" + madItem.getAdType() + " " + madItem.getDesc() + ","
                    + madItem.getImgUrl());
            // Type 1 fills the layout with id website_ad_layout and type 2 the one with id
            // app_layout; each hides the other layout. For any other type, both keep their
            // inflated visibility and nothing is bound.
            if (madItem.getAdType() == 1) {
                mNtWebSiteAdView.setVisibility(View.VISIBLE);
                mNtAppDownloadAdView.setVisibility(View.GONE);
                mConfirmAQuery.id(Utils.getId(getActivity(), "img_poster", "id")).image(madItem.getImgUrl(),
                        false, true);
                // The exposure is reported on the visible layout after the poster has been bound.
                madItem.onExposured(mNtWebSiteAdView);
                mConfirmAQuery.id(Utils.getId(getActivity(), "website_ad_layout", "id")).clicked(clickListener);
                mConfirmAQuery.id(Utils.getId(getActivity(), "ltad_WebSite_close", "id")).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.i("ltad_WebSite_close");
                        mainLayout.setVisibility(View.GONE);
                        mainLayout.removeAllViews();
                        // Clearing the field makes the next popup inflate a fresh dialog instead
                        // of reusing this one, and skips the cleanup at the top of showNativeADs.
                        mConfirmView = null;
                        OnAdCompletion(PushType.NativeAD, getAdParam(position, PushType.NativeAD));
                    }
                });
                mConfirmAQuery.id(Utils.getId(getActivity(), "website_ad_logo", "id")).image(madItem.getAdLogo());

            } else if (madItem.getAdType() == 2) {
                mNtAppDownloadAdView.setVisibility(View.VISIBLE);
                mNtWebSiteAdView.setVisibility(View.GONE);
                // Without a large image, the icon, title and description are shown and app_bg is
                // hidden. With one, for example a non-empty getImgUrl, only app_bg is shown and it
                // carries that image.
                if (TextUtils.isEmpty(madItem.getImgUrl())) {
                    mConfirmAQuery.id(Utils.getId(getActivity(), "app_icon_view", "id")).image(madItem.getIconUrl(), false, true)
                            .getView()
                            .setVisibility(View.VISIBLE);
                    mConfirmAQuery.id(Utils.getId(getActivity(), "app_title_view", "id")).text(madItem.getTitle()).getView()
                            .setVisibility(View.VISIBLE);
                    mConfirmAQuery.id(Utils.getId(getActivity(), "app_desc_view", "id")).text(madItem.getDesc()).getView()
                            .setVisibility(View.VISIBLE);
                    mConfirmAQuery.id(Utils.getId(getActivity(), "app_bg", "id")).getView().setVisibility(View.GONE);
                } else {
                    mConfirmAQuery.id(Utils.getId(getActivity(), "app_icon_view", "id")).getView()
                            .setVisibility(View.GONE);
                    mConfirmAQuery.id(Utils.getId(getActivity(), "app_title_view", "id")).getView()
                            .setVisibility(View.GONE);
                    mConfirmAQuery.id(Utils.getId(getActivity(), "app_desc_view", "id")).getView()
                            .setVisibility(View.GONE);
                    mConfirmAQuery.id(Utils.getId(getActivity(), "app_bg", "id")).image(madItem.getImgUrl(), false, true)
                            .getView().setVisibility(View.VISIBLE);
                }
                madItem.onExposured(mNtAppDownloadAdView);
                mConfirmAQuery.id(Utils.getId(getActivity(), "app_ad_logo", "id")).image(madItem.getAdLogo());
                // The whole app layout, the background image and the install button all forward to
                // the same click handler.
                mNtAppDownloadAdView.setOnClickListener(clickListener);
                mConfirmAQuery.id(Utils.getId(getActivity(), "app_bg", "id")).clicked(clickListener);
                mConfirmAQuery.id(Utils.getId(getActivity(), "install_btn", "id")).clicked(clickListener);
                mConfirmAQuery.id(Utils.getId(getActivity(), "ltad_AppDownload_close", "id")).clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Logger.i("ltad_AppDownload_close");
                        mainLayout.setVisibility(View.GONE);
                        mainLayout.removeAllViews();
                        mConfirmView = null;
                        OnAdCompletion(PushType.NativeAD, getAdParam(position, PushType.NativeAD));
                    }
                });
            }
        }
    }

    /**
     * Blocking download of an image with a 5000 ms connect timeout. Android forbids network access
     * on the main thread, so this must run on a worker thread. It returns null for a non-200
     * response, any exception, or data BitmapFactory cannot decode. The stream is closed by
     * try-with-resources and the connection is released in finally, even on the early return.
     */
    public static Bitmap getBitmap(String path) {
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                if (conn.getResponseCode() == 200) {
                    try (InputStream inputStream = conn.getInputStream()) {
                        return BitmapFactory.decodeStream(inputStream);
                    }
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public void ShowNativeAd(int position) {
        final String adId = getAdParam(position, PushType.NativeAD);
        initNativeAD(position, adId);
    }

    private void showNativeView(final int position) {
        // nativeLayout is registered with NativeManager under the ad id both before and after its
        // children are filled.
        NativeManager.setNativeView(getAdParam(position, PushType.NativeAD), nativeLayout);
        final NativeResponse madItem = (NativeResponse) Redis.getKey(getAdParam(position, PushType.NativeAD));
        if (madItem != null) {
            mAppDownloadAdView = mNativeConfirmView.findViewById(Utils
                    .getId(getActivity(), "app_layout", "id"));
            mWebSiteAdView = mNativeConfirmView.findViewById(Utils.getId(getActivity(), "website_ad_layout", "id"));
            Logger.i("showNativeAD:" + madItem.getAdType() + " " + madItem.getDesc() + "," + madItem.getImgUrl());
            // Follows the same type 1 and type 2 split as showNativeADs, but fills the embedded
            // mNativeConfirmView through mAQuery, and it adds no close button.
            if (madItem.getAdType() == 1) {
                mWebSiteAdView.setVisibility(View.VISIBLE);
                mAppDownloadAdView.setVisibility(View.GONE);
                mAQuery.id(Utils.getId(getActivity(), "img_poster", "id")).image(madItem.getImgUrl(), false, true);
                madItem.onExposured(mWebSiteAdView);

                mAQuery.id(Utils.getId(getActivity(), "website_ad_layout", "id")).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        madItem.onClicked(view);
                    }
                });
                mAQuery.id(Utils.getId(getActivity(), "website_ad_logo", "id")).image(madItem.getAdLogo());
            } else if (madItem.getAdType() == 2) {
                mAppDownloadAdView.setVisibility(View.VISIBLE);
                mWebSiteAdView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(madItem.getImgUrl())) {
                    mAQuery.id(Utils.getId(getActivity(), "app_icon_view", "id")).image(madItem.getIconUrl(), false, true)
                            .getView()
                            .setVisibility(View.VISIBLE);
                    mAQuery.id(Utils.getId(getActivity(), "app_title_view", "id")).text(madItem.getTitle()).getView()
                            .setVisibility(View.VISIBLE);
                    mAQuery.id(Utils.getId(getActivity(), "app_desc_view", "id")).text(madItem.getDesc()).getView()
                            .setVisibility(View.VISIBLE);
                    mAQuery.id(Utils.getId(getActivity(), "app_bg", "id")).getView().setVisibility(View.GONE);
                } else {
                    mAQuery.id(Utils.getId(getActivity(), "app_icon_view", "id")).getView().setVisibility(View.GONE);
                    mAQuery.id(Utils.getId(getActivity(), "app_title_view", "id")).getView().setVisibility(View.GONE);
                    mAQuery.id(Utils.getId(getActivity(), "app_desc_view", "id")).getView().setVisibility(View.GONE);
                    mAQuery.id(Utils.getId(getActivity(), "app_bg", "id")).image(madItem.getImgUrl(), false, true)
                            .getView().setVisibility(View.VISIBLE);
                }
                madItem.onExposured(mAppDownloadAdView);
                // Unlike the other lookups here, the button is found through the activity's view
                // hierarchy rather than mNativeConfirmView.
                ImageView installBt = getActivity().findViewById(Utils.getId(getActivity(), "install_btn", "id"));
                // Status 0 gets the bg_install_btn drawable, and every other status, including 1,
                // gets bg_detail_btn.
                switch (madItem.getAPPStatus()) {
                    case 0:
                        installBt.setBackgroundDrawable(getActivity().getResources().getDrawable(
                                Utils.getId(getActivity(), "bg_install_btn", "drawable")));
                        break;
                    case 1:
                        installBt.setBackgroundDrawable(getActivity().getResources().getDrawable(
                                Utils.getId(getActivity(), "bg_detail_btn", "drawable")));
                        break;
                    default:
                        installBt.setBackgroundDrawable(getActivity().getResources().getDrawable(
                                Utils.getId(getActivity(), "bg_detail_btn", "drawable")));
                        break;
                }

                mAQuery.id(Utils.getId(getActivity(), "app_ad_logo", "id")).image(madItem.getAdLogo());
                mAppDownloadAdView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        madItem.onClicked(view);
                    }
                });
                mAQuery.id(Utils.getId(getActivity(), "app_bg", "id")).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        madItem.onClicked(view);
                    }
                });
                mAQuery.id(Utils.getId(getActivity(), "install_btn", "id")).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        madItem.onClicked(view);
                    }
                });
            }
        }

        NativeManager.setNativeView(getAdParam(position, PushType.NativeAD), nativeLayout);
    }

    /**
     * 获得自定义弹框
     */
    private View getConfirmDialog() {
        // Inflates lazily and picks the landscape layout from the orientation at inflation time. A
        // cached view keeps its layout after a rotation until a close handler clears mConfirmView.
        if (mConfirmView == null) {
            int resource;
            if (Utils.isLandscape(getActivity())) {
                resource = Utils.getId(getActivity(), "vivo_native_ad_lanscape", "layout");
            } else {
                resource = Utils.getId(getActivity(), "vivo_native_ad", "layout");
            }
            mConfirmView = View.inflate(getActivity(), resource, null);
        }
        return mConfirmView;
    }

    /**
     * Always inflates a new view and overwrites the field, so each DoInitNativeADLogic call
     * discards the previous embedded view.
     */
    private View getNativeConfirmDialog() {
        int resource = Utils.getId(getActivity(), "vivo_nativesf_ad", "layout");
        mNativeConfirmView = View.inflate(getActivity(), resource, null);
        return mNativeConfirmView;
    }

    /**
     * Cached in mOpenConfirmView; setTime clears that field when its countdown reaches zero, so
     * the next call inflates again.
     */
    private View getOpenConfirmDialog() {
        if (mOpenConfirmView == null) {
            int resource = Utils.getId(getActivity(), "vivo_open1_ad", "layout");
            mOpenConfirmView = View.inflate(getActivity(), resource, null);
        }
        return mOpenConfirmView;
    }

    /**
     * On first use, inflates the vivo_open_ad layout and binds container, skipView, app_logo and
     * app_name once, filling the icon and name from the host app. Later calls return the same view
     * unchanged.
     */
    private View getOpenConfirmDialog1() {
        if (mOpenConfirmView1 == null) {
            int resource = Utils.getId(getActivity(), "vivo_open_ad", "layout");
            mOpenConfirmView1 = View.inflate(getActivity(), resource, null);
            int id = Utils.getId(getActivity(), "splash_container", "id");
            container = mOpenConfirmView1.findViewById(id);
            // 跳过按钮
            id = Utils.getId(getActivity(), "skip_view", "id");
            skipView = mOpenConfirmView1.findViewById(id);
            // 应用图标
            id = Utils.getId(getActivity(), "app_logo", "id");
            app_logo = mOpenConfirmView1.findViewById(id);
            app_logo.setImageBitmap(Utils.getBitmap(getActivity()));
            // 应用名称
            id = Utils.getId(getActivity(), "app_name", "id");
            app_name = mOpenConfirmView1.findViewById(id);
            app_name.setText(Utils.getAppName(getActivity()));

        }
        return mOpenConfirmView1;
    }

    /**
     * Shared by setTime's timer thread and the main-thread runnable it posts, which reads the
     * field again when it runs.
     */
    private int countdown = 6;

    // 每秒倒数一次，归零时移除开屏视图
    private void setTime() {
        // Needs skipView and mainLayout to be set first; otherwise the runnable throws on the main
        // thread, and the catch here does not see that. The first tick runs at once, so the label
        // reads 5, then 4, 3, 2, 1, 0, a second apart. At 0 the timer is cancelled and the overlay
        // is hidden and emptied, about five seconds after the call.
        try {
            countdown = 6;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    countdown--;
                    final String intime = "跳过   " + countdown;
                    // The TimerTask runs on the Timer's own thread, so the view update is posted
                    // to the main looper; views can only be touched on the UI thread.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            skipView.setText(intime);
                            if (countdown == 0) { // get rid of the view
                                timer.cancel();
                                mainLayout.setVisibility(View.GONE);
                                mainLayout.removeAllViews();
                                mOpenConfirmView = null;
                            }
                        }
                    }, 1);
                }
            }, 0, 1000);
        } catch (Exception e) {
        }
    }

    @Override
    protected void DoInitAdLogic() {
        List<String> adIds = getAdParams(PushType.AD);
        if (adIds.size() == 0) {
            OnAdPlayError(PushType.AD, "", ("no ad"));
        } else {
            TryInit();
        }
    }

    @Override
    protected void DoInitVideoLogic() {
        List<String> videoIds = getAdParams(PushType.Video);
        if (videoIds.size() == 0) {
            OnAdPlayError(PushType.Video, "", ("no video"));
        } else {
            TryInit();
        }
    }

    /**
     * onAdLoad stores the response, reports the load, takes the activity bridge and plays the
     * video straight away, so a load always leads to playback. Completion is reported only from
     * onVideoCloseAfterComplete. onVideoClose, onVideoCompletion and onRequestLimit only log, so a
     * close that does not reach that callback reports neither completion nor error.
     */
    public void initvideo(final String videoId) {
        // 修改播放视频参数，并初始化视频广告对象
        VideoAdParams.Builder builder = new VideoAdParams.Builder(videoId);
        mVideoAD = new VivoVideoAd(getActivity(), builder.build(), new VideoAdListener() {

            @Override
            public void onVideoStart() {
                // 视频开始播放
                Logger.i("onVideoStart");
                showAdClickPlug("vivo","3");
            }

            @Override
            public void onVideoError(String errorMsg) {// 视频播放失败信息
                Logger.i("onVideoError =" + errorMsg);
                OnAdPlayError(PushType.Video, videoId, errorMsg);
            }

            @Override
            public void onVideoCompletion() {// 视频播放正常结束
                Logger.i("onVideoCompletion");
            }

            @Override
            public void onVideoClose(int progress) {
                Logger.i("onVideoClose");
            }

            @Override
            public void onNetError(String errorMsg) {// 无网络或网络异常情况的回调
                Logger.i("onNetError=" + errorMsg);
                OnAdPlayError(PushType.Video, videoId, "onNetError=" + errorMsg);
            }

            @Override
            public void onFrequency() {// 重复请求
                Logger.i("onFrequency=");
                OnAdPlayError(PushType.Video, videoId, "onFrequency=重复请求");
            }

            @Override
            public void onAdLoad(VideoAdResponse videoADResponse) {// 加载广告成功并获得广告素材返回
                // 广告素材回调后立即展示广告
                mVideoADResponse = videoADResponse;
                Logger.i("onAdLoad");
                OnAdLoaded(PushType.Video, videoId);
                mActivityBridge = mVideoAD.getActivityBridge();
                mVideoADResponse.playVideoAD(getActivity());
            }

            @Override
            public void onAdFailed(String errorMsg) {// 请求广告失败
                // Clearing the response means a later failure does not leave the previous video's
                // response in mVideoADResponse.
                mVideoADResponse = null;
                Logger.i("onAdFailed=" + errorMsg);
                OnAdPlayError(PushType.Video, videoId, errorMsg);
            }

            @Override
            public void onVideoCloseAfterComplete() {// 视频播放关闭后回调
                Logger.i("onVideoCloseAfterComplete");
                OnAdCompletion(PushType.Video, videoId);
            }

            @Override
            public void onRequestLimit() {
                Logger.i("onRequestLimit");
            }
        });

        mVideoAD.loadAd();

    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.vivo;
    }

    @Override
    public void ShowVideo(int position) {
        super.ShowVideo(position);

        // IsReady is true whenever CanPlay is, so this gate only checks that an id is configured
        // for the position; the load itself is left to the activity that is started.
        if (IsReady(position, PushType.Video)) {
            String adId = getAdParam(position, PushType.Video);

            Bundle bundle = new Bundle();
            bundle.putString("adId", adId);
            Intent intent = new Intent(AdSDKApi.GetContext(), VivoVideoActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } else {
            logI("视频没有准备好");
        }
    }

    @Override
    public void ShowAd(int position) {
        super.ShowAd(position);

        logI("ShowAd =" + position);
        // Each call loads a new interstitial for the position's id and shows it when ready; there
        // is no preloaded ad to check first.
        String adId = getAdParam(position, PushType.AD);
        initad(adId);
    }

    @Override
    public boolean HasAdType(PushType type) {
        // These four types are the only ones this channel accepts; banner init is an empty method
        // here.
        switch (type) {
            case AD:
            case Video:
            case OpenAD:
            case NativeAD:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean CanPlay(int position, PushType type) {
        // Only an id equal to the empty string blocks play. "".equals(null) is false, so a null id
        // also passes.
        String adId = getAdParam(position, type);
        return !"".equals(adId);
    }

    @Override
    public boolean IsReady(int position, PushType type) {
        // Each of the four supported types returns true as soon as CanPlay does, and the ready
        // flags in Redis written through setIsReady are not consulted. For example, a Video
        // position with id "v1" is ready, and one with id "" is not.
        if (CanPlay(position, type)) {
            switch (type) {
                case AD:
                    return true;
                case Video:
                    return true;
                case OpenAD:
                    return true;
                case NativeAD:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }
}
