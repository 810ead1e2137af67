package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the vivo union SDK (stubs/, not the real SDK: sign-in, billing and exit are not
 * rebuilt). Login answers with the account a run or test set, else as cancelled; pay answers
 * unpaid unless a test's own call sets it; exit answers confirm or cancel as a run or test set.
 */
public class VivoUnionSDK {
    public static String appId;
    public static VivoPayInfo lastPayInfo;

    private static VivoAccountCallback accountCallback;
    private static String[] account;
    private static boolean paid;
    private static boolean exitConfirm;

    /**
     * Only keeps appId; context and debug are ignored.
     */
    public static void initSdk(Context context, String appId, boolean debug) {
        VivoUnionSDK.appId = appId;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    /** The account the next logins answer with; a null account makes them answer as cancelled. */
    public static void setAccount(String account, String authCode, String authToken) {
        VivoUnionSDK.account = account == null ? null : new String[] {account, authCode, authToken};
    }

    /**
     * Calls back at once, showing no vivo sign-in screen.
     */
    public static void login(Activity activity) {
        if (account == null) {
            accountCallback.onVivoAccountLoginCancel();
        } else {
            accountCallback.onVivoAccountLogin(account[0], account[1], account[2]);
        }
    }

    /** Only a test's own call sets the pays that follow as paid. */
    public static void setPaid(boolean paid) {
        VivoUnionSDK.paid = paid;
    }

    /**
     * Calls back at once with no payment screen, paid or not as setPaid left it.
     */
    public static void pay(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        lastPayInfo = info;
        callback.onVivoPayResult(info.transNo, paid, paid ? "0" : "-1");
    }

    public static void setExitConfirm(boolean confirm) {
        exitConfirm = confirm;
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        if (exitConfirm) {
            callback.onExitConfirm();
        } else {
            callback.onExitCancel();
        }
    }
}
