/*
 * Receives the outcome of the verification page from VerifyIDWebFragment.
 */
package com.xiaomi.gamecenter.sdk.web;

/**
 * The end of a real-name verification page; exactly one of the two is called.
 */
public interface VerifyResultCallback {

    void onVerifySuccess();

    void onVerifyFailure();
}
