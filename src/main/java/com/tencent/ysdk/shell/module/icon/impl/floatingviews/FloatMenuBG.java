package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * The full-screen layer shown while the icon is dragged, with the target that hides the icon.
 */
public class FloatMenuBG extends FrameLayout {
    private static final String UI_LAYOUT_CLOSE_TARGET = "com_tencent_ysdk_icon_close_target_view";
    private static final String UI_ID_CLOSE_TARGET = "com_tencent_ysdk_icon_close_target";

    /** Set by IconManager once the layer's window params are ready. */
    public boolean isAdded = false;

    private View mTarget;
    private Rect mTargetRect = new Rect();
    private int[] mLocation = new int[2];

    public FloatMenuBG(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_CLOSE_TARGET), this);
        mTarget = findViewById(Res.id(UI_ID_CLOSE_TARGET));
    }

    /** Whether a point in screen pixels lies on the close target. */
    public boolean isInRange(int x, int y) {
        if (mTarget.getWidth() == 0) {
            return false;
        }
        mTarget.getLocationOnScreen(mLocation);
        mTargetRect.set(mLocation[0], mLocation[1], mLocation[0] + mTarget.getWidth(),
                mLocation[1] + mTarget.getHeight());
        return mTargetRect.contains(x, y);
    }

    /** Highlights the target while the icon is over it. */
    public void changeFocus(boolean isFocus) {
        mTarget.setSelected(isFocus);
    }
}
