package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.graphics.Bitmap;
import android.view.View;

/**
 * What IconManager and the animators need from a floating icon view, plain or bubble-wrapped.
 * Edge codes: 0 left, 1 right, 2 top, 3 bottom.
 */
public interface IconViewInterface {

    void clearIconLayoutAnimation();

    void clearViewAnimation();

    /** 0 is the plain icon; other modes are bubble states. */
    int getCurrentIconViewMode();

    int getEdge();

    View getIconBall();

    /** The view that is added to the window. */
    View getIconView();

    IconViewTouchStrategy getIconViewTouchStrategy();

    int getLayoutViewHeight();

    int getLayoutViewWidth();

    void onDestroy();

    void setEdge(int edge);

    void setHideIconViewAnimator(IHideIconViewAnimator hideIconViewAnimator);

    /** Slides the icon half off its edge, after a short delay when isDelay is true. */
    void startHideIcon(boolean isDelay, IconViewInterface view);

    void startShadowIcon();

    void updateIconImage(Bitmap bitmap);

    /** Shows the red dot for the current edge when isShow is true, hides every dot otherwise. */
    void updateViewContent(boolean isShow);
}
