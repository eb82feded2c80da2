/*
 * Holds one ad's data as plain mutable fields with getters and setters; toString prints all four
 * fields for logs.
 */
package com.tencent.ysdk.shell.module.ad.request;

/**
 * An ad: its picture, the link a click opens, and the time it may show in (epoch ms).
 */
public class ADInfo {
    /**
     * The text fields start as "" and the times as 0, so an ad read before it is filled gives
     * empty URLs and times of 0.
     */
    private String mPicUrl = "";
    private String mAction = "";
    private long mStartTime;
    private long mEndTime;

    public String getPicUrl() {
        return mPicUrl;
    }

    public void setPicUrl(String picUrl) {
        mPicUrl = picUrl;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    @Override
    public String toString() {
        return "ADInfo{picUrl='" + mPicUrl + "', action='" + mAction + "', startTime=" + mStartTime
                + ", endTime=" + mEndTime + "}";
    }
}
