package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.view.View;

/**
 * Slides a floating icon half off the screen edge it sits on, and puts it back.
 */
public interface IHideIconViewAnimator {

    void clearAnimator(View iconView);

    boolean isAnimatorRunning();

    void startValueAnimatorByEdge(int edge, IconViewInterface iconView);
}
