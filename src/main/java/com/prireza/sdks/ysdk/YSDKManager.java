/*
 * Bridges the game framework to the YSDK library through one shared instance, obtained with
 * sharedManager, which handles init, login, logout, recharge and activity forwarding. It also
 * turns anti-addiction instructions into on-screen prompts. init must run first, since it
 * registers the SDK listeners and sets the flag that login checks. A recharge is a two-step call:
 * workParams stores zone, amount, change flag and extra text in fields, then work reads them.
 * Anti-addiction prompts share one static busy flag, so only one prompt is open at a time, and
 * they use the shared instance's activity.
 */
package com.prireza.sdks.ysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.prireza.interf.XACallFuncInterf;
import com.prireza.interf.XAGameInterf;
import com.prireza.interf.XALifeCycleInterf;
import com.prireza.interf.XAWorkInterf;
import com.prireza.main.XAMain;
import com.prireza.util.XAConstants;
import com.prireza.util.XALog;
import com.xuegao.sanguogj.R;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class YSDKManager implements XACallFuncInterf, XAGameInterf, XALifeCycleInterf, XAWorkInterf {

    /**
     * Created lazily by sharedManager; the static anti-addiction code reads it, so that code needs
     * sharedManager to have run first.
     */
    private static YSDKManager _ysdkManager = null;

    private Activity activity;


    /**
     * Set by init; login does nothing while it is false, and inited reports it.
     */
    private boolean _enabled = false;

    /**
     * Filled by workParams and read by work; they keep their last values between recharges.
     */
    String _zoneId,_saveValue,_ext;
    Boolean  _isCanChange;

    /**
     * The activity is copied from XAMain.activity only when the instance is first created; a later
     * activity has to be given through setActivity.
     */
    public static YSDKManager sharedManager(){
        if(_ysdkManager==null){
            _ysdkManager = new YSDKManager();
            _ysdkManager.setActivity(XAMain.activity);
        }
        return _ysdkManager;
    }

    /**
     * Reads the stored login record. A flag of 0 yields the recorded platform, and any other flag
     * yields 0, which login treats as no reusable session.
     */
    public  int _getLoginPlatform(){
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        if(ret.flag==0){
            return ret.platform;
        }else {
            return 0;
        }
    }

    /**
     * 登出
     */
    @Override
    public void logout() {
        XALog.I("YSDKManager logout");
        YSDKApi.logout();
    }

    /**
     * 更新用户信息
     */
    @Override
    public void upUserInfo(JSONObject params) {

    }

    /**
     * 获取支付渠道
     */
    @Override
    public int getChannelFlag() {
        // Reports CHANNEL_YSDK, which is 11, as this integration's channel flag.
        return XAConstants.CHANNEL_YSDK ;
    }

    @Override
    public void init(JSONObject params) {
        YSDKApi.init();
        // Four listeners are registered, each with its own fresh YSDKCallback instance.
        YSDKApi.setUserListener(new YSDKCallback());
        YSDKApi.setBuglyListener(new YSDKCallback());
        YSDKApi.setAntiAddictListener(new YSDKCallback());
        YSDKApi.setAntiRegisterWindowCloseListener(new YSDKCallback());
        _enabled = true;
        XALog.I("YSDKManager Init");
    }

    @Override
    public boolean inited() {
        return _enabled;
    }


    /**
     * 参数解析
     */
    @Override
    public boolean initParams(JSONObject jsonParams) {
        return true;
    }

    /**
     * Ignores the state code; activity events arrive through the separate lifecycle methods below.
     */
    @Override
    public void lifeCycle(int state) {
    }



    /**
     * 登录
     */
    @Override
    public void login(JSONObject params) {
        // With "lp" absent or unreadable, lp stays 0.
        if (_enabled) {
            int lp = 0;
            try {
                if(params.has("lp"))
                    lp = params.getInt("lp");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If the saved record is for the requested platform, the record goes straight to the
            // success callback and no SDK login is started. For example, lp 2 with a record for
            // platform 2 skips the login, while lp 2 with a record for platform 1, or with no
            // record (0), starts a new login.
            int loginedPlatform = _getLoginPlatform();
            if(loginedPlatform != 0 && loginedPlatform == lp){
                UserLoginRet ret = new UserLoginRet();
                YSDKApi.getLoginRecord(ret);
                YSDKCallback.loginSuccCallback(ret);
            }else{
                // Marks on YSDKCallback that a login is in progress before the SDK is asked to log
                // in.
                YSDKCallback._JS_Logining = true;
                YSDKApi.login(ePlatform.getEnum(lp));

            }
        }
    }

    /**
     * True while an anti-addiction prompt is on screen. An instruction that arrives meanwhile is
     * dropped, not queued, and only the prompt's button clears the flag.
     */
    public static boolean mAntiAddictExecuteState = false;
    private static void changeExecuteState(boolean state){
        mAntiAddictExecuteState = state;
    }
    /**
     * Types 1 and 2 show a dialog, type 3 shows the instruction's URL in a popup web view, and any
     * other type does nothing. In both prompts, a modal value of 1 also logs out and sends a
     * logout callback to the game when the user closes the prompt.
     */
    public static void executeInstruction(AntiAddictRet antiAddictRet) {
        final int modal = antiAddictRet.modal;
        switch (antiAddictRet.type) {
            case 1:
            case 2:
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(_ysdkManager.getActivity());
                    builder.setTitle(antiAddictRet.title);
                    builder.setMessage(antiAddictRet.content);
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // modal 为 1 时让用户登出游戏
                            if (modal == 1) {
                                _ysdkManager.logout();
                                try {
                                    JSONObject p = new JSONObject();
                                    p.put("callbackType", "logout");
                                    XAMain.dybCallback("mSDK", "OnGameSdkCallback",p);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            changeExecuteState(false);
                        }
                    });
                    // Not cancelable, so the button is the only way to close the dialog and the
                    // only place the busy flag is cleared.
                    builder.setCancelable(false);
                    builder.show();
                    // The instruction is reported with the current time once the prompt has been
                    // shown.
                    YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
                }
                break;
            case 3: {
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    final View popupWindow_view = View.inflate(_ysdkManager.getActivity(), R.layout.pop_window_web_layout, null);
                    WebView webView = popupWindow_view.findViewById(R.id.pop_window_webview);
                    Button popupWindow_close = popupWindow_view.findViewById(R.id.pop_window_close);

                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(antiAddictRet.url);

                    // Fixed size of 1000 by 1000 pixels, shown centred on the screen below.
                    final PopupWindow popupWindow = new PopupWindow(popupWindow_view, 1000, 1000);
                    popupWindow.setTouchable(true);
                    // Outside touches are not set to close the popup, which leaves the close
                    // button as the path that clears the busy flag.
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());

                    popupWindow_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (modal == 1) {
                                _ysdkManager.logout();
                                try {
                                    JSONObject p = new JSONObject();
                                    p.put("callbackType", "logout");
                                    XAMain.dybCallback("mSDK", "OnGameSdkCallback",p);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            popupWindow.dismiss();
                            changeExecuteState(false);
                        }
                    });

                    popupWindow.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);
                    YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
                }
                break;
            }
        }
    }


    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * 退出游戏
     */
    @Override
    public void exit() {
        XALog.I("YSDKManager exit");
    }

    @Override
    public boolean workParams(JSONObject params) {
        // Returns false if zoneId, saveValue or isCanChange is missing or mistyped. Fields read
        // before the failure keep their new values: with only zoneId and saveValue given, both are
        // stored and false is returned.
        boolean result = true;
        try {
            _zoneId = params.getString("zoneId");
            _saveValue = params.getString("saveValue");
            _isCanChange = params.getBoolean("isCanChange");
            // ext is optional and defaults to an empty string.
            if(params.has("ext"))
                _ext = params.getString("ext");
            else{
                _ext = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public void work() {

        // The token icon resource is encoded as PNG at quality 100 and passed to recharge as
        // bytes, together with the fields stored by workParams.
        Bitmap map = BitmapFactory.decodeResource(this.getActivity().getResources(), R.drawable.ysdk_token_icon);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        map.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] picBuf = baos.toByteArray();

        YSDKApi.recharge(_zoneId, _saveValue, _isCanChange, picBuf, _ext, new YSDKCallback());
    }


    @Override
    public String callFunc(JSONObject jsonObject) {
        // Only getLoginPlatform produces text, the platform number as a string (platform 1 becomes
        // "1"). logout, unknown names and a missing funcName all return an empty string.
        String result = "";
        if(!jsonObject.has("funcName")){
            return result;
        }
        try {
            String funcName = jsonObject.getString("funcName");
            if(funcName.equals("getLoginPlatform"))
                result +=_getLoginPlatform();
            else if(funcName.equals("logout"))
                logout();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        XALog.I("YSDKManager: onResume");
    }

    @Override
    public void onPause() {
        XALog.I("YSDKManager: onPause");
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onNewIntent(Intent intent) {
        XALog.I("YSDKManager: onNewIntent");
        // Intents and activity results are passed on to the SDK; the other lifecycle hooks do
        // nothing beyond logging.
        YSDKApi.handleIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XALog.I("YSDKManager: onActivityResult");
        YSDKApi.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onBackPressed() {
    }
}
