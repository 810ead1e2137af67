/*
 * Callback for a tips dialog's result, one int per closing button.
 */
package com.obtalor.PaymentSdkV2.listener;

/**
 * Hears which button closed a tips dialog: 1 confirm, 0 cancel, 2 close.
 */
public interface CheckTipsListener {
    void onResult(int result);
}
