/*
 * Holds one message-box message as plain fields that a parser fills through the setters and a
 * display reads through the getters; nothing is checked or derived, and each setter stores its
 * argument as given. The nested MsgAction carries the type and text of the step after the message
 * closes. toString on both gives a one-line dump for logs.
 */
package com.tencent.ysdk.module.msgbox;

/**
 * One message from the message box server: what to show (title, text, picture, H5 page, button),
 * how (show type), when (delay, frequency, end time) and the action after it closes.
 */
public class MsgItem {
    /**
     * The string fields start as empty strings, so a getter returns "" rather than null until its
     * setter is called; the setters keep a null they are given.
     */
    private String mBgPicUrl = "";
    private String mH5Url = "";
    private String mMessageId = "";
    private int mMessageType;
    private String mPushButtonText = "";
    private String mPushButtonUrl = "";
    private int mShowDelaySec;
    private long mShowAfterSec;
    private int mShowFrequency;
    private long mEndTime;
    private int mShowType;
    private String mText = "";
    private String mTitle = "";
    private String mBussinessId = "";
    private long mDuration;
    /**
     * Starts as an empty action, so getMsgAction returns an object even for a message whose data
     * had no action, until setMsgAction replaces it.
     */
    private MsgAction mMsgAction = new MsgAction();

    /**
     * What follows the message's close; its text is what the floating icon's bubble shows.
     */
    public static class MsgAction {
        private int mActionType;
        /**
         * Starts as "" and setText turns null into "", so getText never returns null.
         */
        private String mText = "";

        public void setActionType(int actionType) {
            mActionType = actionType;
        }

        public void setText(String text) {
            mText = text == null ? "" : text;
        }

        public String getText() {
            return mText;
        }

        @Override
        public String toString() {
            return "MsgAction{type=" + mActionType + ", text=" + mText + "}";
        }
    }

    public void setBgPicUrl(String bgPicUrl) {
        mBgPicUrl = bgPicUrl;
    }

    public String getH5Url() {
        return mH5Url;
    }

    public void setH5Url(String h5Url) {
        mH5Url = h5Url;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    public int getMessageType() {
        return mMessageType;
    }

    public void setMessageType(int messageType) {
        mMessageType = messageType;
    }

    public String getPushButtonText() {
        return mPushButtonText;
    }

    public void setPushButtonText(String pushButtonText) {
        mPushButtonText = pushButtonText;
    }

    public String getPushButtonUrl() {
        return mPushButtonUrl;
    }

    public void setPushButtonUrl(String pushButtonUrl) {
        mPushButtonUrl = pushButtonUrl;
    }

    public int getShowDelaySec() {
        return mShowDelaySec;
    }

    public void setShowDelaySec(int showDelaySec) {
        mShowDelaySec = showDelaySec;
    }

    public void setShowAfterSec(long showAfterSec) {
        mShowAfterSec = showAfterSec;
    }

    public int getShowFrequency() {
        return mShowFrequency;
    }

    public void setShowFrequency(int showFrequency) {
        mShowFrequency = showFrequency;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public int getShowType() {
        return mShowType;
    }

    public void setShowType(int showType) {
        mShowType = showType;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setBussinessId(String bussinessId) {
        mBussinessId = bussinessId;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public MsgAction getMsgAction() {
        return mMsgAction;
    }

    /**
     * Keeps the passed object itself, so later changes to that MsgAction show through this item;
     * passing null makes getMsgAction return null and toString print action=null.
     */
    public void setMsgAction(MsgAction msgAction) {
        mMsgAction = msgAction;
    }

    @Override
    public String toString() {
        // Joins every field, including those with no getter, into one log line; the button is
        // shown as text|url, so a button text Open with an empty URL prints button=Open|.
        return "MsgItem{id=" + mMessageId + ", type=" + mMessageType + ", showType=" + mShowType
                + ", title=" + mTitle + ", text=" + mText + ", h5Url=" + mH5Url + ", bgPicUrl=" + mBgPicUrl
                + ", button=" + mPushButtonText + "|" + mPushButtonUrl + ", delay=" + mShowDelaySec
                + ", after=" + mShowAfterSec + ", frequency=" + mShowFrequency + ", endTime=" + mEndTime
                + ", business=" + mBussinessId + ", duration=" + mDuration + ", action=" + mMsgAction + "}";
    }
}
