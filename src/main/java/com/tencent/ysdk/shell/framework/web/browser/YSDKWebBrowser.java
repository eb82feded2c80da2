/*
 * Wraps one WebBrowserView and one WebBrowserPresenter built for a given web-view type, and
 * forwards calls to one or the other. Instances come from YSDKWebBrowserManager through the
 * package-private constructor. It also declares the scene enum and the browser state listener.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.ysdk.shell.module.share.impl.ShareManagerBBS;

import java.util.HashMap;

public class YSDKWebBrowser {

    public static String TAG = "YSDK_Browser";
    private WebBrowserView mView;
    private WebBrowserPresenter mPresenter;

    YSDKWebBrowser(Context context, float widthScale, float heightScale, int webViewType) {
        // The view is created first because the presenter constructor takes it.
        mView = new WebBrowserView(context, widthScale, heightScale);
        mPresenter = new WebBrowserPresenter(mView, webViewType);
    }

    /**
     * 从外部关闭webview
     */
    public void closeFromOuter() {
        // Uses close type 4, which the view reports separately from the close button, outside tap
        // and back key.
        if (mView != null) {
            mView.closeH5(4);
        }
    }

    public View getView() {
        return mView;
    }

    public void hideCloseButton() {
        mView.hideCloseButton();
    }


    public void loadURL(String url) {
        loadURL(url, null);
    }

    /**
     * 触发web加载。
     *
     * @param url
     * @param extraData 可以为null
     */
    public void loadURL(String url, HashMap<String, String> extraData) {
        loadURL(url, extraData, null);
    }

    /**
     * 触发web加载。
     *
     * @param url
     * @param extraData 描述该web弹窗，可以为null
     * @param stat      统计上报数据，可以为null
     */
    public void loadURL(final String url, final HashMap<String, String> extraData, HashMap<String, String> stat) {
        // Both shorter overloads end here, with null for the omitted maps.
        mPresenter.loadURL(url, extraData, stat);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    void onPause() {
        mPresenter.onPause();
    }

    void onResume() {
        mPresenter.onResume();
    }

    /**
     * 注册浏览器状态事件监听
     * @param listener
     */
    public void regOnBrowserStateChangeListener(OnBrowserStateChangeListener listener) {
        mPresenter.regOnBrowserStateChangeListener(listener);
    }

    /**
     * 注册分享场景管理器
     * @param handle
     */
    public void regOnShareSceneManager(ShareManagerBBS handle){
        mPresenter.getJsBridge().regShareManagerBBS(handle);
    }

    public void setScene(BrowserScene scene) {
        if (mView != null) {
            // The scene decides the window shape in buildWindow and the floating-menu flag sent
            // with every report.
            mView.setScene(scene);
        }
    }

    /**
     * 设置窗口大小，任一参数为0时使用默认大小，任一参数为-1时全屏
     *
     * @param widthPercentage  宽度占屏幕宽度的百分比
     * @param heightPercentage 高度占屏幕高度的百分比
     */
    public void setSize(float widthPercentage, float heightPercentage) {
        if (mView != null) {
            // Recomputes sizes only; the window changes on the next buildWindow.
            mView.setSize(widthPercentage, heightPercentage);
        }

    }

    public void setVisibility(int visibility) {
        mView.setVisibility(visibility);
    }

    public void showErrorPage(boolean show) {
        mView.showErrorPage(show);
    }

    public enum BrowserScene {
        NORMAL,//普通场景
        FLOAT_MENU //悬浮框场景
    }

    public interface OnBrowserStateChangeListener {
        void onPageStart();

        void onPageFinish();

        void onClose();
    }
}
