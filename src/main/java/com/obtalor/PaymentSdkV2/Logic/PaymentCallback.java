/*
 * Single-method callback through which init, pay and exit report their results to the game.
 */
package com.obtalor.PaymentSdkV2.Logic;

/**
 * What the game hears of init, pay and exit: code 100 for success, 101 for failure, a message and
 * the platform's data.
 */
public interface PaymentCallback {
    void onCallback(int code, String msg, String data);
}
