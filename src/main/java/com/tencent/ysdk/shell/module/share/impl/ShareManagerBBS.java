package com.tencent.ysdk.shell.module.share.impl;

/**
 * Handles the share requests that the forum page sends through the SDK browser's JS bridge. The
 * forum scene registers one with YSDKWebBrowser.regOnShareSceneManager.
 */
public interface ShareManagerBBS {

    /** shareInfo is the JSON text the page sends; this runs on the browser's JS thread. */
    void share(String shareInfo);
}
