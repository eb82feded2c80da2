/*
 * Shows a draggable floating icon, forwards its touches to a pluggable touch strategy, and times
 * the icon's dimming and hiding through a Handler on the UI looper that YSDKSystem provides. A
 * press starts an endless rotation of the ball image and cancels any pending dim or hide message.
 * A release or cancel stops the rotation and queues a dim message. A hide message carries its
 * target view, and the current edge goes to the optional hide animator. The same edge value, set
 * through setEdge, also picks which red dot is shown.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * 拖动图标View
 */

@SuppressLint("ViewConstructor")
public class IconView extends LinearLayout implements IconViewInterface {

    private static final String TAG = "YSDK_ICON_VIEW";

    // UI ID
    private static final String UI_LAYOUT_ICON_VIEW = "com_tencent_ysdk_icon_icon_view";
    private static final String UI_ID_ICON = "com_tencent_ysdk_icon_icon";
    private static final String UI_ID_ICON_VIEW = "com_tencent_ysdk_icon_icon_layout";
    private static final String UI_ID_RED_RIGHT = "com_tencent_ysdk_icon_icon_redr";
    private static final String UI_ID_RED_LEFT = "com_tencent_ysdk_icon_icon_redl";
    private static final String UI_ID_RED_UP = "com_tencent_ysdk_icon_icon_redu";
    private static final String UI_ID_RED_DOWN = "com_tencent_ysdk_icon_icon_redd";

    // 边
    private int mEdge = 0;

    // UI
    private ImageView mBallView;
    private ImageView mRedViewL;
    private ImageView mRedViewR;
    private ImageView mRedViewU;
    private ImageView mRedViewD;
    private View mLayout;
    /**
     * Copied once from the inner layout's params in the constructor and never refreshed; if the
     * layout declares match_parent or wrap_content, this holds that negative constant rather than
     * a pixel size.
     */
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Last bitmap applied to the ball; updateIconImage compares new bitmaps against it by
     * reference.
     */
    private Bitmap mIconCache;
    /**
     * Built once and reused on every press, so repeated presses share one animation instance.
     */
    private Animation mIconMovingAnim;
    private static final long TIME_ICON_MOVE = 800L;

    // 图标变暗/隐藏的消息与延时
    private static final long TIME_SHOW_HIDE_ICON = 300L;
    /**
     * The dim and hide messages are told apart only by their what values (1 and -1), so one kind
     * can be removed without touching the other.
     */
    private static final int MSG_ICON_CHANGE_ICON_WINDOW_SHADOW = 1;
    /**
     * A zero delay still queues the dim message, so it runs after the current touch event returns
     * rather than inside it.
     */
    private static final int TIME_DELAY_SHADOW_ICON = 0;
    private static final int MSG_ICON_CHANGE_ICON_WINDOW_HIDE = -1;
    private static final long TIME_DELAY_HIDE_ICON = 300L;

    /**
     * 可定制View触摸策略
     */
    private IconViewTouchStrategy mTouchStrategy;

    /**
     * 隐藏图标接口回调
     */
    @Nullable
    private IHideIconViewAnimator mHideIconViewAnimator;

    /**
     * Handler
     */
    private Handler mUiHandler = new Handler(YSDKSystem.getInstance().getLooper(YSDKThreadManager.LOOPER_TYPE_UI)) {
        // A hide message whose obj is not an IconViewInterface, including null, is dropped without
        // hiding anything.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ICON_CHANGE_ICON_WINDOW_SHADOW: {
                    shadowIcon();
                    break;
                }
                case MSG_ICON_CHANGE_ICON_WINDOW_HIDE: {
                    Object object = msg.obj;
                    if (object instanceof IconViewInterface) {
                        hideIcon((IconViewInterface) object);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * ThreadManager
     */
    private YSDKThreadManager mThreadManager = YSDKThreadManager.getInstance();

    /**
     * @param context        上下文
     * @param touchStrategy 触摸策略
     */
    public IconView(Context context, IconViewTouchStrategy touchStrategy) {
        super(context);
        mTouchStrategy = touchStrategy;
        // Inflating with this as the root attaches the layout's children to this view; that is
        // what lets the findViewById calls below resolve.
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_ICON_VIEW), this);
        mLayout = findViewById(Res.id(UI_ID_ICON_VIEW));
        mBallView = findViewById(Res.id(UI_ID_ICON));
        mRedViewL = findViewById(Res.id(UI_ID_RED_LEFT));
        mRedViewR = findViewById(Res.id(UI_ID_RED_RIGHT));
        mRedViewU = findViewById(Res.id(UI_ID_RED_UP));
        mRedViewD = findViewById(Res.id(UI_ID_RED_DOWN));
        mViewWidth = mLayout.getLayoutParams().width;
        mViewHeight = mLayout.getLayoutParams().height;

        // 初始化动画
        initIconMovingAnim();
    }

    /**
     * 隐藏图标View
     *
     * @param iconViewInterface ...
     */
    private void hideIcon(IconViewInterface iconViewInterface) {
        // Resets the view's alpha property to fully opaque before the hide animation starts; the
        // dim effect from shadowIcon is an animation with fillAfter, not this property.
        mBallView.setAlpha(1.0f);
        Logger.d(TAG, "hideIcon edge : " + mEdge);

        // With no animator set, hiding only resets the alpha and the icon stays where it is.
        if (mHideIconViewAnimator != null) {
            mHideIconViewAnimator.startValueAnimatorByEdge(mEdge, iconViewInterface);
        }

    }

    /**
     * 初始化Icon转动动画
     */
    private void initIconMovingAnim() {
        if (null == mIconMovingAnim) {
            // Goes from 359 to 0 degrees, a counter-clockwise spin around the ball's own centre:
            // one turn every 800 ms, repeating until clearViewAnimation removes it.
            mIconMovingAnim = new RotateAnimation(359, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);//绕自身中心旋转
            mIconMovingAnim.setInterpolator(new LinearInterpolator());
            mIconMovingAnim.setDuration(TIME_ICON_MOVE);
            mIconMovingAnim.setRepeatCount(Animation.INFINITE);
        }
    }

    /**
     * 图标变暗Ui动画
     */
    private void shadowIcon() {
        // Fades from opaque to half opacity over 300 ms, and fillAfter holds the half-dimmed look
        // after the animation ends until another animation replaces it or it is cleared.
        final Animation alpha = new AlphaAnimation(1, 0.5f);
        alpha.setDuration(TIME_SHOW_HIDE_ICON);
        alpha.setFillAfter(true);
        mBallView.startAnimation(alpha);
    }

    private void updateIconOnUIThread() {
        try {
            // On the main thread the bitmap is set at once; from any other thread it is posted,
            // and the posted task reads mIconCache when it runs, so a newer bitmap stored before
            // then is the one shown.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mBallView.setImageBitmap(mIconCache);
            } else {

                mThreadManager.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mBallView.setImageBitmap(mIconCache);
                    }
                });
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * 更新红点
     */
    private void updateRedPoint() {
        // Exactly one dot ends up visible: edge 2 shows the down dot, 3 the up dot, 0 the right
        // dot, and any other value the left dot.
        if (mEdge == 2 || mEdge == 3) {
            mRedViewR.setVisibility(View.INVISIBLE);
            mRedViewL.setVisibility(View.INVISIBLE);
            if (mEdge == 2) {
                mRedViewU.setVisibility(View.INVISIBLE);
                mRedViewD.setVisibility(View.VISIBLE);
            } else {
                mRedViewD.setVisibility(View.INVISIBLE);
                mRedViewU.setVisibility(View.VISIBLE);
            }
        } else {
            mRedViewU.setVisibility(View.INVISIBLE);

            if (mEdge == 0) {
                mRedViewL.setVisibility(View.INVISIBLE);
                mRedViewD.setVisibility(View.INVISIBLE);
                mRedViewR.setVisibility(View.VISIBLE);
            } else {
                mRedViewR.setVisibility(View.INVISIBLE);
                mRedViewD.setVisibility(View.INVISIBLE);
                mRedViewL.setVisibility(View.VISIBLE);
            }
        }
    }

    // ################################## override method start ########################################

    /**
     * 清除Layout动画
     */
    @Override
    public void clearIconLayoutAnimation() {
        // Clears only an animation that exists and has already started; one that is set but still
        // waiting to start is left in place.
        if (mLayout.getAnimation() != null && mLayout.getAnimation().hasStarted()) {
            mLayout.clearAnimation();
        }
    }

    /**
     * 清除View动画
     */
    @Override
    public void clearViewAnimation() {
        mBallView.clearAnimation();
    }

    /**
     * @param ev ...
     * @return ...
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // 如果Icon淡出(隐藏)动画未结束，就不处理,以防错误响应
        if (mHideIconViewAnimator != null && mHideIconViewAnimator.isAnimatorRunning()) {
            // While the hide animation runs, returning false declines the event; a declined
            // ACTION_DOWN means this view gets none of the rest of that gesture.
            return false;
        }

        // With no strategy, every event is consumed with no animation or timer change.
        if (mTouchStrategy != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 清除动画
                    this.clearIconLayoutAnimation();
                    mBallView.startAnimation(mIconMovingAnim);
                    // A press during the dim or hide delay cancels the queued message, so the icon
                    // does not dim or hide while it is held.
                    mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_SHADOW);
                    mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_HIDE);
                    mBallView.setAlpha(1.0f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 清除动画
                    this.clearViewAnimation();
                    // 重新开始计时UI变暗
                    startShadowIcon();
                    break;
                default:
                    break;

            }

            // The strategy receives the inner layout rather than this view, and it gets every
            // action, including moves.
            mTouchStrategy.handleTouchEvent(mLayout, ev);
            return true;
        }

        return true;
    }

    @Override
    public int getCurrentIconViewMode() {
        // The plain icon always reports mode 0; the bubble wrapper reports its own mode values
        // instead.
        return 0;
    }

    @Override
    public int getEdge() {
        return mEdge;
    }

    @Override
    public View getIconBall() {
        return mBallView;
    }

    @Override
    public View getIconView() {
        return this;
    }

    @Override
    public IconViewTouchStrategy getIconViewTouchStrategy() {
        return mTouchStrategy;
    }

    /**
     * @return view高
     */
    @Override
    public int getLayoutViewHeight() {
        return mViewHeight;
    }

    /**
     * @return view宽
     */
    @Override
    public int getLayoutViewWidth() {
        return mViewWidth;
    }

    @Override
    public void onDestroy() {
        // Removes pending messages so neither the dim nor the hide runs after teardown; running
        // animations are left alone.
        mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_SHADOW);
        mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_HIDE);
    }

    @Override
    public void setEdge(int edge) {
        this.mEdge = edge;
    }

    @Override
    public void setHideIconViewAnimator(IHideIconViewAnimator hideIconViewAnimator) {
        mHideIconViewAnimator = hideIconViewAnimator;
    }

    @Override
    public void startHideIcon(boolean isDelay, IconViewInterface view) {
        // A hide request just before a press is cancelled by the press's removeMessages, because
        // both use the same what value.
        Message message = Message.obtain();
        message.what = MSG_ICON_CHANGE_ICON_WINDOW_HIDE;
        message.obj = view;

        // 需要延时则倒计时后隐藏，否则立刻隐藏
        if (isDelay) {
            // A delayed hide fires 300 ms later unless a press or onDestroy removes it first.
            mUiHandler.sendMessageDelayed(message, TIME_DELAY_HIDE_ICON);
        } else {
            mUiHandler.sendMessage(message);
        }
    }

    @Override
    public void startShadowIcon() {
        mUiHandler.sendEmptyMessageDelayed(MSG_ICON_CHANGE_ICON_WINDOW_SHADOW, TIME_DELAY_SHADOW_ICON);
    }

    /**
     * 更新Icon图片
     *
     * @param bitmap 位图...
     */
    @Override
    public void updateIconImage(Bitmap bitmap) {
        // A null bitmap is logged and ignored, so the previous image stays on screen.
        if (bitmap == null) {
            Logger.e(TAG, "Icon bitmap is Empty can`t update");
            return;
        }

        // 如果当前的和新的图标不一致，需要刷新
        if (mIconCache == null || (mIconCache != null && mIconCache != bitmap)) {
            mIconCache = bitmap;

        } else {
            return;
        }

        updateIconOnUIThread();
    }

    /**
     * 是否展示红点
     *
     * @param isShow ...
     */
    @Override
    public void updateViewContent(boolean isShow) {
        // False hides all four dots; true shows only the one that matches the current edge.
        if (isShow) {
            updateRedPoint();
        } else {
            mRedViewR.setVisibility(View.INVISIBLE);
            mRedViewL.setVisibility(View.INVISIBLE);
            mRedViewU.setVisibility(View.INVISIBLE);
            mRedViewD.setVisibility(View.INVISIBLE);
        }
    }
}
