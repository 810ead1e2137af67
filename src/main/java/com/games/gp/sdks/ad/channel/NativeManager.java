/*
 * Holds one pending placement in static fields: setPlace records it and setNativeView adds a view
 * to the recorded activity's content using it, so setPlace must run first or the activity is null.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Places a channel's native view in the game's activity at the place ShowNative asked for.
 */
public class NativeManager {
    private static Activity mActivity;
    private static int mX;
    private static int mY;
    private static int mHeight;
    private static int mBgColor;

    /**
     * Recorded by the base ShowNative for the next setNativeView.
     */
    static void setPlace(Activity activity, int x, int y, int height, int bgColor) {
        mActivity = activity;
        mX = x;
        mY = y;
        mHeight = height;
        mBgColor = bgColor;
    }

    /**
     * Adds the view to the activity's content, full width from x, at y, the recorded height and
     * colour. A view that is already placed stays where it is.
     */
    public static void setNativeView(String adId, View view) {
        // A view that has any parent returns early, so calling again for the same view neither
        // re-adds nor moves it.
        if (view.getParent() != null) {
            return;
        }
        // Height and margins are used as given in pixels: x 10, y 20, height 200 give leftMargin
        // 10, topMargin 20 and height 200.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
        params.leftMargin = mX;
        params.topMargin = mY;
        view.setBackgroundColor(mBgColor);
        mActivity.addContentView(view, params);
    }
}
