/*
 * Base for payment platforms: it keeps the game's activity and the last payment map, reads config
 * sections from one JSON asset, records third-party logins as the game center uid and posts order
 * forms over HTTP. pay(map, callback) stores the map before delegating to the subclass's
 * pay(callback), which reads it back with getPaymentMap. Config is read from the asset anew on
 * every call.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.content.Context;

import com.fxlib.util.android.FAJson;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A payment platform, created by PaymentJoy for the game's activity. The defaults ("forcelogin")
 * and the charge points ("charges.chargePoint_N") come from payment_res/joy_payment_config.txt in
 * the assets.
 */
public abstract class PlatformAdapter {
    private static final String CONFIG = "payment_res/joy_payment_config.txt";

    private Activity mActivity;
    /**
     * Empty until the first pay, so getPaymentMap never answers null before then.
     */
    private HashMap<String, String> mPaymentMap = new HashMap<String, String>();

    public abstract void onCreate(PaymentCallback callback);

    protected abstract void pay(PaymentCallback callback);

    public abstract void exitGame(PaymentCallback callback);

    public abstract void onDestroy();

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Pays for the game's payment map (GAME_ID, CHANNEL_ID, YUNWEI_UID, CHARGE_POINT).
     */
    public void pay(HashMap<String, String> paymentMap, PaymentCallback callback) {
        // Stored before delegating so the subclass's pay can read it with getPaymentMap; the map
        // is kept by reference.
        mPaymentMap = paymentMap;
        pay(callback);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public HashMap<String, String> getPaymentMap() {
        return mPaymentMap;
    }

    /**
     * The default config's value for the key, "" when absent.
     */
    public String getDefaultConfig(Context context, String key) {
        // A missing asset, a missing defaultConfig or a missing key all give "", since optString
        // answers "" for an absent key.
        JSONObject defaults = new FAJson(context, CONFIG).optJSONObject("defaultConfig");
        return defaults == null ? "" : defaults.optString(key);
    }

    public JSONObject getPaymentConfig() {
        // Null when the asset has no paymentConfig object; reads through the activity given to
        // setActivity.
        return new FAJson(mActivity, CONFIG).optJSONObject("paymentConfig");
    }

    /**
     * Hands a third-party login (JSON with its openid) to the game center as the player's uid.
     */
    public void bindThirdLoginAccount(String json, String type) throws JSONException {
        FALog.i("bindThirdLoginAccount " + type + ":" + json);
        // Text that is not JSON throws JSONException to the caller; JSON without openid sets the
        // uid to "".
        SdkAPI.setUid(new JSONObject(json).optString("openid"));
    }

    public void bindThirdLoginErrorMsg(String json, String type) {
        FALog.i("bindThirdLoginErrorMsg " + type + ":" + json);
    }

    /**
     * POSTs the map as a form to the url and answers the response body.
     */
    public String getOrderinfo(String url, Map<String, String> map) throws Exception {
        StringBuilder form = new StringBuilder();
        // Builds an x-www-form-urlencoded body in the map's iteration order: a map iterating a =
        // "x y" then b = "1&2" gives a=x+y&b=1%262.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each time out after 10 s, throwing to the caller.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A status of 400 or more makes getInputStream throw, so error bodies are never returned.
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
