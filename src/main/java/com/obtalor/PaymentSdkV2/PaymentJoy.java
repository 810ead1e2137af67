/*
 * Front door of the payment SDK: its constructor starts a PlatformVIVO1 adapter for the game's
 * activity, and pay and exitGame pass through to it. pay also keeps the static inBilling flag true
 * from the call until the platform answers.
 */
package com.obtalor.PaymentSdkV2;

import android.app.Activity;
import android.content.Context;

import com.obtalor.PaymentSdkV2.Log.CrashHandler;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;
import com.obtalor.PaymentSdkV2.model.PlatformVIVO1;

import java.util.HashMap;

/**
 * The payment SDK's start, made from the game's activity once the Application has called
 * PlatformVIVO1.onCreateOfApplication. It hands the game's pay and exit to the platform.
 */
public class PaymentJoy {
    /** True while a pay is under way. */
    public static boolean inBilling = false;
    /** "1" lets the default config's forcelogin force a login before paying. */
    public static String loginControl = "1";

    private final PlatformAdapter mPlatform = new PlatformVIVO1();

    /**
     * Starts the platform for the activity (the callback hears its init), installs the crash
     * handler and records the game's start time for it.
     */
    public PaymentJoy(Activity activity, PaymentCallback callback) {
        // Set first so the adapter already has the activity when onCreate runs.
        mPlatform.setActivity(activity);
        mPlatform.onCreate(callback);
        CrashHandler.getInstance().init(activity);
        // commit writes the start time synchronously under the key startGameTimeSDK, in the prefs
        // file named after the package.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong("startGameTimeSDK", System.currentTimeMillis()).commit();
    }

    /**
     * Pays for the charge point in the payment map (GAME_ID, CHANNEL_ID, YUNWEI_UID, CHARGE_POINT).
     */
    public void pay(HashMap<String, String> paymentMap, final PaymentCallback callback) {
        inBilling = true;
        mPlatform.pay(paymentMap, new PaymentCallback() {
            @Override
            public void onCallback(int code, String msg, String data) {
                // Cleared before the game's callback runs, so the game sees inBilling false inside
                // it; if the platform never answers, the flag stays true.
                inBilling = false;
                callback.onCallback(code, msg, data);
            }
        });
    }

    public void exitGame(PaymentCallback callback) {
        mPlatform.exitGame(callback);
    }
}
