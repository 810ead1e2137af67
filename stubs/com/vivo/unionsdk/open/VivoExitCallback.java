package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK's exit callback (stubs/, see VivoUnionSDK).
 */
public interface VivoExitCallback {
    void onExitConfirm();

    void onExitCancel();
}
