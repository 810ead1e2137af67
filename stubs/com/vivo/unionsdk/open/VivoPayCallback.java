package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK's pay callback (stubs/, see VivoUnionSDK).
 */
public interface VivoPayCallback {
    void onVivoPayResult(String transNo, boolean success, String code);
}
