/*
 * A small tappable label shown at the top end corner over the game; a tap opens the debug config
 * view through DebugViewManager. Show and close check the parent, so each call adds or removes the
 * view at most once.
 */
package com.tencent.ysdk.shell.module.debug.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;

/**
 * The small debug button over the game in debug mode; a tap opens the debug config view.
 */
public class DebugIconView extends TextView {
    private static final String TAG = "YSDK_DEBUG";

    public DebugIconView(Context context) {
        super(context);
        setText("调试");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xCCD84315);
        int padding = ViewUtils.dip2px(context, 6);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugViewManager.getInstance().showDebugConfigView();
            }
        });
    }

    public void showDebugIconView() {
        if (getParent() != null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.END | Gravity.TOP;
        // Placed 60 dp below the top edge, converted to pixels for the screen density.
        params.y = ViewUtils.dip2px(getContext(), 60);
        params.format = PixelFormat.TRANSLUCENT;
        // NOT_FOCUSABLE keeps key input with the game window, and NOT_TOUCH_MODAL lets touches
        // outside the label pass to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // A failure to add the window is logged instead of thrown, leaving the label hidden.
        try {
            DebugViewManager.getInstance().getWindowManager().addView(this, params);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public void closeDebugIconView() {
        if (getParent() != null) {
            DebugViewManager.getInstance().getWindowManager().removeView(this);
        }
    }
}
