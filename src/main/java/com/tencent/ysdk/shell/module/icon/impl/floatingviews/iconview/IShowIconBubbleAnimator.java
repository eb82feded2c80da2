package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

/**
 * Grows the floating icon into a message bubble and shrinks it back.
 */
public interface IShowIconBubbleAnimator {

    /** Starts the hide sequence. */
    void clearAnimator(IconViewInterface icon);

    boolean isAnimatorRunning();

    /** Puts the icon container and ball back to their source sizes. */
    void reset(IconViewInterface icon);

    void setOnShowHideBubbleCallback(OnShowHideBubbleCallback callback);

    void showBubbleAndMsg(IconViewInterface iconViewInterface, String msg);

    interface OnShowHideBubbleCallback {
        void onBubbleShowStart();

        void onBubbleShowCompleted();

        void onBubbleHideCompleted();

        void onBubbleStretchOrShrinkStart();

        void onBubbleStretchOrShrinkEnd();

        /** width: the bubble width in px for this frame. */
        void onBubbleStretchingOrShrinking(int width);
    }
}
