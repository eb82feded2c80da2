/*
 * Animates a floating icon window into a message bubble and back by interpolating its
 * WindowManager.LayoutParams and the sizes of the icon ball and the ball's parent view. A show
 * runs an emerge step and then a stretch step. The emerge step grows the window to an
 * mBubbleHeight square while sliding it to a position that depends on the icon's edge. The stretch
 * step widens the window to mBubbleWidth and reports each width to the callback. A hide reverses
 * this: a shrink step reports the narrowing widths, then a step restores the resting sizes and
 * slides back to the position saved when the show began. Every frame writes the shared
 * mLayoutParams and pushes it through the current activity's WindowManager, and mIsAnimatorRunning
 * blocks a new show or hide while a sequence plays.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;

public class ShowHideIconBubbleAnimatorImpl
    implements IShowIconBubbleAnimator {

    private static final String TAG = "ShowIconBubbleAnimatorImpl";

    /**
     * Receives phase notifications and, during stretch or shrink, each intermediate width; every
     * call is null-checked, so it may stay unset.
     */
    private IShowIconBubbleAnimator.OnShowHideBubbleCallback mCallback;
    /**
     * Window params of the floating icon view, mutated in place by every animation frame and then
     * pushed with updateViewLayout.
     */
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * Pixel sizes computed once in the constructor with ViewUtils.dip2px; the Source sizes are the
     * resting sizes that reset restores, and the others are the sizes reached when the bubble is
     * shown.
     */
    private int mBubbleBallSize;
    private int mBubbleBallSourceSize;
    private int mBubbleHeight;
    private int mBubbleMargin;
    private int mBubbleSourceSize;
    private int mBubbleWidth;

    /**
     * True from the start of a show or hide AnimatorSet until its end; showBubbleAndMsg and
     * clearAnimator start nothing while it is set.
     */
    private boolean mIsAnimatorRunning = false;


    /**
     * Window position captured when a show sequence starts and used by rollbackLocation as the
     * hide target; until a show starts it holds (0, 0).
     */
    private Point mBeforeLocation = new Point();


    public ShowHideIconBubbleAnimatorImpl(@NonNull WindowManager.LayoutParams layoutParams) {
        mLayoutParams = layoutParams;
        mBubbleMargin = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 7);
        mBubbleHeight = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 52);
        mBubbleWidth = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 139);
        mBubbleBallSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 26);
        mBubbleBallSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 20);
        mBubbleSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 44);
    }

    /**
     * Rewrites start in place to the window's target top-left for the landscape emerge step. Edge
     * 0 uses the touch strategy's corrected point, clamps x at 0 and adds the margin. Edge 1 puts
     * the bubble's right side mBubbleMargin from the screen's right. Edge 2 pins y to
     * mBubbleMargin. For edges 0 and 1, y is shifted so a bubble mBubbleHeight tall is centred on
     * the icon: a 40 px icon and a 52 px bubble give start.y - 6.
     */
    private void correctLandscapeLocation(int edge, final IconViewInterface icon, Point start, int iconWidth,
                                          int iconHeight, int screenWidth) {
        //横屏状态下
        //左
        switch (edge) {
            case 0:
                //detect can support common move
                if(icon.getIconViewTouchStrategy() != null){
                    icon.getIconViewTouchStrategy().forceCorrectLocation(icon.getIconView(), start);
                    if(start.x < 0) {
                        start.x = 0;
                    }
                    start.x += mBubbleMargin;
                    start.y = (int) (start.y + (iconHeight / 2f - mBubbleHeight / 2f));
                }
                break;
            case 1:
                start.x = screenWidth - mBubbleMargin - mBubbleWidth;
                start.y = (int) (start.y + (iconHeight / 2f - mBubbleHeight / 2f));
                break;
            case 2:
                // Example with screen 1080, bubble 139 and margin 7: x = 1000 gives 1146 > 1080,
                // so x becomes 934. Otherwise x is shifted to centre an mBubbleHeight-wide square
                // on the icon, the shape the emerge step ends in.
                if (start.x + mBubbleWidth + mBubbleMargin > screenWidth) {
                    start.x = screenWidth - mBubbleMargin - mBubbleWidth;
                } else {
                    start.x = (int) (start.x + (iconWidth / 2f - mBubbleHeight / 2f));
                }
                start.y = mBubbleMargin;
                break;
            default:
                break;
        }
    }

    /**
     * Portrait counterpart of correctLandscapeLocation. Edge 0 snaps x to the margin and edge 1
     * only clamps x when the full-width bubble would pass the right side. For both, y is centred
     * as in landscape. Edge 2 takes the touch strategy's point, moves it down by the margin and
     * then clamps or centres x.
     */
    private void correctPortraitLocation(int edge, final IconViewInterface icon, Point start, int iconWidth,
                                         int iconHeight, int screenWidth) {
        //纵向屏幕下
        //左
        switch (edge) {
            case 0:
                start.x = mBubbleMargin;
                start.y = (int) (start.y + (iconHeight / 2f - mBubbleHeight / 2f));
                break;
            case 1:
                if (start.x + mBubbleWidth + mBubbleMargin > screenWidth) {
                    start.x = screenWidth - mBubbleMargin - mBubbleWidth;
                }
                start.y = (int) (start.y + (iconHeight / 2f - mBubbleHeight / 2f));
                break;
            case 2:
                // Without a touch strategy, start keeps the window's current position for edge 2.
                if(icon.getIconViewTouchStrategy() != null){
                    icon.getIconViewTouchStrategy().forceCorrectLocation(icon.getIconView(), start);
                    start.y += mBubbleMargin;
                    if (start.x + mBubbleWidth + mBubbleMargin > screenWidth) {
                        start.x = screenWidth - mBubbleMargin - mBubbleWidth;
                    } else {
                        start.x = (int) (start.x + (iconWidth / 2f - mBubbleHeight / 2f));
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Orientation is read from the current activity each time; a value other than portrait or
     * landscape leaves start untouched, so the window resizes in place.
     */
    private void correctSourceLocation(int edge, final IconViewInterface icon, Point start, int iconWidth,
                                       int iconHeight, int screenWidth) {
        int barOrientation = DeviceUtils.getOrientation(this.getCurrentActivity());
        if (barOrientation == Configuration.ORIENTATION_PORTRAIT) {
            correctPortraitLocation(edge, icon, start, iconWidth, iconHeight, screenWidth);
        } else if (barOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            correctLandscapeLocation(edge, icon, start, iconWidth, iconHeight, screenWidth);
        }
    }

    /**
     * Linear interpolation driven by getAnimatedFraction, not the animator's own values: for
     * example fraction 0.25 from 20 to 26 gives 20 + 1.5 = 21.5, truncated to 21. setLayoutParams
     * is what makes the view pick up the new size.
     */
    private void enlargeIconBallSize(View view, ValueAnimator animation, int fromWidth, int fromHeight, int toWidth,
                                     int toHeight) {
        float widthFraction = animation.getAnimatedFraction() * (toWidth - fromWidth);
        float heightFraction = animation.getAnimatedFraction() * (toHeight - fromHeight);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = (int) (widthFraction + fromWidth);
        layoutParams.height = (int) (heightFraction + fromHeight);
        Logger.d(TAG, "width : " + layoutParams.width + " , height : " + layoutParams.height);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Same interpolation as enlargeIconBallSize, but it only writes the window params; nothing
     * shows until the caller calls updateViewLayout.
     */
    private void enlargeIconViewSize(IconViewInterface icon, ValueAnimator animation, int fromWidth, int fromHeight,
                                     int toWidth, int toHeight, WindowManager.LayoutParams layoutParams) {
        float widthFraction = animation.getAnimatedFraction() * (toWidth - fromWidth);
        float heightFraction = animation.getAnimatedFraction() * (toHeight - fromHeight);
        layoutParams.width = (int) (widthFraction + fromWidth);
        layoutParams.height = (int) (heightFraction + fromHeight);
    }

    private Activity getCurrentActivity() {
        return YSDKSystem.getInstance().getActivity();
    }

    /**
     * The target position is computed once, when the animator is built, so each frame slides
     * toward a fixed point. Each frame grows the window to an mBubbleHeight square, the ball's
     * parent to mBubbleHeight and the ball to mBubbleBallSize, moves the window, then pushes the
     * params.
     */
    private Animator getEmergeAnimator(final IconViewInterface icon, final int edge, final int fromLayoutX,
                                       final int fromLayoutY, final int fromLayoutWidth, final int fromLayoutHeight) {

        Point start = new Point(fromLayoutX, fromLayoutY);
        int screenWidth = ViewUtils.getScreenWindowWidth(this.getCurrentActivity());

        correctSourceLocation(edge, icon, start, fromLayoutWidth, fromLayoutHeight, screenWidth);

        // The float range is never read, because every update uses the fraction; the step runs
        // from 0 to 1 over 400 ms.
        ValueAnimator animator = ValueAnimator
            .ofFloat(fromLayoutWidth, mBubbleHeight);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                enlargeIconViewSize(
                    icon,
                    animation,
                    fromLayoutWidth,
                    fromLayoutHeight,
                    mBubbleHeight,
                    mBubbleHeight,
                    mLayoutParams
                );
                // The ball's parent is resized only when it is a View.
                if (icon.getIconBall().getParent() instanceof View) {
                    enlargeIconBallSize(
                        (View) (icon.getIconBall().getParent()),
                        animation,
                        mBubbleSourceSize,
                        mBubbleSourceSize,
                        mBubbleHeight,
                        mBubbleHeight);
                }
                enlargeIconBallSize(
                    icon.getIconBall(),
                    animation,
                    mBubbleBallSourceSize,
                    mBubbleBallSourceSize,
                    mBubbleBallSize,
                    mBubbleBallSize
                );
                modifyLocation(animation, start.x, start.y,
                    edge, fromLayoutX, fromLayoutY, mLayoutParams);
                // A single updateViewLayout per frame, issued after both size and position are
                // written, so the window never shows a half-updated state.
                getWindowManager()
                    .updateViewLayout(
                        icon.getIconView(),
                        mLayoutParams
                    );
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Stops animations already playing on the icon before this step takes over its
                // size and position.
                icon.clearViewAnimation();
                icon.clearIconLayoutAnimation();
            }
        });
        animator.setDuration(400);
        return animator;
    }

    /**
     * Restoring step of a hide: it shrinks the ball, its parent and the window back to the resting
     * sizes while sliding from the current position to mBeforeLocation.
     */
    private Animator getShrinkAnimator(final IconViewInterface icon) {
        // Captured when the hide sequence is built. The width-shrink step before this one does not
        // move the window, so these are still its position when this step starts.
        final int fromLayoutX = mLayoutParams.x;
        final int fromLayoutY = mLayoutParams.y;

        // As in the emerge step, only the fraction is used, not this integer range.
        ValueAnimator animator = ValueAnimator.ofInt(mBubbleHeight, icon.getLayoutViewWidth());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                enlargeIconBallSize(
                    icon.getIconBall(),
                    animation,
                    mBubbleBallSize,
                    mBubbleBallSize,
                    mBubbleBallSourceSize,
                    mBubbleBallSourceSize
                );
                if (icon.getIconBall().getParent() instanceof View) {
                    enlargeIconBallSize(
                        (View) icon.getIconBall().getParent(),
                        animation,
                        mBubbleHeight,
                        mBubbleHeight,
                        mBubbleSourceSize,
                        mBubbleSourceSize
                    );
                }
                // The window goes from an mBubbleHeight square to an mBubbleSourceSize square.
                enlargeIconViewSize(
                    icon,
                    animation,
                    mBubbleHeight,
                    mBubbleHeight,
                    mBubbleSourceSize,
                    mBubbleSourceSize,
                    mLayoutParams
                );
                rollbackLocation(animation, fromLayoutX, fromLayoutY, mLayoutParams);
                getWindowManager()
                    .updateViewLayout(icon.getIconView(), mLayoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At the start of this step the window is set to the full bubble size and the
                // callback is told that the width shrink has ended; the update frames then shrink
                // the window from there.
                mLayoutParams.width = mBubbleWidth;
                mLayoutParams.height = mBubbleHeight;
                getWindowManager().updateViewLayout(icon.getIconView(), mLayoutParams);
                if (mCallback != null) {
                    mCallback.onBubbleStretchOrShrinkEnd();
                }
            }
        });
        animator.setDuration(400);
        return animator;
    }

    /**
     * Does not resize anything itself. It reports each integer width from fromWidth to toWidth to
     * the callback over 500 ms; for a stretch that is mBubbleHeight rising to mBubbleWidth. For a
     * stretch, the window is first enlarged to the full bubble size, so every reported width fits
     * inside it.
     */
    private ValueAnimator getStretchOrShrinkValueAnimator(final IconViewInterface icon, int fromWidth, int toWidth,
                                                          final boolean isStretch) {
        ValueAnimator animator = ValueAnimator.ofInt(fromWidth, toWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (mCallback != null) {
                    // The cast holds because ofInt animators produce Integer values.
                    mCallback.onBubbleStretchingOrShrinking((Integer) value);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mCallback != null) {
                    mCallback.onBubbleStretchOrShrinkStart();
                }
                if (isStretch) {
                    mLayoutParams.width = mBubbleWidth;
                    mLayoutParams.height = mBubbleHeight;
                    getWindowManager().updateViewLayout(icon.getIconView(), mLayoutParams);
                }
            }
        });
        animator.setDuration(500);
        return animator;
    }

    /**
     * Looked up on every call rather than cached, so it follows whichever activity YSDKSystem
     * currently reports.
     */
    private WindowManager getWindowManager() {
        return this.getCurrentActivity().getWindowManager();
    }

    /**
     * Moves the window linearly from (fromLayoutX, fromLayoutY) to (endX, endY); for example
     * fraction 0.5 from x 100 to 20 gives 100 + 0.5 × (-80) = 60. Edges other than 0 to 2 leave
     * the position unchanged.
     */
    private void modifyLocation(final ValueAnimator animation,
                                int endX,
                                int endY,
                                int edge,
                                int fromLayoutX,
                                int fromLayoutY,
                                WindowManager.LayoutParams layoutParams) {
        switch (edge) {
            case 0:
            case 1:
            case 2:
                float fractionX = animation.getAnimatedFraction() * (endX - fromLayoutX);
                float fractionY = animation.getAnimatedFraction() * (endY - fromLayoutY);
                layoutParams.x = (int) (fractionX + fromLayoutX);
                layoutParams.y = (int) (fractionY + fromLayoutY);
                break;
            default:
                break;
        }
    }

    /**
     * Same interpolation, but aimed at mBeforeLocation, so at fraction 1 the window is back where
     * the last show began.
     */
    private void rollbackLocation(final ValueAnimator animation, int fromLayoutX, int fromLayoutY,
                                  WindowManager.LayoutParams layoutParams) {
        float fractionX = animation.getAnimatedFraction() * (mBeforeLocation.x - fromLayoutX);
        float fractionY = animation.getAnimatedFraction() * (mBeforeLocation.y - fromLayoutY);
        layoutParams.x = (int) (fractionX + fromLayoutX);
        layoutParams.y = (int) (fractionY + fromLayoutY);
    }

    /**
     * The hide plays the 500 ms width shrink and then the 400 ms restore, 900 ms in total. The
     * set's LinearInterpolator is applied to both child animators.
     */
    private void startHideBubbleAnimator(IconViewInterface icon) {
        ValueAnimator valueAnim = getStretchOrShrinkValueAnimator(
            icon, mBubbleWidth, mBubbleHeight, false);
        Animator enlargeAnim = getShrinkAnimator(icon);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playSequentially(valueAnim, enlargeAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag before the completion callback lets that callback start a new
                // show or hide.
                mIsAnimatorRunning = false;
                if (mCallback != null) {
                    mCallback.onBubbleHideCompleted();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimatorRunning = true;
                if (mCallback != null) {
                    mCallback.onBubbleStretchOrShrinkStart();
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Edge and start position are read once here. The emerge step (400 ms) then the stretch step
     * (500 ms) play in that order, and the stretch reports widths from mBubbleHeight up to
     * mBubbleWidth.
     */
    private void startShowBubbleAnimator(IconViewInterface icon) {
        final int edge = icon.getEdge();
        final int fromLayoutX = mLayoutParams.x;
        final int fromLayoutY = mLayoutParams.y;

        Animator enlargeAnim = getEmergeAnimator(
            icon,
            edge,
            fromLayoutX,
            fromLayoutY,
            mLayoutParams.width,
            mLayoutParams.height
        );
        ValueAnimator valueAnim = getStretchOrShrinkValueAnimator(
            icon, mBubbleHeight, mBubbleWidth, true);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimatorRunning = false;
                if (mCallback != null) {
                    mCallback.onBubbleShowCompleted();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // 保存移动整个悬浮窗口的起始位置，用于伸缩后恢复位置
                mBeforeLocation.x = fromLayoutX;
                mBeforeLocation.y = fromLayoutY;

                // Set at the start of the set, so the guards in showBubbleAndMsg and clearAnimator
                // hold for both steps.
                mIsAnimatorRunning = true;
                if (mCallback != null) {
                    mCallback.onBubbleShowStart();
                }
            }
        });
        animatorSet.playSequentially(enlargeAnim, valueAnim);
        animatorSet.start();
    }


    @Override
    public void clearAnimator(IconViewInterface icon) {
        // Skipped while a sequence runs, since both sequences write the same window params; the
        // auto-hide that a finished show schedules hides the bubble later.
        if (mIsAnimatorRunning) {
            return;
        }
        // Starts a hide even if no show has run; in that case rollbackLocation slides toward
        // whatever mBeforeLocation last held, initially (0, 0).
        startHideBubbleAnimator(icon);
    }

    @Override
    public boolean isAnimatorRunning() {
        return mIsAnimatorRunning;
    }

    @Override
    public void reset(IconViewInterface icon) {
        // Puts the ball's parent back to mBubbleSourceSize and the ball to mBubbleBallSourceSize.
        // Only the params objects are changed; this method requests no layout update.
        ViewParent parent = icon.getIconBall().getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup.LayoutParams layoutParams = ((ViewGroup) parent).getLayoutParams();
            layoutParams.width = mBubbleSourceSize;
            layoutParams.height = mBubbleSourceSize;
        }
        ViewGroup.LayoutParams layoutParams = icon.getIconBall().getLayoutParams();
        layoutParams.width = mBubbleBallSourceSize;
        layoutParams.height = mBubbleBallSourceSize;
    }

    @Override
    public void setOnShowHideBubbleCallback(OnShowHideBubbleCallback callback) {
        mCallback = callback;
    }

    @Override
    public void showBubbleAndMsg(IconViewInterface iconViewInterface, String msg) {
        // Returns with no effect while a sequence runs, or when the icon or its view is missing,
        // the view is not VISIBLE, or it has no parent.
        if (mIsAnimatorRunning || iconViewInterface == null || iconViewInterface.getIconView() == null
            || iconViewInterface.getIconView().getVisibility() != View.VISIBLE
            || iconViewInterface.getIconView().getParent() == null) {
            return;
        }
        // Only an IconViewBubbleWrapper receives the message; other icon types still animate,
        // without it.
        if (iconViewInterface instanceof IconViewBubbleWrapper) {
            ((IconViewBubbleWrapper) iconViewInterface).setIconViewMsg(msg);
        }
        startShowBubbleAnimator(iconViewInterface);
    }
}
