/*
 * Adapts the module registered as "user_free_login" to IFreeLoginUserApi and stands between that
 * module and the caller's UserListener. setUserListener stores the outer listener and registers
 * this object with the inner module, so notifications pass through here before being forwarded.
 * login and loginWithMemory record the chosen platform first. OnLoginNotify and getLoginRecord
 * then stamp it, with a matching token type, onto records, and getLoginRecord returns an error
 * record until a platform is chosen. setLoginInfo parses a JSON string whose fields feed the
 * getters and the validity checks.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

import org.json.JSONException;
import org.json.JSONObject;

@YSDKSupportVersion("1.3.3")
public class FreeLoginUserApiImpl
  implements UserListener, IFreeLoginUserApi
{
  /**
   * Compared against the parsed isAutoLogin value; only the open value turns auto-login on.
   */
  private static final String AUTO_LOGIN_KEY_CLOSE = "0";
  private static final String AUTO_LOGIN_KEY_OPEN = "1";
  private static final int AUTO_LOGIN_TIMEOUT_SECOND = 2;
  private static final String IS_AUTO_LOGIN = "isAutoLogin";
  private static final String LOGIN_PLATFORM = "loginPlatform";
  /**
   * Values of the loginPlatform JSON field; getLoginPlatformByString treats only the WX value
   * specially and maps everything else to QQ.
   */
  private static final String QQ_PLATFORM = "1";
  private static final String WX_PLATFORM = "2";
  private static volatile FreeLoginUserApiImpl instance;
  /**
   * Raw isAutoLogin string from the last parsed info; "" when the key was absent, because
   * optString defaults to "".
   */
  private String mAutoLogin;
  private String mGOpenID;
  private String mGToken;
  private String mLoginInfo;
  /**
   * Null until login or loginWithMemory runs; getLoginRecord and OnLoginNotify stamp records only
   * once it is set.
   */
  private ePlatform mLoginPlatform;
  /**
   * Starts as QQ, so isFreeAutoLoginValid has a platform to check even before any info is parsed.
   */
  private ePlatform mLoginPlatformFormInfo = ePlatform.QQ;
  private UserListener mOutListener;
  private UserInnerInterface mUserInnerInterfaceImp;
  /**
   * Last result passed to OnLoginNotify, which may be null.
   */
  private UserLoginRet mUserLoginRet;

  private FreeLoginUserApiImpl()
  {
  }

  public static FreeLoginUserApiImpl getInstance()
  {
    if (instance == null)
      synchronized (FreeLoginUserApiImpl.class)
      {
        if (instance == null)
          instance = new FreeLoginUserApiImpl();
      }
    return instance;
  }

  private ePlatform getLoginPlatformByString(String platformString)
  {
    // Example: "2" gives WX, while "1", any other text, null or "" all give QQ.
    boolean isEmpty = TextUtils.isEmpty(platformString);
    ePlatform platform = ePlatform.QQ;
    if (!isEmpty)
    {
      boolean isWx = WX_PLATFORM.equals(platformString);
      platform = ePlatform.QQ;
      if (isWx)
        platform = ePlatform.WX;
    }
    return platform;
  }

  private UserInnerInterface getOrLoadUserInnerInterface()
  {
    // Cached once found; while the module is absent, each call repeats the lookup and may return
    // null.
    if (mUserInnerInterfaceImp != null)
      return mUserInnerInterfaceImp;
    ModuleManager manager = ModuleManager.getInstance();
    if (manager != null)
    {
      Module module = manager.getModuleByName("user_free_login");
      if ((module instanceof UserInnerInterface))
        mUserInnerInterfaceImp = ((UserInnerInterface)module);
    }
    return mUserInnerInterfaceImp;
  }

  /**
   * Keeps the last result for isHasLogin and loginBeforeCheck. The platform is overwritten with
   * the one chosen in login or loginWithMemory, whatever the inner module reported, and the token
   * is retyped as in getLoginRecord.
   */
  @Override
  public void OnLoginNotify(UserLoginRet userLoginRet)
  {
    mUserLoginRet = userLoginRet;
    // A null result is still stored and forwarded. Stamping happens only after a platform has been
    // chosen, so a notification arriving before login keeps the inner module's platform.
    if ((userLoginRet != null) && (mLoginPlatform != null))
      stampPlatform(userLoginRet);
    Logger.d("YSDK_LOGIN", "OnLoginNotify>>>");
    if (mOutListener != null)
      mOutListener.OnLoginNotify(userLoginRet);
  }

  @Override
  public void OnRelationNotify(UserRelationRet userRelationRet)
  {
    if (mOutListener != null)
      mOutListener.OnRelationNotify(userRelationRet);
  }

  @Override
  public void OnWakeupNotify(WakeupRet wakeupRet)
  {
    if (mOutListener != null)
      mOutListener.OnWakeupNotify(wakeupRet);
  }

  public boolean getIsAutoLogin()
  {
    boolean autoLogin;
    // Example: "1" gives true; "0", "" or null give false.
    if ((!TextUtils.isEmpty(mAutoLogin)) && (mAutoLogin.equals(AUTO_LOGIN_KEY_OPEN)))
      autoLogin = true;
    else
      autoLogin = false;
    Logger.d("YSDK_LOGIN", "getIsAutoLogin=" + autoLogin);
    return autoLogin;
  }

  public UserLoginRet getLaunchRecord()
  {
    UserInnerInterface inner = getOrLoadUserInnerInterface();
    if (inner != null)
      return inner.getLaunchRecord();
    Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("getLaunchRecord"));
    return null;
  }

  @Override
  public String getLoginInfo()
  {
    return mLoginInfo;
  }

  @Override
  public ePlatform getLoginPlatformFormInfo()
  {
    return mLoginPlatformFormInfo;
  }

  public UserLoginRet getLoginRecord()
  {
    UserInnerInterface inner = getOrLoadUserInnerInterface();
    // The error record (ret 1, flag 1005) is returned both when the inner module is missing and
    // when neither login nor loginWithMemory has run yet.
    if ((inner == null) || (this.mLoginPlatform == null))
    {
      Logger.d("YSDK_LOGIN", "getLoginRecord>>>null");
      UserLoginRet emptyRet = new UserLoginRet();
      emptyRet.ret = 1;
      emptyRet.flag = 1005;
      return emptyRet;
    }
    UserLoginRet userLoginRet = inner.getLoginRecord();
    stampPlatform(userLoginRet);
    return userLoginRet;
  }

  private void stampPlatform(UserLoginRet userLoginRet)
  {
    // Changes the record it is given in place; in getLoginRecord that is the object returned by
    // the inner module.
    userLoginRet.platform = this.mLoginPlatform.val();
    // The free-login token is retyped as the WX access token when the platform is WX, and as the
    // QQ access token for every other platform.
    int tokenType = UserToken.TYPE_QQ_ACCESS;
    if (this.mLoginPlatform == ePlatform.WX)
      tokenType = UserToken.TYPE_WX_ACCESS;
    userLoginRet.getTokenByType(UserToken.TYPE_FREE_LOGIN).type = tokenType;
  }

  public String getOfferId()
  {
    String offerId;
    try
    {
      // optString yields "" for a missing key, and a parse failure is logged and also yields "".
      offerId = new JSONObject(this.mLoginInfo).optString("offerid");
    }
    catch (JSONException e)
    {
      Logger.e("sandbox", e);
      offerId = "";
    }
    return offerId;
  }

  public String getToken()
  {
    return this.mGToken;
  }

  public String getgOpenID()
  {
    return this.mGOpenID;
  }

  public WakeupRet handleIntent(Intent intent)
  {
    UserInnerInterface inner = getOrLoadUserInnerInterface();
    if (inner != null)
      return inner.handleIntent(intent);
    Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("handleIntent"));
    return null;
  }

  @Override
  public boolean isDebug()
  {
    return YSDKSystem.getInstance().isDebug();
  }

  @Override
  public boolean isFreeAutoLoginValid()
  {
    // Checks the platform parsed from the info, not mLoginPlatform. The result is true only when
    // the info is non-empty, that platform is not Guest and isAutoLogin is "1".
    boolean infoValid = isLoginInfoVaild(mLoginPlatformFormInfo.val());
    boolean valid = false;
    if (infoValid)
      valid = getIsAutoLogin();
    Logger.d("YSDK_LOGIN", "isFreeAutoLoginValid>>>" + valid);
    return valid;
  }

  public boolean isHasLogin()
  {
    // True only when a result has been notified and its flag is 0.
    if ((this.mUserLoginRet != null) && (this.mUserLoginRet.flag == 0))
      return true;
    return false;
  }

  public boolean isLoginInfoVaild(int platform)
  {
    return isLoginInfoVaild(platform, false);
  }

  public boolean isLoginInfoVaild(int platform, boolean report)
  {
    // Any non-empty info string counts; its content is not inspected here, and only the Guest
    // platform is rejected.
    boolean valid = (!TextUtils.isEmpty(this.mLoginInfo)) && (platform != ePlatform.Guest.val());
    Logger.debug("YSDK", "isLoginInfoVaild>>>isValid:" + valid + ", platform:" + platform);
    if (report)
    {
      FreeLoginRet freeLoginRet = new FreeLoginRet();
      freeLoginRet.ret = -1;
      // ret is -1 in both cases; the flag separates valid (103103) from invalid (103102). The
      // timestamp is in seconds, so 12345 ms becomes 12.
      freeLoginRet.flag = valid ? 103103 : 103102;
      freeLoginRet.msg = valid ? "login info is valid" : "login info is inValid, platform" + platform + ", loginInfo:" + this.mLoginInfo;
      FreeLoginUserModule.reportFreeLoginEvent(freeLoginRet, System.currentTimeMillis() / 1000L);
    }
    return valid;
  }

  public void login(ePlatform platform)
  {
    // Set before the inner call, so a notification delivered during login already sees the chosen
    // platform.
    this.mLoginPlatform = platform;
    UserInnerInterface inner = getOrLoadUserInnerInterface();
    if (inner != null)
    {
      inner.login();
      return;
    }
    Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("login"));
  }

  @Override
  public int loginBeforeCheck(ePlatform platform, UserLoginRet userLoginRet)
  {
    // mUserLoginRet is read right after loginWithMemory returns, so it holds this attempt's result
    // only if the inner module notifies during that call; otherwise it is the previous result or
    // null.
    loginWithMemory(platform);
    if (userLoginRet != null)
      userLoginRet.copy(this.mUserLoginRet);
    Logger.d("YSDK_LOGIN", "loginBeforeCheck return");
    if (userLoginRet != null)
      return userLoginRet.platform;
    // Returns 0 when the caller passed no object to fill.
    return 0;
  }

  public void loginWithLaunchRecord()
  {
    UserInnerInterface inner = getOrLoadUserInnerInterface();
    if (inner != null)
    {
      inner.loginWithLaunchRecord();
      return;
    }
    Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("loginWithLaunchRecord"));
  }

  public void loginWithLocalRecord(boolean isAuto)
  {
    UserInnerInterface inner = getOrLoadUserInnerInterface();
    if (inner != null)
    {
      inner.loginWithLocalRecord(isAuto);
      return;
    }
    Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("loginWithLocalRecord"));
  }

  public void loginWithMemory(ePlatform platform)
  {
    this.mLoginPlatform = platform;
    UserInnerInterface inner = getOrLoadUserInnerInterface();
    if (inner != null)
    {
      inner.loginWithMemory();
      return;
    }
    Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("loginWithMemory"));
  }

  public void logout()
  {
    UserInnerInterface inner = getOrLoadUserInnerInterface();
    if (inner != null)
    {
      inner.logout();
      return;
    }
    Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("logout"));
  }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data)
  {
    UserInnerInterface inner = getOrLoadUserInnerInterface();
    if (inner != null)
      return inner.onActivityResult(requestCode, resultCode, data);
    Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("onActivityResult"));
    return false;
  }

  public void queryUserInfo(UserRelationListener listener)
  {
    UserInnerInterface inner = getOrLoadUserInnerInterface();
    if (inner != null)
    {
      inner.queryUserInfo(listener);
      return;
    }
    Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("queryUserInfo"));
  }

  @Override
  public void setLoginInfo(String loginInfo)
  {
    Logger.d("YSDK_LOGIN", "setLoginInfo>>>");
    // Stored even when empty, which makes isLoginInfoVaild false; fields parsed from an earlier
    // info keep their values in that case.
    this.mLoginInfo = loginInfo;
    if (!YSDKTextUtils.ckIsEmpty(loginInfo))
    {
      try
      {
        JSONObject json = new JSONObject(loginInfo);
        this.mGOpenID = json.optString("cloudUserID");
        this.mGToken = json.optString("cloudToken");
        this.mAutoLogin = json.optString(IS_AUTO_LOGIN);
        this.mLoginPlatformFormInfo = getLoginPlatformByString(json.optString(LOGIN_PLATFORM));
      }
      catch (JSONException e)
      {
        // Only the JSONObject constructor throws here, so on malformed input all four parsed
        // fields keep their previous values.
        Logger.e("sandbox", e);
      }
      Logger.d("YSDK_LOGIN", "info, mGOpenID=" + this.mGOpenID + ", autoLogin=" + this.mAutoLogin + ", loginPlatformFormInfo=" + this.mLoginPlatformFormInfo);
    }
  }

  public void setUserListener(UserListener listener)
  {
    this.mOutListener = listener;
    UserInnerInterface inner = getOrLoadUserInnerInterface();
    if (inner != null)
    {
      // Registers this object rather than the caller's listener, so OnLoginNotify can stamp the
      // platform before forwarding the result.
      inner.setUserListener(this);
      return;
    }
    Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("setUserListener"));
  }
}
