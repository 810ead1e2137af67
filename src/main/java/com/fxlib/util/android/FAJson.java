/*
 * Loads a JSON asset into memory once, at construction, and answers its nested objects by key.
 */
package com.fxlib.util.android;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A JSON file from the app's assets; empty when it is missing or not JSON.
 */
public class FAJson {
    private JSONObject json = new JSONObject();

    public FAJson(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            // Any failure, a missing asset or text that is not JSON, keeps the empty object, so
            // every lookup then answers null.
            json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject optJSONObject(String key) {
        return json.optJSONObject(key);
    }
}
