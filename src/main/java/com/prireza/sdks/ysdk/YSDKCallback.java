/*
 * Receives YSDK callbacks for login, payment, relation queries, wakeup, crash reporting and
 * anti-addiction. Login results are reported only while _JS_Logining is set. They are flattened
 * into a string map tagged callbackType "login", and payment outcomes into one tagged "work". Both
 * kinds of map go to XAMain.dybCallback as a JSON object. Relation and wakeup results are only
 * logged. Anti-addiction instructions with a zero return code are passed on to
 * YSDKManager.executeInstruction.
 */
package com.prireza.sdks.ysdk;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.prireza.main.XAMain;
import com.prireza.util.XALog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YSDKCallback implements 
  UserListener,
  BuglyListener,
  PayListener,
  AntiAddictListener,
  AntiRegisterWindowCloseListener {
  
  /**
   * Gate for login replies. OnLoginNotify acts only while this is true and clears it at once, so a
   * single set of the flag yields at most one login message.
   */
  public static boolean _JS_Logining = false;
  /**
   * Sends a failed login as the raw flag string plus a readable message.
   */
  private static void loginCallback(String code, String msg){
    Map<String, String> mp = new HashMap<String, String>();
    mp.put("callbackType", "login");
    mp.put("code", code);
    mp.put("msg", msg);
    sendMessageToJS(mp);
  }
  /**
   * Sends the login token set along with the flag as code. It also calls setAntiAddictGameStart
   * before the message is sent.
   */
  public static void loginSuccCallback(UserLoginRet ret){
    XALog.I("loginSuccCallback");
    XALog.I(("ret.flag" + ret.flag));
    XALog.I(ret.toString());
    Map<String, String> mp = new HashMap<String, String>();
    mp.put("callbackType", "login");
    mp.put("code", "" + ret.flag);
    mp.put("msg", "Succ");
    mp.put("openId", ret.open_id);
    mp.put("payToken", ret.getPayToken());
    mp.put("accessToken", ret.getAccessToken());
    mp.put("pf", ret.pf);
    mp.put("pf_key", ret.pf_key);
    mp.put("platform", "" + ret.platform);
    YSDKApi.setAntiAddictGameStart();
    sendMessageToJS(mp);
  }
  /**
   * Builds a JSON object from the map. With org.json, a null value removes its key, so a null
   * token is simply left out, and a JSONException drops the whole message.
   */
  private static void sendMessageToJS(Map<String, String> mp){
    try{
      JSONObject jo = new JSONObject();
      for(String key : mp.keySet()) {
        jo.put(key, mp.get(key));
      }
      XAMain.dybCallback(jo);
    }catch(JSONException e) {
      e.printStackTrace();
    }
  }
  /**
   * Payment outcomes use callbackType "work", where "0" means success and "1" covers every
   * failure.
   */
  private static void workCallback(String code, String msg){
    Map<String, String> mp = new HashMap<String, String>();
    mp.put("callbackType", "work");
    mp.put("code", code);
    mp.put("msg", msg);
    sendMessageToJS(mp);
  }
  @Override
  public byte[] OnCrashExtDataNotify() {
    return null;
  }

  @Override
  public String OnCrashExtMessageNotify() {
    // Returns a crash note stamped with the current time in yyyy-MM-dd HH:mm:ss.
    XALog.I(String.format(Locale.CHINA, "OnCrashExtMessageNotify called"));
    Date now = new Date();
    return "new Upload extra crashing message for bugly on " +
    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
  }
  @Override
  public void OnLoginNotify(UserLoginRet ret) {
    if (_JS_Logining) {
      _JS_Logining=false;
      XALog.I(("called"));
      XALog.I(("ret.flag" + ret.flag));
      XALog.I(ret.toString());

      // Flag 0 is success. Each known error flag gets its own message, and any other flag gets a
      // generic one. The code is the raw flag, so 1004 is sent as "1004".
      switch (ret.flag) {
        case 0:
          loginSuccCallback(ret);
          break;
        case 1001:
          loginCallback("" + ret.flag, "用户取消授权，请重试");
          break;
        case 1002:
          loginCallback("" + ret.flag, "QQ登录失败，请重试");
          break;
        case 1003:
          loginCallback("" + ret.flag, "QQ登录异常，请重试");
          break;
        case 1004:
          loginCallback("" + ret.flag, "手机未安装手Q，请安装后重试");
          break;
        case 1005:
          loginCallback("" + ret.flag, "手机手Q版本太低，请升级后重试");
          break;
        case 2000:
          loginCallback("" + ret.flag, "手机未安装微信，请安装后重试");
          break;
        case 2001:
          loginCallback("" + ret.flag, "手机微信版本太低，请升级后重试");
          break;
        case 2002:
          loginCallback("" + ret.flag, "用户取消授权，请重试");
          break;
        case 2003:
          loginCallback("" + ret.flag, "用户拒绝了授权，请重试");
          break;
        case 2004:
          loginCallback("" + ret.flag, "微信登录失败，请重试");
          break;
        case 3100:
          loginCallback("" + ret.flag, "您尚未登录或者之前的登录已过期，请重试");
          break;
        case 3101:
          loginCallback("" + ret.flag, "您的账号没有进行实名认证，请实名认证后重试");
          break;
        case 3103:
          loginCallback("" + ret.flag, "您的账号没有进行实名认证，请完成实名认证后重试");
          break;
        case 3104:
          loginCallback("" + ret.flag, "免登录校验失败，请重启重试");
          break;
        case 3105:
          loginCallback("" + ret.flag, "您已退出登录，请重新登录");
          break;
        default:
          loginCallback("" + ret.flag, "未知错误");
          break;
      }
    }
  }
  @Override
  public void OnPayNotify(PayRet ret) {
    XALog.I(ret.toString());
    // When ret is 0, payState decides the outcome, and only payState 0 sends "0". A payState
    // outside 0, 1, 2 and -1 sends nothing.
    if (ret.ret == 0) {
      switch (ret.payState) {
        case 0:
          workCallback("0", "Succ");
          break;
        case 1:
          workCallback("1", "取消支付");
          break;
        case 2:
          workCallback("1", "支付异常");
          break;
        case -1:
          workCallback("1", "支付结果未知，建议查询余额");
          break;
      }
    } else {
      // When ret is non-zero, the flag chooses the message, with a default for unlisted flags, and
      // the code is always "1".
      switch (ret.flag) {
        case 3100:
          workCallback("1", "登录态过期，请重新登录");
          break;
        case 4001:
          workCallback("1", "取消支付");
          break;
        case 4002:
          workCallback("1", "支付失败，参数错误");
          break;
        default:
          workCallback("1", "支付异常");
          break;
      }
    }
  }

  @Override
  public void OnRelationNotify(UserRelationRet ret) {
    // Builds text only for the log. Nothing here goes to dybCallback.
    String res = "flag:" + ret.flag + "\n";
    res += ("msg:" + ret.msg + "\n");
    res += ("platform:" + ret.platform + "\n");

    if (null != ret.persons && ret.persons.size() > 0) {

      // Only the first person in the list is logged.
      PersonInfo userInfo = ret.persons.firstElement();
      String userInfoRes = "nick_name: " + userInfo.nickName + "\n";
      userInfoRes += ("open_id: " + userInfo.openId + "\n");
      userInfoRes += ("userId: " + userInfo.userId + "\n");
      userInfoRes += ("gender: " + userInfo.gender + "\n");
      userInfoRes += ("picture_small: " + userInfo.pictureSmall + "\n");
      userInfoRes += ("picture_middle: " + userInfo.pictureMiddle + "\n");
      userInfoRes += ("picture_large: " + userInfo.pictureLarge + "\n");
      userInfoRes += ("provice: " + userInfo.province + "\n");
      userInfoRes += ("city: " + userInfo.city + "\n");
      userInfoRes += ("country: " + userInfo.country + "\n");

      res += ("UserInfoResponse json: \n" + userInfoRes);

    } else {
      res += "relationRet.persons is bad";
    }

    XALog.I(("OnRelationNotify") + res);
  }
  /**
   * 唤醒回调
   */
  @Override
  public void OnWakeupNotify(WakeupRet ret) {
    XALog.I(("called"));
    XALog.I("flag:" + ret.flag);
    XALog.I("msg:" + ret.msg);
    XALog.I("platform:" + ret.platform);
    // Flag 3302 falls through without any log line. 3303 and 3301 get their own lines, and every
    // other flag is logged as "logout".
    if (3302 == ret.flag){
    } else if (ret.flag == 3303) {
      XALog.I("diff account");
    } else if (ret.flag == 3301) {
      XALog.I("need login");
    } else {
      XALog.I("logout");
    }
  }

  @Override
  public void onLoginLimitNotify(AntiAddictRet ret) {
      // The ruleFamily cases do nothing, so every instruction with ret 0 is executed whatever its
      // family. A non-zero ret is ignored.
      if (ret.ret == 0) {
        switch (ret.ruleFamily) {
            case "xg_holiday_tip":
                break;
            case "xg_guset":
                break;
            case "xg_work_noplay":
                break;
            case "xg_alltime_noplaytime":
                break;
            case "xg_work_tip":
                break;
            case "xg_holiday_noplay":
                break;
        }
        YSDKManager.executeInstruction(ret);
      }
  }

  @Override
  public void onTimeLimitNotify(AntiAddictRet ret) {
      // Handled the same way as login limits: every instruction with ret 0 goes to
      // executeInstruction, and a non-zero ret is dropped.
      if (ret.ret == 0) {
        switch (ret.ruleFamily) {
            case "xg_holiday_tip":
                break;
            case "xg_guset":
                break;
            case "xg_work_noplay":
                break;
            case "xg_alltime_noplaytime":
                break;
            case "xg_work_tip":
                break;
            case "xg_holiday_noplay":
                break;
        }
        YSDKManager.executeInstruction(ret);
      }
  }

  /**
   * 防沉迷关闭时会走到这里
   */
  @Override
  public void onWindowClose() {
  }

}
