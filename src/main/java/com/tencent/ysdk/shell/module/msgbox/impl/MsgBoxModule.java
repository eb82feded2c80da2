/*
 * Decides whether and when each incoming message is shown, and records how often it was. init
 * wires the data source's listener to showMsg and registers a login listener that asks for login
 * messages. showMsg checks the stored record against the end time and the show frequency, then
 * waits the message's delay on the UI looper before show picks the form by show type. The record
 * is written through ObjectStorageHelper only after a successful show, and is deleted once the end
 * time has passed.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

/**
 * The "msgBox" module: asks the login messages at each login and shows every message it gets,
 * as a dialog, an H5 page or a bubble on the floating icon (show_type 0, 1, 2). How often a
 * message was shown and until when it may show are kept across starts.
 */
public class MsgBoxModule extends Module {
    private static final String TAG = "YSDK MSGBOX";
    static final int SHOW_TYPE_DIALOG = 0;
    static final int SHOW_TYPE_H5 = 1;
    static final int SHOW_TYPE_BUBBLE = 2;
    /** Followed by the message id; holds {times shown, end time in seconds}. */
    static final String KEY_SHOW_RECORD = "YSDK_MSG_BOX_SHOW_";

    private MsgBoxDataSource mDataSource;
    private Handler mUiHandler;

    public MsgBoxModule() {
        name = ModuleManager.YSDK_MODULE_NAME_MSGBOX;
    }

    @Override
    public void init() {
        mUiHandler = new Handler(YSDKSystem.getInstance().getLooper(YSDKThreadManager.LOOPER_TYPE_UI));
        mDataSource = new MsgBoxDataSource(new MsgBoxDataSource.OnNewDataListener() {
            @Override
            public void onNewData(MsgItem msgItem) {
                showMsg(msgItem);
            }
        });
        UserApi.setUserInnerLoginListener(new UserInnerLoginListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                // Only a successful login (ret 0, flag 0) of login type 0 or 1 asks for login
                // messages; other notifications are ignored.
                if (ret != null && ret.ret == 0 && ret.flag == 0
                        && (ret.getLoginType() == 0 || ret.getLoginType() == 1)) {
                    mDataSource.requestLoginMsg(ret);
                }
            }
        });
    }

    void showMsg(final MsgItem item) {
        Logger.d(TAG, "new msg " + item);
        final long[] record = readShowRecord(item);
        long nowSec = System.currentTimeMillis() / 1000;
        // An end time of 0 means none. Example: with end 1000 and now 1001 the message has
        // expired, so its stored record is removed and nothing is shown.
        if (record[1] > 0 && nowSec > record[1]) {
            Logger.d(TAG, "msg " + item.getMessageId() + " has ended");
            ObjectStorageHelper.save(KEY_SHOW_RECORD + item.getMessageId(), null);
            return;
        }
        // A frequency of 0 or less means no limit; with frequency 3 and three shows already
        // recorded, the message is skipped.
        if (item.getShowFrequency() > 0 && record[0] >= item.getShowFrequency()) {
            Logger.d(TAG, "msg " + item.getMessageId() + " was shown " + record[0] + " times");
            return;
        }
        // The delay is multiplied by a long, so the millisecond value is computed in long
        // arithmetic. The count is raised and saved only when show reports success, so a message
        // that could not be shown keeps its count.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (show(item)) {
                    record[0]++;
                    ObjectStorageHelper.save(KEY_SHOW_RECORD + item.getMessageId(), record);
                }
            }
        }, item.getShowDelaySec() * 1000L);
    }

    /**
     * {times shown, end time}: the stored record, with the item's end time when it has one.
     */
    private long[] readShowRecord(MsgItem item) {
        Object stored = ObjectStorageHelper.read(KEY_SHOW_RECORD + item.getMessageId());
        // Anything but a two-element long[] (nothing saved, an unreadable file or another type)
        // starts a fresh {0, 0} record.
        long[] record = stored instanceof long[] && ((long[]) stored).length == 2
                ? (long[]) stored : new long[]{0, 0};
        // A positive end time from the item replaces the stored one; otherwise the stored end time
        // is kept.
        if (item.getEndTime() > 0) {
            record[1] = item.getEndTime();
        }
        return record;
    }

    private boolean show(final MsgItem item) {
        Activity activity = YSDKSystem.getInstance().getActivity();
        // H5 needs an activity and an H5 URL, and the bubble needs neither. Every other type,
        // dialog included, takes the dialog path and needs an activity. The return value decides
        // whether the show is counted.
        switch (item.getShowType()) {
            case SHOW_TYPE_H5:
                if (activity == null || TextUtils.isEmpty(item.getH5Url())) {
                    return false;
                }
                IntentRouter.commonJump(activity, item.getH5Url(), YSDKWebBrowserManager.PUSH_MSG_WEBVIEW_TYPE);
                return true;
            case SHOW_TYPE_BUBBLE:
                IconManager.getInstance().showIconBubble(item);
                return true;
            default:
                if (activity == null) {
                    Logger.e(TAG, "no activity to show msg " + item.getMessageId());
                    return false;
                }
                showDialog(activity, item);
                return true;
        }
    }

    private void showDialog(final Activity activity, final MsgItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(item.getTitle())
                .setMessage(item.getText())
                .setNegativeButton(android.R.string.cancel, null);
        // The positive button is added only when there is button text, and it jumps only when a
        // button URL is set; the cancel button just closes the dialog.
        if (!TextUtils.isEmpty(item.getPushButtonText())) {
            builder.setPositiveButton(item.getPushButtonText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!TextUtils.isEmpty(item.getPushButtonUrl())) {
                        IntentRouter.commonJump(activity, item.getPushButtonUrl(), YSDKWebBrowserManager.PUSH_MSG_WEBVIEW_TYPE);
                    }
                }
            });
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal, by either button or by back, also shows the icon bubble when the
                // message action has text.
                if (!TextUtils.isEmpty(item.getMsgAction().getText())) {
                    IconManager.getInstance().showIconBubble(item);
                }
            }
        });
        builder.show();
    }
}
