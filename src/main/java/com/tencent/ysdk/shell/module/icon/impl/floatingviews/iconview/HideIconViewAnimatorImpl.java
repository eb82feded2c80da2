/*
 * Slides the floating icon window by half its measured size toward a screen edge by animating its
 * WindowManager layout offsets over 300 ms, and can move it back. startValueAnimatorByEdge fixes
 * the start coordinates and animates a float from 0 to the signed offset. Each frame sets x or y
 * to start plus the current value. mIsAnimatorRunning blocks overlapping runs and is cleared when
 * the animation ends. mBeforeLocation is recorded when the animation starts, and clearAnimator
 * restores it only while nothing is running.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

public class HideIconViewAnimatorImpl implements IHideIconViewAnimator {
    private static final String TAG = "HideIconViewAnimator";
    /**
     * Fraction of the icon's measured size to move: for example, a width of 120 gives an offset of
     * 60.
     */
    private static final float ANIMATOR_FRACTION = 0.5f;
    private static final long TIME_SHOW_HIDE_ICON = 300L;

    private boolean mIsAnimatorRunning = false;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Stays at (0,0) until the first animation starts, so calling clearAnimator before then moves
     * the window to the origin.
     */
    private Point mBeforeLocation = new Point();

    public HideIconViewAnimatorImpl(@NonNull WindowManager.LayoutParams layoutParams) {
        mLayoutParams = layoutParams;
    }

    // edge: 1 moves right, 2 moves up, 3 moves down, anything else moves left
    private float getAnimatorVal(int edge, int width, int height) {
        // Example: width 120 and edge 0 give -60, so the window slides from x=100 to x=40.
        float animatorVal = -(width * ANIMATOR_FRACTION);
        switch (edge) {
            case 2:
                animatorVal = -(height * ANIMATOR_FRACTION);
                break;
            case 1:
                animatorVal = width * ANIMATOR_FRACTION;
                break;
            case 3:
                animatorVal = height * ANIMATOR_FRACTION;
                break;
            default:
                break;
        }
        return animatorVal;
    }

    private WindowManager getWindowManager() {
        // Fetched from the current activity on every call, so updates follow whichever activity
        // YSDKSystem holds.
        return YSDKSystem.getInstance().getActivity().getWindowManager();
    }

    private void updateLocation(int sourceX, int sourceY, int edge, IconViewInterface iconView, ValueAnimator animator) {
        // With a single value, ofFloat animates from 0, so this is the offset so far, not an
        // absolute position.
        Object updateVal = animator.getAnimatedValue();
        if (!(updateVal instanceof Float)) {
            Logger.d(TAG, "animator update val error");
            return;
        }

        // edges 0 and 1 shift horizontally, edges 2 and 3 vertically
        switch (edge) {
            case 0:
            case 1:
                // The offset is added to the fixed start captured before the animation rather than
                // to the current x; using the current x would make the movement compound on every
                // frame.
                sourceX = (int) (sourceX + (float) updateVal);
                break;
            case 2:
            case 3:
                sourceY = (int) (sourceY + (float) updateVal);
                break;
            default:
                break;
        }
        mLayoutParams.x = sourceX;
        mLayoutParams.y = sourceY;
        getWindowManager().updateViewLayout(iconView.getIconView(), mLayoutParams);
    }

    @Override
    public void clearAnimator(View iconView) {
        Logger.d(TAG, "clearAnimator");
        try {
            // Skipped during an animation because the next frame would overwrite the restored
            // position anyway.
            if (!mIsAnimatorRunning) {
                mLayoutParams.x = mBeforeLocation.x;
                mLayoutParams.y = mBeforeLocation.y;
                getWindowManager().updateViewLayout(iconView, mLayoutParams);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    public boolean isAnimatorRunning() {
        return mIsAnimatorRunning;
    }

    @Override
    public void startValueAnimatorByEdge(final int edge, final IconViewInterface iconView) {
        // A second call while one animation runs is ignored rather than queued.
        if (mIsAnimatorRunning || iconView == null) {
            return;
        }

        mIsAnimatorRunning = true;
        final float animatorVal = getAnimatorVal(edge, iconView.getIconView().getMeasuredWidth(), iconView.getIconView().getMeasuredHeight());

        // Returns without animating when either the current x or the current y already equals the
        // truncated offset. Example: width 120 and edge 0 give -60, so it returns if x is -60.
        if (mLayoutParams.x == (int) animatorVal || mLayoutParams.y == (int) animatorVal) {
            Logger.d(TAG, "don't need to move to edge");
            mIsAnimatorRunning = false;
            return;
        }

        final int sourceX = mLayoutParams.x;
        final int sourceY = mLayoutParams.y;
        ValueAnimator animator = ValueAnimator.ofFloat(animatorVal);
        // Replaces any earlier flags rather than adding to them. FLAG_LAYOUT_NO_LIMITS lets the
        // window extend past the screen bounds so it can sit half off-screen.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A failing frame, such as one whose view is no longer attached, is logged so the
                // remaining frames still run.
                try {
                    updateLocation(sourceX, sourceY, edge, iconView, animation);
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also called after a cancel, so the running flag cannot stay set.
                mIsAnimatorRunning = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Nothing has moved yet at this point, so this records the same point as sourceX
                // and sourceY.
                mBeforeLocation.x = mLayoutParams.x;
                mBeforeLocation.y = mLayoutParams.y;
            }
        });

        animator.setDuration(TIME_SHOW_HIDE_ICON);
        animator.start();
    }
}
