/*
 * Turns raw touch events on the floating icon into down, drag, cancel, click and release
 * callbacks, and works out where the icon should sit. handleTouchEvent records the current raw
 * point (shifted up by the status bar height) and then dispatches on the action. A down opens a
 * tap-timeout click window and a one-second throttle, and main-looper handler messages close both
 * again. A move past a small distance becomes a drag and closes both early. An up reports a click
 * while the window is open, or otherwise the release point plus the nearest edge. Points pass
 * through the notch interceptors only when notch support is on.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.IconViewInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮图标视图的通用触摸处理策略
 */
public class IconViewCommonTouchStrategy implements IconViewTouchStrategy {
    private static final String TAG = "IconViewCommonTouchStrategy";
    private static final int BASE_WHAT = 21;
    // 判断点击事件的阈值时间
    private static final long CLICK_TIME_OUT = ViewConfiguration.getTapTimeout();
    //判断移动距离最小值，小于此距离不做移动
    private static final int MIN_MOVE_DISTANCE = 12;
    //判断悬浮框短时间内被点击多次
    private static final int THROTTLE_CALLBACK = BASE_WHAT << 11;
    /**
     * After an accepted down, further downs are ignored for this many milliseconds unless a drag
     * clears the throttle first.
     */
    private static final long THROTTLE_TIME_OUT = 1000;
    /**
     * 21 << 10 is 21504 and 21 << 11 is 43008, so the two message kinds stay distinct and
     * removeMessages cancels only one of them.
     */
    private static final int CLICK_CALLBACK = BASE_WHAT << 10;
    // 是否支持刘海屏适配
    private static boolean sIsAppNotchSupport;
    private Context mContext;
    private IconViewTouchCallback mCallback;
    /**
     * True from an accepted down until the tap timeout fires or a drag starts; an up seen while it
     * is true counts as a click.
     */
    private boolean mIsClick;
    private boolean mIsThrottle;
    /**
     * Ensures onClick fires at most once per accepted down.
     */
    private boolean mIsClickConsumed;
    /**
     * Consulted in insertion order; the first one that accepts a point wins.
     */
    private List<IconViewInterceptor> mInterceptor = new ArrayList<>();
    //用于记录按下时的位置点
    private float xInView;
    private float yInView;
    //当前位置点
    private float xInScreen;
    private float yInScreen;
    //瞬间按下的位置点
    private float xDownInScreen;
    private float yDownInScreen;

    /**
     * Reused for every move and up; callbacks receive its ints, not the Point itself.
     */
    private Point mLocation = new Point();
    /**
     * Stays an empty Rect until an interceptor accepts a point, then holds that interceptor's
     * rect.
     */
    private Rect mScreenRect = new Rect();

    /**
     * Bound to the main looper; its only job is to clear the click or throttle flag when the
     * matching delayed message arrives.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CLICK_CALLBACK:
                    mIsClick = false;
                    break;
                case THROTTLE_CALLBACK:
                    mIsThrottle = false;
                    break;
                default:
                    break;
            }
        }
    };

    public IconViewCommonTouchStrategy(Context context, IconViewTouchCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void setAppNotchSupport(boolean isNotch) {
        // The field is static, so this switches notch handling for every instance at once.
        sIsAppNotchSupport = isNotch;
    }

    @Override
    public void addInterceptor(IconViewInterceptor interceptor) {
        mInterceptor.add(interceptor);
    }

    @Override
    public void handleTouchEvent(View view, MotionEvent event) {
        xInScreen = event.getRawX();
        yInScreen = event.getRawY() - getStatusBarHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A throttled down leaves the old down point and grab offset in place, so later
                // moves are measured against the previous press.
                if (mIsThrottle) {
                    Logger.d(TAG, "isThrottle");
                } else {
                    handleActionDown(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (needUpdateViewPosition()) {
                    handleActionMove(view);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mCallback != null) {
                    mCallback.onCancel();
                }
                break;
            case MotionEvent.ACTION_UP:
                // An up within the click window is a click and never a release, even when the
                // click was already consumed.
                if (!handleActionClick(view)) {
                    handleActionUp(view);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void correctLocation(View iconView, Point point) {
        correctLocation(iconView, point, false);
    }

    @Override
    public void forceCorrectLocation(View iconView, Point point) {
        correctLocation(iconView, point, true);
    }

    private void correctLocation(View iconView, Point point, boolean isForce) {
        if (sIsAppNotchSupport) {
            for (IconViewInterceptor interceptor : mInterceptor) {
                // The interceptor adjusts the point in place; if none accepts, the point is
                // unchanged and mScreenRect keeps its earlier value.
                if (interceptor.correctLocation(iconView, point, isForce)) {
                    mScreenRect = interceptor.getScreenRect();
                    break;
                }
            }
        } else {
            Logger.d(TAG, "app not support notch");
        }
    }

    @Override
    public Rect getScreenRect() {
        return mScreenRect;
    }

    private boolean handleActionClick(View view) {
        boolean ret = false;
        if (mIsClick) {
            if (!mIsClickConsumed) {
                mIsClickConsumed = true;
                mHandler.removeMessages(CLICK_CALLBACK);
                if (mCallback != null) {
                    mCallback.onClick(view);
                }
            }
            ret = true;
        }
        return ret;
    }

    private void handleActionDown(MotionEvent event) {
        mIsClick = true;
        mIsClickConsumed = false;
        mIsThrottle = true;
        // An up before CLICK_TIME_OUT reports a click, while an up after it reports a release with
        // an edge.
        mHandler.sendEmptyMessageDelayed(CLICK_CALLBACK, CLICK_TIME_OUT);
        mHandler.sendEmptyMessageDelayed(THROTTLE_CALLBACK, THROTTLE_TIME_OUT);
        if (mCallback != null) {
            mCallback.onTouchDown();
        }
        // Offset of the finger inside the view, kept so a dragged icon keeps the same grab point
        // under the finger.
        xInView = event.getX();
        yInView = event.getY();
        xDownInScreen = event.getRawX();
        yDownInScreen = event.getRawY() - getStatusBarHeight();
    }

    private void handleActionMove(View view) {
        // The first real drag closes the click and throttle windows at once, so a drag never
        // reports a click and the next down is not ignored.
        if (mIsClick) {
            mIsClick = false;
            mIsThrottle = false;
            mHandler.removeMessages(CLICK_CALLBACK);
            mHandler.removeMessages(THROTTLE_CALLBACK);
        }
        if (mCallback != null) {
            //说明是拖动
            int x = (int) (xInScreen - xInView);
            int y = (int) (yInScreen - yInView);
            mLocation.x = x;
            mLocation.y = y;
            correctLocation(view, mLocation);
            mCallback.onTouchMove(mLocation.x, mLocation.y);
        }

    }

    private void handleActionUp(View view) {
        // 手指抬起时，xInScreen基本上作为边界判定的基准
        int edge = judgeEdge();
        Logger.d(TAG, "edge : " + edge);
        if (mCallback != null) {
            // Unlike a move, the reported point is the finger position itself, not the view's
            // top-left.
            mLocation.x = (int) xInScreen;
            mLocation.y = (int) yInScreen;
            correctLocation(view, mLocation);
            Logger.d(TAG, "x : " + mLocation.x + " , y : " + mLocation.y);
            mCallback.onTouchUp(mLocation.x, mLocation.y, edge);
        }
    }

    private int judgeEdge() {
        int screenWidth = ViewUtils.getScreenWidth(mContext);
        int screenHeight = ViewUtils.getScreenHeight(mContext);
        //0左边，1右边，2上边，3下边
        int edge;
        // The side is chosen from the view's left edge but the distances use the finger point,
        // e.g. width 1080, height 1920, finger (920, 300), xInView 20: 900 > 540 is the right
        // side, 300 <= 1620 is the upper half, 160 > 300 is false, so edge 1 (right).
        if ((xInScreen - xInView) > screenWidth / 2.0f) {
            //右侧
            if (yInScreen <= (screenHeight - yInScreen)) {
                //靠近上侧或居中
                if (screenWidth - xInScreen > yInScreen) {
                    //上边
                    edge = 2;
                } else {
                    //右边
                    edge = 1;
                }
            } else {
                //靠近下侧
                if (screenWidth - xInScreen > screenHeight - yInScreen) {
                    //下边
                    edge = 3;
                } else {
                    //右边
                    edge = 1;
                }
            }
        } else {
            //左侧
            if (yInScreen <= (screenHeight - yInScreen)) {
                //靠近上侧或居中
                if (xInScreen > yInScreen) {
                    //上边
                    edge = 2;
                } else {
                    //左边
                    edge = 0;
                }
            } else {
                //靠近下侧
                if (xInScreen > screenHeight - yInScreen) {
                    //下边
                    edge = 3;
                } else {
                    //左边
                    edge = 0;
                }
            }
        }
        return edge;
    }

    private int getStatusBarHeight() {
        // Measured against the SDK's current activity on every call, not cached.
        return ViewUtils.getStatusBarHeight(YSDKSystem.getInstance().getActivity());
    }

    // 判断当前点和按下的点是否超过了MIN_MOVE_DISTANCE这个值，为避免手抖判定的
    private boolean needUpdateViewPosition() {
        // Either axis alone is enough, e.g. dx 13 with dy 0 counts as a drag, while dx 12 with dy
        // 12 does not.
        return (Math.abs(xInScreen - xDownInScreen) > MIN_MOVE_DISTANCE) || (Math.abs(yInScreen - yDownInScreen) > MIN_MOVE_DISTANCE);
    }
}
