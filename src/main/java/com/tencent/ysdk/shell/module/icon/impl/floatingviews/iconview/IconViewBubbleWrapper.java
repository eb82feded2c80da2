/*
 * Wraps another icon view in a FrameLayout and adds a message bubble: a single-line TextView
 * placed beside the icon over a rounded background drawn in onDraw. Most interface calls pass
 * through to the wrapped icon. An IShowIconBubbleAnimator drives the bubble's size and timing and
 * calls back here, moving mCurrentMode among 0 (hidden), 1 (shown), 2 (stretching or shrinking)
 * and 3 (set when a show starts or a stretch ends). setShowIconBubbleAnimator must be called
 * before showBubble or hideBubble do anything. A shown bubble hides itself 2 s after it finishes
 * showing, and any touch cancels that timer.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class IconViewBubbleWrapper extends FrameLayout implements
        IShowIconBubbleAnimator.OnShowHideBubbleCallback,
        IconViewInterface {

    private static final String TAG = "IconViewBubbleWrapper";

    /**
     * 消息内容
     */
    private final TextView mTvIconViewMsg;

    /**
     * Handler消息配置
     */
    private static final int HIDE_BUBBLE_TASK = 0x3000;

    /**
     * 背景
     */
    private RectF mBackgroundRectF = new RectF();
    /**
     * mBackgroundPaint fills the rounded rectangle, and mRectPaint draws a thin blurred outline
     * over the same shape.
     */
    private Paint mBackgroundPaint;
    private Paint mRectPaint;
    /**
     * Inset, in pixels, between this view's edges and the background rectangle on all four sides.
     */
    private int mBubbleBallPaddingPx;

    /**
     * 当前状态
     */
    private int mCurrentMode = 0;

    /**
     * UI
     */
    private IconViewInterface mIconView;
    /**
     * During mode 2 this holds the width last reported by the animator; in every other mode onDraw
     * overwrites it with the layout width.
     */
    private int mCurrentBubbleWidth;
    /**
     * 44 dp, converted using the application context, reported as both width and height no matter
     * how wide the bubble currently is.
     */
    private int mBubbleSourceSize;

    /**
     * animator
     */
    private IShowIconBubbleAnimator mShowIconBubbleAnimator;

    /**
     * Kept after the bubble hides; the close report relies on it and skips reporting while it is
     * null.
     */
    private MsgItem mMsgItem;

    /**
     * Handler
     */
    @SuppressLint("HandlerLeak")
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            // super.dispatchMessage runs first, so any posted callback or handleMessage logic runs
            // before the hide check.
            super.dispatchMessage(msg);
            switch (msg.what) {
                // 定时关闭Bubble消息
                case HIDE_BUBBLE_TASK:
                    hideBubble();
                    break;
                default:
                    break;
            }
        }
    };

    public IconViewBubbleWrapper(Context context, IconViewInterface iconViewInterface) {
        super(context);
        // FrameLayout skips onDraw by default; without this the rounded background would never be
        // painted.
        setWillNotDraw(false);
        // 添加图标View
        this.mIconView = iconViewInterface;

        // 添加图标
        addView(mIconView.getIconView());

        // These params are non-null because addView assigned default ones to the child.
        ViewGroup.LayoutParams layoutParams = mIconView.getIconView().getLayoutParams();

        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        // 添加消息TextView
        mTvIconViewMsg = new TextView(context);
        mTvIconViewMsg.setSingleLine();
        mTvIconViewMsg.setEllipsize(TextUtils.TruncateAt.END);
        mTvIconViewMsg.setTextColor(IconViewConstants.ICON_VIEW_MSG_TEXT_COLOR);
        mTvIconViewMsg.setTextSize(14);
        addView(mTvIconViewMsg);

        // The text sits 42 dp from the left edge, 15 dp from the top and 8 dp from the right of
        // this layout.
        int marginLeft = ViewUtils.dip2px(context, 42);
        int marginTop = ViewUtils.dip2px(context, 15);
        int marginRight = ViewUtils.dip2px(context, 8);
        mBubbleBallPaddingPx = ViewUtils.dip2px(context, 5);
        mBubbleSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 44);

        ViewGroup.LayoutParams layoutParamsTv = mTvIconViewMsg.getLayoutParams();

        // A child added to a FrameLayout gets FrameLayout.LayoutParams, which are margin params,
        // so the margins are applied.
        if (layoutParamsTv instanceof MarginLayoutParams) {
            ((MarginLayoutParams) layoutParamsTv).leftMargin = marginLeft;
            ((MarginLayoutParams) layoutParamsTv).topMargin = marginTop;
            ((MarginLayoutParams) layoutParamsTv).rightMargin = marginRight;
        }

        mTvIconViewMsg.setLayoutParams(layoutParamsTv);

        // 初始化画笔
        mBackgroundPaint = new Paint();
        mRectPaint = new Paint();
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(IconViewConstants.BACKGROUND_RECT_COLOR);

        mBackgroundPaint.setColor(IconViewConstants.BACKGROUND_COLOR);

        int blurValue = ViewUtils.dip2px(context, 3);
        // The SOLID blur keeps the stroke itself and adds a 3 dp soft halo around the outline.
        mRectPaint.setMaskFilter(new BlurMaskFilter(blurValue, BlurMaskFilter.Blur.SOLID));
        mRectPaint.setStrokeWidth(0.5f);
        mRectPaint.setColor(IconViewConstants.BACKGROUND_COLOR);
    }

    /**
     * Reports nothing unless a message has been shown; otherwise it sends app name, package,
     * version, channel, SDK version and message type, tagged with the logged-in platform and open
     * id.
     */
    private void reportBubbleCloseEvent() {
        if (mMsgItem != null) {
            Map<String, String> params = new HashMap<>();
            params.put("app_name",
                    PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()));
            params.put("media_type", YSDKSystem.getInstance().getAppPkgName());
            params.put("media_version",
                    PackageUtils.getAppVersionName(YSDKSystem.getInstance().getApplicationContext()));
            params.put("media_channel", YSDKSystem.getInstance().getChannelId());
            params.put("log_version", YSDKSystem.getInstance().getVersion());
            params.put("bubbleType", Integer.toString(mMsgItem.getMessageType()));
            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            StatHelper.reportApiEventWithDeviceInfo("YSDK_Bubble_Click_For_Close", 0,
                    "bubble show",
                    loginRet.platform, loginRet.open_id, params, System.currentTimeMillis(), true);
        }
    }

    @Override
    public void clearIconLayoutAnimation() {
        mIconView.clearIconLayoutAnimation();
    }

    @Override
    public void clearViewAnimation() {
        mIconView.clearViewAnimation();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // bubble动画执行过程中，消息失效
        if (mShowIconBubbleAnimator != null && mShowIconBubbleAnimator.isAnimatorRunning()) {
            // Touches are refused while the bubble animates, so a tap cannot interrupt a show or
            // resize halfway through.
            return false;
        }

        // 如果当前有响应，就不要隐藏泡沫
        boolean handled = super.dispatchTouchEvent(ev);

        // 移除隐藏消息
        mUiHandler.removeMessages(HIDE_BUBBLE_TASK);

        // Handled means a child, normally the wrapped icon, consumed the event. A release on the
        // icon while the bubble is not hidden resets the animator, and a release no child consumed
        // hides the bubble and reports the close.
        if (handled) {
            if (mCurrentMode != 0
                    && ev.getAction() == MotionEvent.ACTION_UP) {
                // 点击后，直接切换页面
                mShowIconBubbleAnimator.reset(this);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // 如果是泡泡, 在收起时候，添加消息上报
            hideBubble();
            reportBubbleCloseEvent();
        }

        // Always claims the event so that this view keeps receiving the gesture even when no child
        // consumed the down.
        return true;
    }

    @Override
    public int getCurrentIconViewMode() {
        return mCurrentMode;
    }

    @Override
    public int getEdge() {
        return mIconView.getEdge();
    }

    @Override
    public View getIconBall() {
        return mIconView.getIconBall();
    }

    @Override
    public View getIconView() {
        return this;
    }

    @Override
    public IconViewTouchStrategy getIconViewTouchStrategy() {
        return mIconView.getIconViewTouchStrategy();
    }

    @Override
    public int getLayoutViewHeight() {
        // Returns the fixed square source size rather than the measured bubble size, so callers
        // position the icon as if no bubble were present.
        return mBubbleSourceSize;
    }

    @Override
    public int getLayoutViewWidth() {
        return mBubbleSourceSize;
    }

    /**
     * 隐藏消息Bubble
     */
    public void hideBubble() {
        // With no animator set, the call does nothing and the bubble stays as it is.
        if (mShowIconBubbleAnimator != null) {
            mShowIconBubbleAnimator.clearAnimator(this);
        }
    }

    @Override
    public void onBubbleHideCompleted() {
        // Clearing the text here means the next showBubble must supply new text.
        mCurrentMode = 0;
        // 隐藏后，清空TextView
        mTvIconViewMsg.setText("");
    }

    @Override
    public void onBubbleShowCompleted() {

        // Mode 1 lets a later release on the icon reset the animator.
        mCurrentMode = 1;
        // Each completion restores the text width and starts the 2 s auto-hide again, so a hide
        // still pending from an earlier bubble does not cut the new one short.
        ViewGroup.LayoutParams layoutParams = mTvIconViewMsg.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        mTvIconViewMsg.setLayoutParams(layoutParams);

        mUiHandler.removeMessages(HIDE_BUBBLE_TASK);
        mUiHandler.sendEmptyMessageDelayed(HIDE_BUBBLE_TASK, 2000);

    }

    @Override
    public void onBubbleShowStart() {
        // Collapsing the text to zero width keeps it from showing outside the background while it
        // grows; onBubbleShowCompleted restores wrap_content.
        mCurrentMode = 3;
        ViewGroup.LayoutParams layoutParams = mTvIconViewMsg.getLayoutParams();
        layoutParams.width = 0;
        mTvIconViewMsg.setLayoutParams(layoutParams);
    }

    @Override
    public void onBubbleStretchOrShrinkEnd() {
        mCurrentMode = 3;
    }

    /**
     * @see IShowIconBubbleAnimator.OnShowHideBubbleCallback
     */
    @Override
    public void onBubbleStretchOrShrinkStart() {
        // Only mode 2 makes onDraw use mCurrentBubbleWidth, so the background follows the values
        // passed to onBubbleStretchingOrShrinking.
        mCurrentMode = 2;
        ViewGroup.LayoutParams layoutParams = mTvIconViewMsg.getLayoutParams();
        layoutParams.width = 0;
        mTvIconViewMsg.setLayoutParams(layoutParams);
    }

    @Override
    public void onBubbleStretchingOrShrinking(int value) {
        this.mCurrentBubbleWidth = value;
        // invalidate queues an onDraw, which redraws the background at the new width.
        invalidate();
    }

    @Override
    public void onDestroy() {
        mIconView.onDestroy();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getLayoutParams().height;
        int width;

        // Example: in mode 2 with animated width 180 the background is 180 wide; in any other mode
        // it takes the layout width and stores it as the current width.
        switch (mCurrentMode) {
            // 伸缩过程中使用动画给出的宽度
            case 2:
                width = mCurrentBubbleWidth;
                break;
            default:
                //最大实际高宽，是整体高宽，不是TextView的高宽
                width = getLayoutParams().width;
                mCurrentBubbleWidth = width;
                break;
        }

        // 绘制背景框
        mBackgroundRectF.left = mBubbleBallPaddingPx;
        mBackgroundRectF.top = mBubbleBallPaddingPx;
        mBackgroundRectF.right = width - mBubbleBallPaddingPx;
        mBackgroundRectF.bottom = height - mBubbleBallPaddingPx;

        float radius = (float) Math.ceil(height / 2.0f);
        // Fill first, then the blurred outline on the same rect, so the outline stays on top.
        canvas.drawRoundRect(mBackgroundRectF, radius, radius, mBackgroundPaint);
        canvas.drawRoundRect(mBackgroundRectF, radius, radius, mRectPaint);
    }

    @Override
    public void setEdge(int edge) {
        mIconView.setEdge(edge);
    }

    @Override
    public void setHideIconViewAnimator(IHideIconViewAnimator hideIconViewAnimator) {
        mIconView.setHideIconViewAnimator(hideIconViewAnimator);
    }

    /**
     * 更新消息内容
     *
     * @param msg 消息
     */
    public void setIconViewMsg(String msg) {
        // Only changes the text; showing the bubble goes through showBubble.
        mTvIconViewMsg.setText(msg);
    }

    /**
     * 设置Animator
     *
     * @param animator IShowIconBubbleAnimator
     */
    public void setShowIconBubbleAnimator(@NonNull IShowIconBubbleAnimator animator) {
        this.mShowIconBubbleAnimator = animator;
        // Registering this as the callback is what drives the mode changes and the auto-hide
        // timer.
        mShowIconBubbleAnimator.setOnShowHideBubbleCallback(this);
    }

    /**
     * 展示消息Bubble
     *
     * @param msgItem ...
     */
    public void showBubble(MsgItem msgItem) {
        // The item is stored even when no animator is set; with an animator set, it must be
        // non-null and have a message action, because its text is read next.
        this.mMsgItem = msgItem;
        if (mShowIconBubbleAnimator != null) {
            // Setting mode 1 before the animation starts; the animator's callbacks then replace it
            // as the show progresses.
            mCurrentMode = 1;
            mShowIconBubbleAnimator.showBubbleAndMsg(this, msgItem.getMsgAction().getText());
        }
    }

    @Override
    public void startHideIcon(boolean isDelay, IconViewInterface view) {
        // The caller's target view is passed through unchanged, so the hide message carries
        // whatever view the caller named.
        mIconView.startHideIcon(isDelay, view);
    }

    @Override
    public void startShadowIcon() {
        mIconView.startShadowIcon();
    }

    @Override
    public void updateIconImage(Bitmap bitmap) {
        mIconView.updateIconImage(bitmap);
    }

    @Override
    public void updateViewContent(boolean isShow) {
        mIconView.updateViewContent(isShow);
    }
}
