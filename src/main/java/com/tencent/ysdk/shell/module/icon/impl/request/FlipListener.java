package com.tencent.ysdk.shell.module.icon.impl.request;

/**
 * Told when the phone is turned over twice within 1.5 s.
 */
public interface FlipListener {
    void onFlip();
}
