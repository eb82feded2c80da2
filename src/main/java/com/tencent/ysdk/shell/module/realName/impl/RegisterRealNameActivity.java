/*
 * Runs a form screen that collects a name, a document type picked from a list and a document
 * number, checks each field, and submits them through RealNameApi.registerRealName with a
 * UiListener whose callback opens a result dialog. The outcome is reported back through
 * RealNameApi.notifyRegisterRealName, as either success or user cancellation, from the back
 * button, the back key or the result dialog's buttons. mHasSuccRegisterRealName is the shared
 * state that decides which of the two reports is sent. Dialogs are built on first use, reused by
 * hide and show, and dismissed in onDestroy. initView must run first, because the watchers, checks
 * and dialog code read the views it looks up.
 */
package com.tencent.ysdk.shell.module.realName.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.realName.RealNameApi;
import com.tencent.ysdk.shell.module.realName.RealNameInnerListener;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameRequestPara;

/**
 * 主要负责实名认证的交互
 */
public class RegisterRealNameActivity extends Activity {

    /**
     * Type code passed to showSelectDialog; it is the only value that showDialog's selector switch
     * handles.
     */
    private static final int SELECT_TYPE_IDENTITY_TYP = 1; // 选择认证方式

    /**
     * Stored as the confirm button's tag by showDialog after a successful result; the click
     * handler compares the tag with this value to choose between reporting success and only hiding
     * the dialog.
     */
    private static final int DIALOG_CONFIRM_TYPE_LOGIN = 1; // 实名认证成功后，弹出框的点击确认按钮
    /**
     * Tag set after a failed result; any tag other than the login one makes the confirm button
     * just hide the dialog.
     */
    private static final int DIALOG_CONFIRM_TYPE_TRY_AGAIN = 2; // 重试

    /**
     * List position the user picked in the identity-type chooser. It starts at 0, is the
     * preselected item when the chooser reopens, and is sent as cert_type in string form, e.g.
     * picking the third entry sends "2".
     */
    private int mIdentityTypeIndex; // 记录用户选择证件类型

    private ProgressDialog mProgressDialog;
    private Dialog mResultDialog;
    private Dialog mWebDialog;
    private View dialogView;
    private ImageView mImgTips;
    private TextView mTips;
    private TextView mTipsDes;
    private View mTipsQQ;
    private Button mConfirm;
    private View webDialogView;
    private WebView webView;
    private TextView mDes1; //第一行 描述
    private View mDialogViewClose;
    private EditText mName; // 姓名
    private ImageView mNameMust; // 姓名后的用户交互
    private TextView mIdentityType; // 证件类型
    private ImageView mIdentityTypeMust; // 证件类型后的用户交互
    private EditText mIdentityNum; // 证件号码
    private ImageView mIdentityNumMust; // 证件号码后的用户交互
    private CheckBox mCheckBox; // 勾选用户协议
    private TextView mAgreement; // 用户协议
    private View mBackBtn; // 返回按钮
    private View mCommitBtn; // 确定提交按钮
    /**
     * Set only in showDialog from the request result; back and close read it to report success
     * (ret 0) or cancellation (ret 1, flag 3101).
     */
    private boolean mHasSuccRegisterRealName = false; // 是否已经认证成功

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("YSDK_RealName", "onCreate");
        setContentView(Res.layout("com_tencent_ysdk_real_name_main"));
        // Any exception thrown while binding views is printed and swallowed, so the activity keeps
        // running with whatever fields were bound before the failure.
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当用户点击返回按钮或者提交按钮时相应
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // One listener object serves the main layout, the result dialog and the agreement
            // dialog, so clicks are told apart by view id.
            if (v.getId() == Res.id("com_tencent_ysdk_real_name_act_back")) {
                // goBack sends one notification for the current state before finish closes the
                // screen, so the caller hears back on this path too.
                goBack();
                finish(); // 关闭界面
            } else if (v.getId() == Res.id("com_tencent_ysdk_real_name_act_commit")) {
                Logger.d("commitNameAuth");
                commitNameAuth();
            } else if (v.getId() == Res.id("com_tencent_ysdk_real_name_act_agreement")) {
                Logger.d("showUserAgreement");
                showUserAgreement();
            } else if (v.getId() == Res.id("com_tencent_ysdk_real_name_webview_dialog_close")) {
                Logger.d("hideUserAgreement");
                hideUserAgreement(); // 点击关闭后，关闭用户协议界面
            } else if (v.getId() == Res.id("com_tencent_ysdk_real_name_webview_dialog_close")) {
                Logger.d("hideUserAgreement");
                hideUserAgreement(); // 点击关闭后，关闭用户协议界面
            } else if (v.getId() == Res.id("com_tencent_ysdk_real_name_act_identity_type")) {
                showSelectDialog(SELECT_TYPE_IDENTITY_TYP);
            } else if (v.getId() == Res.id("com_tencent_ysdk_real_name_dialog_tips_qq")) {

            } else if (v.getId() == Res.id("com_tencent_ysdk_real_name_dialog_close")) {
                // 取消对话框
                if (mResultDialog != null) {
                    // hide keeps the dialog object so showDialog can reuse it for the next
                    // submission.
                    mResultDialog.hide();
                }
                // After a success, closing the dialog ends the flow with a success report. After a
                // failure the user stays on the form to edit and resubmit.
                if (mHasSuccRegisterRealName) {
                    // 成功，直接就关闭
                    notifyRegisterRealNameResultSucc();
                    finish();
                }
            } else if (v.getId() == Res.id("com_tencent_ysdk_real_name_dialog_confirm")) {
                // 确认按钮，较为复杂
                if (null != v.getTag() && ((Integer) v.getTag() == DIALOG_CONFIRM_TYPE_LOGIN)) {
                    // 登录
                    notifyRegisterRealNameResultSucc();
                    // The login tag is only set when ret was 0, so this path reports success and
                    // then leaves.
                    finish();
                } else {
                    // 重新提交
                    if (mResultDialog != null) {
                        // Any other tag, including none, only hides the result so the filled-in
                        // form can be corrected and committed again.
                        mResultDialog.hide();
                    }
                }
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialogs were only hidden while in use, so they are dismissed here to detach them
        // from the finished activity's window.
        closeAllDialogs();
    }

    /**
     * Dismisses each dialog that has been created; ones never created are still null and are
     * skipped.
     */
    private void closeAllDialogs() {
        if (null != mWebDialog) {
            mWebDialog.dismiss();
        }
        if (null != mResultDialog) {
            mResultDialog.dismiss();
        }
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    private void initView() {
        Logger.d("YSDK_RealName", "initView");

        // 平台
        ePlatform platform = RealNameApi.getInstance().getUserLoginPltform();
        // Stays empty for any platform other than the two handled below, and is then inserted into
        // the description as an empty string.
        String platName = "";
        if (platform == ePlatform.QQ) {
            platName = getResources().getString(Res.string("com_tencent_ysdk_real_name_des1_qq_str"));
        } else if (platform == ePlatform.WX) {
            platName = getResources().getString(Res.string("com_tencent_ysdk_real_name_des1_wx_str"));
        }
        Logger.d("YSDK_RealName", "platName:" + platName);
        // 昵称
        String nickName = "<font color='" + getResources().getColor(Res.color("com_tencent_ysdk_real_name_title_color")) + "'> "
                + RealNameApi.getInstance().getUserNickname() + " </font>";
        mDes1 = (TextView) findViewById(Res.id("com_tencent_ysdk_real_name_act_des1"));
        // The text already set in the layout serves as the format pattern, taking the platform
        // string and then the nickname wrapped in a font tag; Html.fromHtml renders that tag. The
        // color is inserted as the integer getColor returns.
        mDes1.setText(Html.fromHtml(String.format(mDes1.getText().toString(), platName, nickName)));

        // The result dialog's view is inflated once here and its buttons are wired to the shared
        // listener; showDialog later fills in its texts and places it in mResultDialog.
        dialogView = LayoutInflater.from(this).inflate(Res.layout("com_tencent_ysdk_real_name_dialog"), null);
        mDialogViewClose = dialogView.findViewById(Res.id("com_tencent_ysdk_real_name_dialog_close"));
        mDialogViewClose.setOnClickListener(mOnClickListener);
        mTipsQQ = dialogView.findViewById(Res.id("com_tencent_ysdk_real_name_dialog_tips_qq"));
        mTipsQQ.setOnClickListener(mOnClickListener);
        mImgTips = (ImageView) dialogView.findViewById(Res.id("com_tencent_ysdk_real_name_dialog_img_tips"));
        mTips = (TextView) dialogView.findViewById(Res.id("com_tencent_ysdk_real_name_dialog_tips"));
        mTipsDes = (TextView) dialogView.findViewById(Res.id("com_tencent_ysdk_real_name_dialog_tips_des"));
        mConfirm = (Button) dialogView.findViewById(Res.id("com_tencent_ysdk_real_name_dialog_confirm"));
        mConfirm.setOnClickListener(mOnClickListener);

        mName = (EditText) findViewById(Res.id("com_tencent_ysdk_real_name_act_name"));
        // The watcher swaps the marker next to the field between the required icon and a delete
        // icon.
        mName.addTextChangedListener(mNameTextWatcher);

        mNameMust = (ImageView) findViewById(Res.id("com_tencent_ysdk_real_name_act_name_must"));

        mIdentityType = (TextView) findViewById(Res.id("com_tencent_ysdk_real_name_act_identity_type"));
        mIdentityType.setOnClickListener(mOnClickListener);

        mIdentityTypeMust = (ImageView) findViewById(Res.id("com_tencent_ysdk_real_name_act_identity_type_must"));

        mIdentityNum = (EditText) findViewById(Res.id("com_tencent_ysdk_real_name_act_identity_num"));
        mIdentityNum.addTextChangedListener(mIdentityNumTextWatcher);

        mIdentityNumMust = (ImageView) findViewById(Res.id("com_tencent_ysdk_real_name_act_identity_num_must"));

        // The checkbox has no listener; checkAgreementUserInput reads it only at commit time.
        mCheckBox = (CheckBox) findViewById(Res.id("com_tencent_ysdk_real_name_agreement_check_box"));

        mAgreement = (TextView) findViewById(Res.id("com_tencent_ysdk_real_name_act_agreement"));
        mAgreement.setOnClickListener(mOnClickListener);

        mBackBtn = findViewById(Res.id("com_tencent_ysdk_real_name_act_back"));
        mBackBtn.setOnClickListener(mOnClickListener);

        mCommitBtn = findViewById(Res.id("com_tencent_ysdk_real_name_act_commit"));
        mCommitBtn.setOnClickListener(mOnClickListener);
    }

    /**
     * 支持 输入是否为空的判断并变换图标
     * 证件号码输入监听
     */
    private TextWatcher mIdentityNumTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // With non-empty text the marker becomes a delete icon whose click clears the field.
            // Clearing fires this watcher again with empty text, which turns the marker back into
            // the required icon.
            int resId = -1;
            if (YSDKTextUtils.ckIsEmpty(s.toString())) {
                resId = Res.drawable("com_tencent_ysdk_real_name_must");
                if (mIdentityNumMust != null) {
                    mIdentityNumMust.setImageResource(resId);
                    mIdentityNumMust.setVisibility(View.VISIBLE);
                }
            } else {
                resId = Res.drawable("com_tencent_ysdk_real_name_del");
                if (mIdentityNumMust != null) {
                    mIdentityNumMust.setImageResource(resId);
                    mIdentityNumMust.setVisibility(View.VISIBLE);
                    mIdentityNumMust.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mIdentityNum.setText("");
                        }
                    });
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Looks at the text before the edit: if the field was empty, the required marker is
            // shown, and onTextChanged then replaces it with the delete icon once text exists.
            int resId = -1;
            if (YSDKTextUtils.ckIsEmpty(s.toString())) {
                resId = Res.drawable("com_tencent_ysdk_real_name_must");
                if (mIdentityNumMust != null) {
                    mIdentityNumMust.setImageResource(resId);
                    mIdentityNumMust.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 支持姓名是否为空输入判断
     */
    private TextWatcher mNameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same swap as the number watcher: empty text shows the required icon, other text
            // shows a delete icon that clears the name when clicked.
            int resId = -1;
            if (YSDKTextUtils.ckIsEmpty(s.toString())) {
                resId = Res.drawable("com_tencent_ysdk_real_name_must");
                if (mNameMust != null) {
                    mNameMust.setImageResource(resId);
                    mNameMust.setVisibility(View.VISIBLE);
                }
            } else {
                resId = Res.drawable("com_tencent_ysdk_real_name_del");
                if (mNameMust != null) {
                    mNameMust.setImageResource(resId);
                    mNameMust.setVisibility(View.VISIBLE);
                    mNameMust.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mName.setText("");
                        }
                    });
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            int resId = -1;
            if (YSDKTextUtils.ckIsEmpty(s.toString())) {
                resId = Res.drawable("com_tencent_ysdk_real_name_must");
                if (mNameMust != null) {
                    mNameMust.setImageResource(resId);
                    mNameMust.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Repeats the empty check on the final text, so a name field that ends up empty shows
            // the required marker.
            if (YSDKTextUtils.ckIsEmpty(s.toString())) {
                int resId = Res.drawable("com_tencent_ysdk_real_name_must");
                if (mNameMust != null) {
                    mNameMust.setImageResource(resId);
                    mNameMust.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * 当用户点击确定按钮，进行实名认证注册
     */
    private void commitNameAuth() {
        // The checks run in order and && stops at the first failure, so only one toast appears per
        // attempt and later fields keep their old markers.
        Logger.d("commitNameAuth");

        // 四项均满足条件才能发送，前一项不满足时不再检查后面的项
        if (checkNameUserInput(true) && checkIdentityTypeUserInput(true) && checkIdentityNumUserInput(true)
                && checkAgreementUserInput(true)) {
            // The progress dialog goes up before the request is sent; showDialog hides it when the
            // listener is called back.
            showProgress();

            Logger.d("check result is ok");

            // 组装请求参数
            RegisterRealNameRequestPara para = new RegisterRealNameRequestPara();
            // getEditableText may return null, in which case an empty string is sent. Otherwise
            // surrounding spaces are trimmed, so " Li " is sent as "Li", while the check above
            // tested the untrimmed text.
            if (null != mName.getEditableText()) {
                para.real_name = mName.getEditableText().toString().trim();
            } else {
                para.real_name = "";
            }

            // cert_type carries the list position chosen in the selector, not the label shown in
            // the field.
            para.cert_type = String.valueOf(mIdentityTypeIndex);


            if (null != mIdentityNum.getEditableText()) {
                // The number is trimmed the same way as the name, and an empty string is sent when
                // there is no editable text.
                para.cert_id = mIdentityNum.getEditableText().toString().trim();
            } else {
                para.cert_id = "";
            }

            // 注册监听
            UiListener uiListener = new UiListener();
            // 发送请求
            RealNameApi.getInstance().registerRealName(para, uiListener);
        }
    }

    /**
     * redId  id 值
     */
    private void showCheckInfoByItemId(int redId) {
        // Maps the id of the field that failed to its hint string and shows it as a short toast;
        // each check method passes its own marker id, or the checkbox id. Only these four ids are
        // mapped.
        Logger.d("redId:" + redId);
        int strId = -1;
        if (Res.id("com_tencent_ysdk_real_name_agreement_check_box") == redId) {
            strId = Res.string("com_tencent_ysdk_real_name_agreement_tips");
        } else if (Res.id("com_tencent_ysdk_real_name_act_name_must") == redId) {
            strId = Res.string("com_tencent_ysdk_real_name_name");
        } else if (Res.id("com_tencent_ysdk_real_name_act_identity_type_must") == redId) {
            strId = Res.string("com_tencent_ysdk_real_name_identity_type");
        } else if (Res.id("com_tencent_ysdk_real_name_act_identity_num_must") == redId) {
            strId = Res.string("com_tencent_ysdk_real_name_identity_num");
        }
        String val = getResources().getString(strId);
        Toast.makeText(getApplicationContext(), val, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检测 用户同意协议
     */
    private boolean checkAgreementUserInput(boolean isShowTips) {
        Logger.d("checkAgreementUserInput");
        // Unlike the other checks it changes no marker icon; only the toast signals a failure.
        boolean isOk = true;
        if (mCheckBox.isChecked()) {

        } else {
            isOk = false;
            if (isShowTips) {
                showCheckInfoByItemId(Res.id("com_tencent_ysdk_real_name_agreement_check_box"));
            }
        }
        return isOk;
    }

    /**
     * 检测 证件号码 是否正确
     */
    private boolean checkIdentityNumUserInput(boolean isShowTips) {
        Logger.d("checkIdentityNumUserInput");
        // Success puts the check-mark icon on the marker and failure puts the required icon; both
        // paths make the marker visible, so each field that was checked shows its state
        // afterwards.
        boolean isOk = false;
        String idNumContent = "";
        if (null != mIdentityNum.getEditableText()) {
            idNumContent = mIdentityNum.getEditableText().toString();
        }
        if (!YSDKTextUtils.ckIsEmpty(idNumContent)) {
            isOk = true;
            int resId = Res.drawable("com_tencent_ysdk_real_name_correct");
            mIdentityNumMust.setImageResource(resId);
            mIdentityNumMust.setVisibility(View.VISIBLE);
        } else {
            int resId = Res.drawable("com_tencent_ysdk_real_name_must");
            mIdentityNumMust.setImageResource(resId);
            mIdentityNumMust.setVisibility(View.VISIBLE);
            if (isShowTips) {
                showCheckInfoByItemId(Res.id("com_tencent_ysdk_real_name_act_identity_num_must"));
            }
        }
        return isOk;
    }

    /**
     * 检测 证件类型 是否选择
     */
    private boolean checkIdentityTypeUserInput(boolean isShowTips) {
        Logger.d("checkIdentityTypeUserInput");
        // The type counts as chosen once the TextView shows any text; within this class that text
        // is set only by the chooser in showSelectDialog.
        boolean isOk = false;
        String idCategoryContent = "";
        if (null != mIdentityType.getText()) {
            idCategoryContent = mIdentityType.getText().toString();
        }
        if (!YSDKTextUtils.ckIsEmpty(idCategoryContent)) {
            isOk = true;
            int resId = Res.drawable("com_tencent_ysdk_real_name_correct");
            mIdentityTypeMust.setImageResource(resId);
            mIdentityTypeMust.setVisibility(View.VISIBLE);
        } else {
            int resId = Res.drawable("com_tencent_ysdk_real_name_must");
            mIdentityTypeMust.setImageResource(resId);
            mIdentityTypeMust.setVisibility(View.VISIBLE);
            if (isShowTips) {
                showCheckInfoByItemId(Res.id("com_tencent_ysdk_real_name_act_identity_type_must"));
            }
        }
        return isOk;
    }

    /**
     * 检测 姓名是否输入
     */
    private boolean checkNameUserInput(boolean isShowTips) {
        Logger.d("checkNameUserInput");
        // Tests the raw, untrimmed text; the value actually sent is trimmed later in
        // commitNameAuth.
        boolean isOk = false;
        String nameContent = "";
        if (null != mName.getEditableText()) {
            nameContent = mName.getEditableText().toString();
        }
        if (!YSDKTextUtils.ckIsEmpty(nameContent)) {
            isOk = true;
            int resId = Res.drawable("com_tencent_ysdk_real_name_correct");
            mNameMust.setImageResource(resId);
            mNameMust.setVisibility(View.VISIBLE);
        } else {
            int resId = Res.drawable("com_tencent_ysdk_real_name_must");
            mNameMust.setImageResource(resId);
            mNameMust.setVisibility(View.VISIBLE);
            if (isShowTips) {
                showCheckInfoByItemId(Res.id("com_tencent_ysdk_real_name_act_name_must"));
            }
        }
        return isOk;
    }

    private void showDialog(BaseRet response) {
        // Called from UiListener once the request completes; the progress dialog is hidden first
        // so it does not sit over the result.
        hidProgress();
        // ret 0 counts as success: the flag is remembered so that close or back reports success,
        // the help view is hidden and the confirm button becomes the login action.
        if (response.ret == 0) {
            mHasSuccRegisterRealName = true;
            // 注册成功的画面
            mImgTips.setImageResource(Res.drawable("com_tencent_ysdk_real_name_success"));
            String tips = getResources().getString(Res.string("com_tencent_ysdk_real_name_success"));
            mTips.setText(tips);
            String tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_success_des"));
            mTipsDes.setText(tipsDes);
            mTipsQQ.setVisibility(View.GONE);

            String confirmStr = getResources().getString(Res.string("com_tencent_ysdk_real_name_login"));
            mConfirm.setText(confirmStr);
            mConfirm.setTag(DIALOG_CONFIRM_TYPE_LOGIN);
        } else {
            // 注册失败的画面
            mHasSuccRegisterRealName = false;
            // Any non-zero ret is a failure: warning icon, failure title, and a description chosen
            // from the flag below.
            mImgTips.setImageResource(Res.drawable("com_tencent_ysdk_real_name_warning"));
            String tips = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail"));
            mTips.setText(tips);
            // 未知错误码时沿用失败标题作为描述
            String tipsDes = tips;
            // The flag selects a specific explanation string; any flag not listed keeps the
            // failure title as the description.
            switch (response.flag) {
                case  100105:
                    tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail_server_error"));
                    break;
                case 1:
                    tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail_reg_already"));
                    break;
                case 2:
                    tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail_count_limit"));
                    break;
                case 3:
                    tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail_invalid_id"));
                    break;
                case 4:
                    tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail_invalid_birth"));
                    break;
                case 5:
                    tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail_invalid_name"));
                    break;
                case 6:
                    tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail_invalid_para"));
                    break;
                default:
                    break;
            }
            // The chosen text is used as a format pattern with the flag as its argument, so a
            // message holding an integer placeholder shows the numeric flag, and one without a
            // placeholder ignores it.
            mTipsDes.setText(String.format(tipsDes, response.flag));

            // The help view is shown only on failure.
            mTipsQQ.setVisibility(View.VISIBLE);

            String confirmStr = getResources().getString(Res.string("com_tencent_ysdk_real_name_tryagain"));
            mConfirm.setText(confirmStr);
            mConfirm.setTag(DIALOG_CONFIRM_TYPE_TRY_AGAIN);
        }

        // The dialog wrapping dialogView is built on the first result and reused after that. It is
        // not cancellable, so only its close or confirm buttons leave it.
        if (mResultDialog == null) {
            mResultDialog = new Dialog(this, Res.style("com_tencent_ysdk_dialog_theme"));
            mResultDialog.setContentView(dialogView);
            mResultDialog.setCancelable(false);
        }

        mResultDialog.show();
    }

    private void hidProgress() {
        // Hides rather than dismisses; showProgress dismisses the old instance before making a new
        // one, and onDestroy dismisses the last one.
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
    }

    /**
     * 隐藏用户协议
     */
    private void hideUserAgreement() {
        if (null != mWebDialog) {
            mWebDialog.hide();
        }

    }

    private void showUserAgreement() {
        // The agreement dialog and its WebView are built on first use and kept; later calls only
        // reload the page and show the dialog again.
        if (null == mWebDialog) {
            webDialogView = LayoutInflater.from(this).inflate(
                    Res.layout("com_tencent_ysdk_real_name_webview_dialog"), null);
            int webviewDialogCloseId = Res.id("com_tencent_ysdk_real_name_webview_dialog_close");
            View webviewDialogClose = webDialogView.findViewById(webviewDialogCloseId);
            webviewDialogClose.setOnClickListener(mOnClickListener);

            webView = (WebView) webDialogView.findViewById(Res
                    .id("com_tencent_ysdk_real_name_webview_dialog_webview"));

            DisplayMetrics dm = getResources().getDisplayMetrics();

            // The WebView height is the screen height minus 200 pixels, e.g. 1920 - 200 = 1720 px
            // on a display 1920 pixels tall.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dm.heightPixels - 200);
            webView.setLayoutParams(params);

            // removeJavascriptInterface exists from API 11 on, hence the version check. The three
            // named interfaces are removed from the WebView, and any Throwable is printed and
            // ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    webView.removeJavascriptInterface("searchBoxJavaBridge_");
                    webView.removeJavascriptInterface("accessibility");
                    webView.removeJavascriptInterface("accessibilityTraversal");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            mWebDialog = new Dialog(this, Res.style("com_tencent_ysdk_dialog_theme"));
            mWebDialog.setContentView(webDialogView);
            // Not cancellable, so the close view wired to the shared listener is the way out; it
            // calls hideUserAgreement.
            mWebDialog.setCancelable(false);
        }

        if (null != webView) {
            // The URL comes from a string resource and is loaded again each time the agreement is
            // opened.
            String protocolUrl = getResources().getString(Res.string("com_tencent_ysdk_real_name_agreement_url"));
            webView.loadUrl(protocolUrl);
        }

        mWebDialog.show();
    }

    /**
     * 设置点击事件
     */
    private void showSelectDialog(int type) {
        Logger.d("showSelectDialog:" + type);

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        String[] items = null;
        final TextView paraView;

        int selectIndex = 0;
        int tipStrId = 0;
        switch (type) {

            case SELECT_TYPE_IDENTITY_TYP:

                // Refreshes the type marker without a toast before the chooser opens.
                checkIdentityTypeUserInput(false);

                paraView = mIdentityType;
                // Preselects the last chosen position, which is 0 until the user picks something.
                selectIndex = mIdentityTypeIndex;
                items = getResources().getStringArray(Res.array("com_tencent_ysdk_identity_type_str_arr"));
                tipStrId = Res.string("com_tencent_ysdk_real_name_identity_type");
                break;
            default:
                paraView = null;
                break;
        }
        final String[] fitems = items;
        // Picking an item copies its label into the type field, stores its position, re-runs the
        // silent check so the marker becomes the check mark, and then closes the chooser.
        b.setSingleChoiceItems(fitems, selectIndex, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (paraView != null) {
                        paraView.setText(fitems[which]);
                        Logger.d("which:" + which + ";conent:" + fitems[which]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                switch (type) {

                    case SELECT_TYPE_IDENTITY_TYP:
                        mIdentityTypeIndex = which;
                        checkIdentityTypeUserInput(false);
                        break;
                }
                dialog.dismiss();
            }
        });
        // The title lookup is wrapped because tipStrId stays 0 for any other type, and getString
        // throws for an unknown resource id.
        try {
            String tipStr = getResources().getString(tipStrId);
            Logger.d("tips", tipStr);
            b.setTitle(tipStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog dialog = b.create();
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 屏蔽menu键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports the current result through goBack and then falls through to the default
            // back handling, matching the on-screen back button. Menu returns false without
            // reaching the superclass.
            goBack();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 当用户点击“返回”按钮时，通知认证结果
     */
    private void goBack() {
        // Sends exactly one notification per call: cancellation unless a submission has already
        // succeeded.
        if (!mHasSuccRegisterRealName) {
            notifyRegisterRealNameResultFailed();
        } else {
            notifyRegisterRealNameResultSucc();
            Logger.d("mHasSuccRegisterRealName is true");
        }
    }

    /**
     * 当用户取消实名认证时，通知实名认证结果
     */
    private void notifyRegisterRealNameResultFailed() {
        // Reports ret 1 with flag 3101 and a fixed message, which callers can tell apart from the
        // success report's ret 0.
        BaseRet response = new BaseRet();
        response.ret = 1;
        response.flag = 3101;
        response.msg = "user cancle register real name";
        RealNameApi.getInstance().notifyRegisterRealName(response);
    }

    /**
     * 当注册实名认证成功时，通知实名认证的结果
     */
    private void notifyRegisterRealNameResultSucc() {
        // Success report with ret 0 and flag 0; it is sent from the close button, the login
        // confirm button, or back after a success.
        BaseRet response = new BaseRet();
        response.ret = 0;
        response.flag = 0;
        response.msg = "user register real name succ ";
        RealNameApi.getInstance().notifyRegisterRealName(response);
    }

    private void showProgress() {
        // Any earlier progress dialog is dismissed first so only one exists; ProgressDialog.show
        // then creates and displays a new one.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = ProgressDialog.show(this, null, getResources().getString(
                Res.string("com_tencent_ysdk_real_name_commit_progress_msg")));
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back during submission hides the spinner but returns false, so the key is not
                // consumed. The request is not stopped, and its callback still opens the result
                // dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mProgressDialog.hide();
                }
                return false;
            }
        });
    }

    /**
     * Bridges the API callback to showDialog; commitNameAuth creates a new one for each
     * submission.
     */
    private class UiListener implements RealNameInnerListener {
        @Override
        public void OnRegisterRealNameNotify(BaseRet response) {
            showDialog(response);
        }
    }
}
