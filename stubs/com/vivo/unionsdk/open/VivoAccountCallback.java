package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK's account callback (stubs/, see VivoUnionSDK).
 */
public interface VivoAccountCallback {
    void onVivoAccountLogin(String account, String authCode, String authToken);

    void onVivoAccountLogout(int logoutResult);

    void onVivoAccountLoginCancel();
}
