package com.vivo.ad.nativead;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Stand-in for a vivo native ad (stubs/, see com.vivo.mobilead.manager.VivoAdManager): what a run
 * or test puts up for a native id. Type 1 is a website poster, type 2 an app download; app status 0
 * is not installed. It counts the clicks and keeps the view last exposed.
 */
public class NativeResponse {
    private final int adType;
    private final String title;
    private final String desc;
    private final String imgUrl;
    private final String iconUrl;
    private final Bitmap adLogo;
    private final int appStatus;
    public int clicks;
    public View exposedView;

    public NativeResponse(int adType, String title, String desc, String imgUrl, String iconUrl, Bitmap adLogo,
            int appStatus) {
        this.adType = adType;
        this.title = title;
        this.desc = desc;
        this.imgUrl = imgUrl;
        this.iconUrl = iconUrl;
        this.adLogo = adLogo;
        this.appStatus = appStatus;
    }

    public int getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public int getAPPStatus() {
        return appStatus;
    }

    public void onExposured(View view) {
        exposedView = view;
    }

    public void onClicked(View view) {
        clicks++;
    }
}
