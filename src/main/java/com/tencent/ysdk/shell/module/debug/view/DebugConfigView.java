/*
 * A vertical panel, added to the window manager through DebugViewManager, that shows the debug
 * text and the current domain. It offers five buttons: copy the text, switch to the formal or the
 * test domain, clear the config, and close. The switch and clear buttons call DebugViewManager and
 * then relabel the domain line with what applies after a restart. Showing and closing check the
 * parent, so repeated calls add or remove the view only once.
 */
package com.tencent.ysdk.shell.module.debug.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;

/**
 * The debug panel: the debug info (copyable) and the server domain, switched between the formal
 * and the test domain from the next start.
 */
public class DebugConfigView extends LinearLayout {
    private static final String TAG = "YSDK_DEBUG";

    private final TextView mInfo;
    private final TextView mDomain;

    public DebugConfigView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xF0FFFFFF);
        int padding = ViewUtils.dip2px(context, 12);
        setPadding(padding, padding, padding, padding);
        mInfo = new TextView(context);
        mInfo.setTextColor(Color.BLACK);
        addView(mInfo);
        mDomain = new TextView(context);
        mDomain.setTextColor(0xFF1565C0);
        addView(mDomain);
        addButton("复制信息", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text as it was when the panel was last shown, since mInfo is set only
                // in showDebugConfigView.
                DebugViewManager.getInstance().setClipBoard(mInfo.getText().toString());
            }
        });
        addButton("正式环境", new OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugViewManager.getInstance().switchToFormalDomain();
                showDomain("https://ysdk.qq.com");
            }
        });
        addButton("测试环境", new OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugViewManager.getInstance().switchToTestDomain();
                showDomain("https://ysdktest.qq.com");
            }
        });
        addButton("清空配置", new OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugViewManager.getInstance().clearConfig();
                // After clearing, the domain line names the config file, rather than a domain, as
                // what takes effect after a restart.
                showDomain("ysdkconf.ini");
            }
        });
        addButton("关闭", new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDebugConfigView();
            }
        });
    }

    private void addButton(String text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        addView(button);
    }

    /**
     * The first line re-reads the domain in use now; the second shows the given target, which
     * applies only after a restart.
     */
    private void showDomain(String next) {
        mDomain.setText("当前域名：" + DebugViewManager.getInstance().getDomain() + "\n重启后：" + next);
    }

    public void showDebugConfigView() {
        // The texts are refreshed before the parent check, so calling this while the panel is
        // already shown updates it instead of doing nothing.
        mInfo.setText(DebugViewManager.getInstance().getDebugInfo());
        mDomain.setText("当前域名：" + DebugViewManager.getInstance().getDomain());
        if (getParent() != null) {
            return;
        }
        // An application panel sized to its content and centred; TRANSLUCENT lets the background's
        // alpha show.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSLUCENT;
        // A failed addView is logged and leaves the panel unshown.
        try {
            DebugViewManager.getInstance().getWindowManager().addView(this, params);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Removes the panel only when it is attached, so a second close does nothing.
     */
    private void closeDebugConfigView() {
        if (getParent() != null) {
            DebugViewManager.getInstance().getWindowManager().removeView(this);
        }
    }
}
