/*
 * Runs the real-name check and play-time limits. At login, checkAntiAddictionLoginRules turns
 * server JSON into instructions and fires the login callbacks at once. The on-screen work (web
 * windows, listener calls) is posted to a main-looper Handler built in init(). Play-time tracking
 * reports start, background and end events to the server, keeps a named duration task in
 * TaskManager, and gets limit instructions back through JudgeTimingResponseHandler. The visitor,
 * log and game-started flags are static, so all instances share them. init() must run before any
 * method that posts to mUiHandler, because the handler is only created there.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionInterface;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.JudgeTimingRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.QueryCertificationRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.ReportExecuteRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.JudgeTimingRequestParam;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.ReportExecuteRequestParam;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.JudgeTimingResponse;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.QueryCertificationResponse;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.InnerInstruction;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.LoginJudgeModel;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.VisitorLoginModel;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能简介：用户实名认证和防沉迷
 */
public class AntiAddictModule extends Module implements AntiAddictionInterface {

    /**
     * Each push id goes into the web window content map under "pushId" and is echoed as "id" into
     * the webview build-cost stat; this one tags the visitor guide window.
     */
    private static final String VISITOR_GUIDE_PUSH_ID = "YSDKVisitorGuideWindow";

    /**
     * Tags the visitor tips window opened after a visitor login that carries no login-limit
     * instructions.
     */
    private static final String VISITOR_TIPS_PUSH_ID = "YSDKVisitorWindow";

    /**
     * Tags the real-name registration window opened for the MSG_NOTIFY_REGISTER_REAL_NAME message.
     */
    private static final String REAL_NAME_WINDOW_PUSH_ID = "YSDKRealNameRegister";

    /**
     * 是否需要进行实名使用 默认false
     */
    private boolean mIsNeedCheckRealName = false;

    /**
     * 是否打印
     */
    private static boolean sLogEnable = false;
    /**
     * 防沉迷消息监听器
     */
    private AntiAddictListener mAntiAddictListener;

    /**
     * 用户是否调用游戏开始
     */
    private static boolean sUserSetStartGame = false;

    /**
     * 游戏时长
     */
    private int mDuration;

    /**
     * 记录防沉迷指令内部模型
     */
    private InnerInstruction mInnerInstruction;

    /**
     * 实名认证提示未提交窗口关闭监听器
     */
    private AntiRegisterWindowCloseListener mAntiRegisterWindowCloseListener;

    /**
     * Handler对象
     */
    private Handler mUiHandler;

    /**
     * 记录是否是游客状态
     */
    private static boolean sIsVisitor = false;

    /**
     * 进行实名注册动作
     */
    private static final int MSG_NOTIFY_REGISTER_REAL_NAME = 1;

    /**
     * 通知登录限制指令
     */
    private static final int MSG_NOTIFY_LOGIN_INSTRUCTION = 2;

    /**
     * 通知游戏时长限制指令
     */
    private static final int MSG_NOTIFY_TIME_LIMIT_INSTRUCTION = 3;

    /**
     * 进行游客登录动作
     */
    private static final int MSG_NOTIFY_VISITOR_LOGIN = 4;

    /**
     * 实名注册界面关闭动作
     */
    private static final int MSG_NOTIFY_REAL_NAME_CHECK_FAILED = 5;

    /**
     * 游客引导动作
     */
    private static final int MSG_NOTIFY_VISITOR_GUIDE  = 6;

    /**
     * 构造方法
     */
    public AntiAddictModule() {
        // The module name is assigned on the inherited field before init() runs.
        name = "antiAddiction";
    }

    /**
     * 加载防沉迷url
     * @param url .url
     * @param content 防沉迷内容
     */
    private void loadUrl(String url, HashMap<String, String> content, YSDKWebBrowser.OnBrowserStateChangeListener stateListener) {
        // The timing covers only the synchronous commonJump call, so cost is the time spent
        // building and launching the window on the calling thread, not the page load; the stat
        // itself is sent from a worker thread.
        long startTime = System.currentTimeMillis();
        IntentRouter.commonJump(YSDKSystem.getInstance().getPluginContext(), url, null, YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE, content, stateListener);
        long cost = System.currentTimeMillis() - startTime;
        reportWebviewBuildCost(cost, url, content);
    }

    private void reportWebviewBuildCost(final long costTime, final String url, final HashMap<String, String> extraData) {
        // Reporting runs on a thread from YSDKThreadManager so the main thread that opened the
        // window does not wait on the stat call.
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("url", url);
                params.put("duration", String.valueOf(costTime));
                // A null content map gives only url and duration; the real-name window instead
                // adds id=YSDKRealNameRegister taken from its "pushId" entry.
                if (extraData != null) {
                    if (extraData.containsKey("pushId")) {
                        params.put("id", extraData.get("pushId"));
                    }
                }
                StatHelper.reportApiEventWithDeviceInfo("ysdkAntiWebviewBuildCost", 0, "webview build cost",
                        params, System.currentTimeMillis(), true);
            }
        });
    }

    /**
     * 校验登录相关防沉迷规则
     * @param loginJudgeJson json
     * @param callback 登录防沉迷回调
     * @return true 存在需要处理的指令 false 不存在指令
     */
    @Override
    public boolean checkAntiAddictionLoginRules(JSONObject loginJudgeJson, JSONObject visitorLoginJson,
                                                LoginAntiAddictCallBack callback, boolean isVisitor) {
        // Returns true only when the switch is on and the server returned at least one
        // instruction; every false path also clears the shared visitor flag.
        boolean isAddict = false;
        // With the switch off, neither JSON object is parsed and no callback is called.
        if (!mIsNeedCheckRealName) {
            setVisitorState(false);
        } else {
            // 构建防沉迷指令模型
            LoginJudgeModel judgeModel = new LoginJudgeModel(loginJudgeJson);

            // A ret of -1, a missing list or an empty list all count as "no instructions" and end
            // the check here.
            if (judgeModel.ret == -1 || judgeModel.instructionList == null
                    || judgeModel.instructionList.size() <= 0) {
                setVisitorState(false);
            } else {
                // 构建游客登录
                VisitorLoginModel visitorLoginModel = new VisitorLoginModel(visitorLoginJson);
                isAddict = true;
                // Instructions run in list order and each one overwrites mInnerInstruction. With
                // two instructions, registerRealName() and visitorLogin() later replay the second
                // one.
                for (SingleInstructionModel instructionModel : judgeModel.instructionList) {
                    AntiAddictRet antiAddictRet = new AntiAddictRet(instructionModel, judgeModel.traceId);
                    executeLoginInstruction(antiAddictRet, visitorLoginModel, callback, isVisitor);
                }
            }
        }
        return isAddict;
    }

    /**
     * 检测当前游戏任务是否正在进行
     * @return true 任务正在运行 false 未开启任务或任务未在执行
     */
    boolean checkGameTaskIsRunning() {
        // instanceof is false for a null result, so this returns false when no task is registered
        // under the name, or when another kind of task holds it.
        return getTaskManager().getTaskByName("YSDKGameDuration") instanceof GameDurationTask;
    }

    /**
     * 执行登录指令
     * @param antiAddictRet 防沉迷指令
     * @param callback 防沉迷回调
     */
    void executeLoginInstruction(final AntiAddictRet antiAddictRet, VisitorLoginModel visitorLoginModel,
                                 final LoginAntiAddictCallBack callback, boolean isVisitor) {

        // The instruction is stored before branching so registerRealName() and visitorLogin() can
        // replay it after this call returns.
        final InnerInstruction instruction = new InnerInstruction(antiAddictRet, visitorLoginModel, callback);
        mInnerInstruction = instruction;
        // For visitors only the "xg_smrz" rule family does anything; any other family is dropped
        // without a callback or message.
        if (isVisitor) {
            // 游客登录
            if (antiAddictRet.ruleFamily.equals("xg_smrz")) {
                // 能够进入游客模式
                if (visitorLoginModel.visitorSwitch == 1 && visitorLoginModel.visitorLoginState == 0) {
                    setVisitorState(true);
                    // The callback runs at once on the caller's thread; the visitor window opens
                    // later, when the main looper handles the message.
                    callback.onVisitorLogin();
                    Message msg = Message.obtain();
                    msg.what = MSG_NOTIFY_VISITOR_LOGIN;
                    msg.obj = instruction;
                    mUiHandler.sendMessage(msg);
                } else {
                    onRegisterWindowClose();
                }
            }
        } else {
            // For logged-in users the game callback also runs synchronously, and only the window
            // or listener work is posted to the main thread.
            switch (antiAddictRet.ruleFamily) {
                case "xg_smrz":
                    // 用户未实名注册
                    callback.onRegisterRealName();
                    printLogInDebug("user need register real name");
                    // 收到实名注册指令，回到主线程调用实名注册
                    Message msg = Message.obtain();
                    msg.what = MSG_NOTIFY_REGISTER_REAL_NAME;
                    // The whole InnerInstruction is sent because the handler needs the login
                    // callback and visitorSwitch as well as the URL.
                    msg.obj = instruction;
                    mUiHandler.sendMessage(msg);
                    break;
                default:
                    // 告诉用户已经触发防沉迷指令
                    callback.onExecuteInstruction(antiAddictRet);
                    printLogInDebug("user has login anti-addict limit");
                    Message message = Message.obtain();
                    message.what = MSG_NOTIFY_LOGIN_INSTRUCTION;
                    // Only the AntiAddictRet is needed here, since the handler just passes it to
                    // the registered listener.
                    message.obj = antiAddictRet;
                    mUiHandler.sendMessage(message);
            }
        }
    }

    /**
     * 获取游戏时长
     * @return 游戏时长
     */
    @Override
    public int getGameDuration() {
        return mDuration;
    }

    /**
     * 获取用户登录信息
     * @return 用户登录信息
     */
    UserLoginRet getLoginRet() {
        return UserApi.getInstance().getLoginRecord();
    }

    /**
     * 获取任务管理器
     * @return TaskManager单例
     */
    TaskManager getTaskManager() {
        return TaskManager.getInstance();
    }

    /**
     * 获取YSDKServer单例
     * @return YSDKServer
     */
    YSDKServer getYSDKServer() {
        return YSDKServer.getInstance();
    }

    /**
     * 初始化模块
     */
    @Override
    public void init() {
        super.init();
        // The switch is read once here; setGameStart and the login checks use this cached value
        // until init() runs again.
        mIsNeedCheckRealName = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false);
        // Binding the Handler to the main looper makes every branch below run on the UI thread,
        // whichever thread sent the message.
        mUiHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case MSG_NOTIFY_REGISTER_REAL_NAME:
                        // 进行实名注册
                        if (msg.obj instanceof InnerInstruction) {
                            InnerInstruction innerInstruction = (InnerInstruction) msg.obj;
                            AntiAddictRet antiAddictRet = innerInstruction.getInstruction();
                            final LoginAntiAddictCallBack loginCallback = innerInstruction.getLoginCallback();
                            final int visitorSwitch = innerInstruction.getVisitorLoginModel().visitorSwitch;
                            HashMap<String, String> content = new HashMap<>();
                            // The outer close is disabled. Portrait is 95 by 95 and landscape is
                            // 95 high by 80 wide, in whatever units the browser reads these keys
                            // in.
                            content.put("webview_outer_close", "false");
                            content.put("webview_portrait_height", "95");
                            content.put("webview_portrait_width", "95");
                            content.put("webview_landscape_height", "95");
                            content.put("webview_landscape_width", "80");
                            content.put("pushId", REAL_NAME_WINDOW_PUSH_ID);
                            // The URL comes straight from the instruction and is passed to loadUrl
                            // without a check for empty.
                            String actionURL = antiAddictRet.url;

                            // 加载未实名注册
                            loadUrl(actionURL, content, new YSDKWebBrowser.OnBrowserStateChangeListener() {
                                @Override
                                public void onPageFinish() {
                                    // do nothing
                                }

                                @Override
                                public void onPageStart() {
                                    // do nothing
                                }

                                // visitorSwitch is captured when the message is handled, so
                                // closing the window asks for a new login with the same switch
                                // value the instruction carried.
                                @Override
                                public void onClose() {
                                    // 窗口关闭后请求重新登录
                                    if (loginCallback != null) {
                                        loginCallback.onRequestLogin(visitorSwitch);
                                    }
                                }
                            });
                            // 上报实名认证执行情况
                            reportExecute(antiAddictRet, System.currentTimeMillis());
                        }
                        break;
                    case MSG_NOTIFY_LOGIN_INSTRUCTION:
                        // Exceptions thrown by listener code are reported to stats instead of
                        // reaching the main looper.
                        try {
                            // 触发登录限制指令消息回调
                            if (msg.obj instanceof AntiAddictRet) {
                                if (null != mAntiAddictListener) {
                                    mAntiAddictListener.onLoginLimitNotify((AntiAddictRet) msg.obj);
                                }
                            }
                        } catch (Throwable e) {
                            StatHelper.reportStatError(null, e);
                        }
                        break;
                    case MSG_NOTIFY_TIME_LIMIT_INSTRUCTION:
                        try {
                            // 触发游戏时长限制指令消息回调
                            if (msg.obj instanceof AntiAddictRet) {
                                if (null != mAntiAddictListener) {
                                    mAntiAddictListener.onTimeLimitNotify((AntiAddictRet) msg.obj);
                                }
                            }
                        } catch (Throwable e) {
                            StatHelper.reportStatError(null, e);
                        }
                        break;
                    case MSG_NOTIFY_VISITOR_LOGIN:
                        try {
                            if (msg.obj instanceof InnerInstruction) {
                                InnerInstruction innerInstruction = (InnerInstruction) msg.obj;
                                VisitorLoginModel visitorLoginModel = innerInstruction.getVisitorLoginModel();
                                String visitorLoginUrl = visitorLoginModel.visitorLoginUrl;
                                // The visitor model can carry its own login-judge result, parsed
                                // from the visitor JSON.
                                LoginJudgeModel loginJudgeModel = visitorLoginModel.loginJudgeModel;

                                // 存在登录限制指令时直接通知
                                if (null != loginJudgeModel && loginJudgeModel.ret != -1 &&
                                        loginJudgeModel.instructionList != null && loginJudgeModel.instructionList.size() > 0) {
                                    for (SingleInstructionModel instructionModel : loginJudgeModel.instructionList) {
                                        AntiAddictRet antiAddictRet = new AntiAddictRet(instructionModel, loginJudgeModel.traceId);
                                        mAntiAddictListener.onLoginLimitNotify(antiAddictRet);
                                    }
                                } else if (!TextUtils.isEmpty(visitorLoginUrl)) {
                                    HashMap<String, String> content = new HashMap<>();
                                    content.put("webview_outer_close", "false");
                                    content.put("pushId", VISITOR_TIPS_PUSH_ID);
                                    // Unlike the real-name window, no size keys are given here,
                                    // and the window is flagged with webview_showed_delay.
                                    content.put("webview_showed_delay", "true");

                                    loadUrl(visitorLoginUrl, content, new YSDKWebBrowser.OnBrowserStateChangeListener() {
                                        @Override
                                        public void onPageFinish() {
                                        }

                                        @Override
                                        public void onPageStart() {
                                        }

                                        @Override
                                        public void onClose() {
                                            onRegisterWindowClose();
                                        }
                                    });
                                }
                            }
                        } catch (Throwable e) {
                            StatHelper.reportStatError(null, e);
                        }
                        break;
                    // The close listener is called only from here, so it always runs on the main
                    // thread.
                    case MSG_NOTIFY_REAL_NAME_CHECK_FAILED:
                        try {
                            // 实名注册认证提示触发
                            if (null != mAntiRegisterWindowCloseListener) {
                                mAntiRegisterWindowCloseListener.onWindowClose();
                            }
                        } catch (Throwable e) {
                            StatHelper.reportStatError(null, e);
                        }
                        break;
                    case MSG_NOTIFY_VISITOR_GUIDE:
                        // The guide window opens only when the instruction carries a non-empty
                        // visitorGuideUrl.
                        if (msg.obj instanceof InnerInstruction) {
                            VisitorLoginModel visitorLoginModel = ((InnerInstruction) msg.obj).getVisitorLoginModel();
                            String visitorGuideUrl = visitorLoginModel.visitorGuideUrl;
                            if (!TextUtils.isEmpty(visitorGuideUrl)) {
                                HashMap<String, String> content = new HashMap<>();
                                content.put("webview_outer_close", "false");
                                content.put("pushId", VISITOR_GUIDE_PUSH_ID);

                                loadUrl(visitorGuideUrl, content, null);
                            }
                        }
                    default:
                }
            }
        };
    }

    /**
     * 判断是否是游客状态
     *
     * @return true 游客状态 false 非游客状态
     */
    @Override
    public boolean isVisitorState() {
        return sIsVisitor;
    }

    /**
     * webview关闭通知
     */
    @Override
    public void onRegisterWindowClose() {
        // Posting instead of calling the listener directly keeps the close notice on the main
        // thread, even when it comes from executeLoginInstruction on another thread.
        Message msg = Message.obtain();
        msg.what = MSG_NOTIFY_REAL_NAME_CHECK_FAILED;
        mUiHandler.sendMessage(msg);
    }

    /**
     * 根据开关打印日志
     * @param log 日志信息
     */
    @Override
    public void printLogInDebug(String log) {
        if (sLogEnable) {
            Log.d("YSDK_AntiAddiction", log);
        }
    }

    /**
     * 查询登录用户实名认证状态
     * @param callback 查询回调
     */
    @Override
    public void queryCertification(final QueryCertificationCallback callback) {
        // A null callback skips the request entirely, so nothing is sent when no one would read
        // the result.
        if (null != callback) {
            // 获取用户登录信息
            UserLoginRet loginRet = new UserLoginRet();
            // The login record is copied into a new UserLoginRet, whose login type, platform, open
            // id and access token go into the query.
            UserApi.getInstance().getLoginRecord(loginRet);
            // 构建查询实名认证请求
            QueryCertificationRequest request = new QueryCertificationRequest(loginRet.getLoginType(),
                    loginRet.platform, loginRet.open_id,
                    loginRet.getAccessToken(), new HttpResponseHandler<QueryCertificationResponse>() {
                @Override
                public void onResponse(QueryCertificationResponse response) {
                    // The response's certification result is passed unchanged to the callback from
                    // within the request handler.
                    callback.onQueryCertification(response.getCertificationRect());
                }
            });
            // 请求查询实名认证
            getYSDKServer().doRequest(request);
        }
    }

    /**
     * 实名注册界面检测
     */
    @Override
    public void registerRealName() {
        // Replays the last instruction stored by executeLoginInstruction. Before any login check
        // has produced one, this does nothing.
        if (mInnerInstruction != null) {
            Message msg = Message.obtain();
            msg.what = MSG_NOTIFY_REGISTER_REAL_NAME;
            msg.obj = mInnerInstruction;
            mUiHandler.sendMessage(msg);
        }
    }

    /**
     * 上报防沉迷指令执行情况
     * @param antiAddictRet 防沉迷指令
     * @param costTime 执行时间（毫秒时间戳）
     */
    @Override
    public void reportExecute(AntiAddictRet antiAddictRet, long costTime) {
        if (antiAddictRet != null) {
            ReportExecuteRequestParam requestParam = new ReportExecuteRequestParam();
            requestParam.instrTraceId = antiAddictRet.getTraceId();
            // costTime is used twice: divided by 1000 and cast to int for the server report, and
            // raw as the stat event's time argument. For example 90,500 ms gives execTime 90.
            requestParam.execTime = (int) (costTime / 1000);
            requestParam.ruleName = antiAddictRet.getTraceRuleName();
            // 获取用户登录信息
            UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
            requestParam.openId = loginRecord.open_id;
            requestParam.platform = ePlatform.getEnum(loginRecord.platform);
            ReportExecuteRequest request = new ReportExecuteRequest(requestParam);
            // The server report is sent without a response handler, and the stat event is reported
            // after it, in either case.
            getYSDKServer().doRequest(request);
            Map<String, String> params = new HashMap<>();
            params.put("antiAddcitRuleFamily", antiAddictRet.ruleFamily);
            params.put("antiAddcitRuleName", antiAddictRet.getTraceRuleName());
            params.put("antiAddcitTraceId", antiAddictRet.getTraceId());
            StatHelper.reportApiEventWithDeviceInfo("YSDK_Anti_Addiction", 0,
                    "execute antiaddic instruction", params, costTime, true);
        }
    }

    /**
     * 从后台回到原生应用时调用（游戏游戏时长统计）
     */
    @Override
    public void resetGameStartFromBackground() {
        // Runs only after a successful setGameStart that setGameEnd has not cleared, and only when
        // no duration task is running, so a second resume cannot add a second task.
        if (sUserSetStartGame) {
            printLogInDebug("resetGameStartFromBackground");
            UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
            if (!checkGameTaskIsRunning()) {
                JudgeTimingRequestParam requestParam = new JudgeTimingRequestParam();
                // Uses the same fact type as setGameStart, and as there one handler takes the reply
                // and goes to the new duration task.
                requestParam.factType = 11;
                requestParam.platform = ePlatform.getEnum(loginRecord.platform);
                requestParam.openId = loginRecord.open_id;
                // The shared visitor flag is sent as 1 or 0 and also handed to the new task.
                requestParam.visitorSwitch = sIsVisitor ? 1 : 0;
                JudgeTimingResponseHandler handler = new JudgeTimingResponseHandler();
                JudgeTimingRequest request = new JudgeTimingRequest(requestParam, handler);
                getYSDKServer().doRequest(request);
                // 新建时间统计任务
                getTaskManager().addTask(new GameDurationTask(handler, sIsVisitor));
            }
        }
    }

    /**
     * 模块自检
     */
    @Override
    protected void selfCheck() {
        super.selfCheck();
    }

    /**
     * 设置防沉迷监听器
     * @param listener 监听器
     */
    @Override
    public void setAntiAddictionListener(AntiAddictListener listener) {
        // A null listener is accepted; the handler checks for null, so login and time-limit
        // notices are then dropped.
        mAntiAddictListener = listener;
    }

    /**
     * 从原生应用进入后台时调用（游戏时长统计）
     */
    @Override
    public void setGameBackground() {
        // sUserSetStartGame is left true here, so resetGameStartFromBackground can start tracking
        // again when the app returns to the foreground.
        if (sUserSetStartGame) {
            printLogInDebug("setGameBackground");
            // 计时系统处于活动状态
            if (checkGameTaskIsRunning()) {
                GameDurationTask task = (GameDurationTask) getTaskManager().getTaskByName("YSDKGameDuration");
                // 获取上次计时时长
                int gameDuration = task.getDuration();
                // 移除之前时长统计任务
                getTaskManager().removeTask("YSDKGameDuration");
                // 获取用户登录信息
                UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
                JudgeTimingRequestParam requestParam = new JudgeTimingRequestParam();
                requestParam.factType = 13;
                requestParam.platform = ePlatform.getEnum(userLoginRet.platform);
                requestParam.openId = userLoginRet.open_id;
                requestParam.duration = gameDuration;
                requestParam.visitorSwitch = sIsVisitor ? 1 : 0;
                // The background report has no response handler, so its reply does not update
                // mDuration or post instructions.
                JudgeTimingRequest request = new JudgeTimingRequest(requestParam, null);
                // 上报用户时长触发防沉迷接口
                getYSDKServer().doRequest(request);
            }
        }
    }

    /**
     * 调用游戏结束接口时调用（游戏时长统计）
     * @return true 成功设置 false 设置失败
     */
    @Override
    public boolean setGameEnd() {
        // 防沉迷规则不存在结束统计
        if (!sUserSetStartGame) {
            // Calling end without a successful start returns false and sends nothing.
            printLogInDebug("setGameEnd false: 未设置游戏开始，无法设置游戏结束");
            return false;
        }
        // 判断用户是否登录
        UserLoginRet userLoginRet = getLoginRet();

        // An empty open id means no logged-in user; the started flag stays set in that case.
        if (TextUtils.isEmpty(userLoginRet.open_id)) {
            printLogInDebug("setGameEnd false: 用户未登录，无法设置游戏结束");
            return false;
        }

        // 设置用户未调用游戏开始
        sUserSetStartGame = false;

        // 任务同样未开始，不需要执行
        if (!checkGameTaskIsRunning()) {
            printLogInDebug("setGameEnd false: 任务未开始，无需设置游戏结束");
            printLogInDebug("setGameEnd false: 设置游戏结束失败");
            return false;
        }

        // 获取上次计时时长
        GameDurationTask task = (GameDurationTask) getTaskManager().getTaskByName("YSDKGameDuration");
        // Same steps as setGameBackground, except the report carries a response handler, so the
        // reply can update mDuration and post time-limit instructions.
        int gameDuration = task.getDuration();
        // 移除之前时长统计任务
        getTaskManager().removeTask("YSDKGameDuration");
        JudgeTimingRequestParam requestParam = new JudgeTimingRequestParam();
        requestParam.factType = 13;
        requestParam.platform = ePlatform.getEnum(userLoginRet.platform);
        requestParam.openId = userLoginRet.open_id;
        requestParam.duration = gameDuration;
        requestParam.visitorSwitch = sIsVisitor ? 1 : 0;
        JudgeTimingResponseHandler handler = new JudgeTimingResponseHandler();
        JudgeTimingRequest request = new JudgeTimingRequest(requestParam, handler);
        getYSDKServer().doRequest(request);
        printLogInDebug("setGameEnd: success");
        return true;
    }

    /**
     * 调用游戏开始接口时调用（游戏时长统计）
     * @return true 成功设置 false 设置失败
     */
    @Override
    public boolean setGameStart() {
        // Start needs three things in order: the real-name switch on, a logged-in user (non-empty
        // open id) and the app in the foreground. Failing any of them leaves the started flag
        // unchanged.
        boolean startResult = false;

        if (!mIsNeedCheckRealName) {
            printLogInDebug("setGameStart false: 未开启实名认证开关");
            return startResult;
        }

        // 判断用户是否登录
        UserLoginRet userLoginRet = getLoginRet();
        if (TextUtils.isEmpty(userLoginRet.open_id)) {
            printLogInDebug("setGameStart false: 用户未登录，游戏时长统计需要用户登录后使用");
            return startResult;
        }

        // 当前应用不在前台，无法进行游戏开始
        if (!YSDKLifeCycle.isForeground()) {
            printLogInDebug("setGameStart false: 当前应用不在前台，无法设置游戏开始");
            return startResult;
        }

        // 设置用户调用游戏开始
        sUserSetStartGame = true;

        // 任务已经开始，不能重复开始
        if (checkGameTaskIsRunning()) {
            printLogInDebug("setGameStart false: 游戏已调用开始，无需再次调用，如果想结束时长统计，请调用setGameEnd()");
            return startResult;
        }

        printLogInDebug("setGameStart: success");
        JudgeTimingRequestParam requestParam = new JudgeTimingRequestParam();
        requestParam.factType = 11;
        requestParam.platform = ePlatform.getEnum(userLoginRet.platform);
        requestParam.openId = userLoginRet.open_id;
        requestParam.visitorSwitch = sIsVisitor ? 1 : 0;
        // One handler object handles the request's reply and is also given to the new duration
        // task.
        JudgeTimingResponseHandler handler = new JudgeTimingResponseHandler();
        JudgeTimingRequest request = new JudgeTimingRequest(requestParam, handler);
        getYSDKServer().doRequest(request);
        // 新建时间统计任务
        getTaskManager().addTask(new GameDurationTask(handler, sIsVisitor));
        startResult = true;
        return startResult;
    }

    /**
     * 设置是否打印
     * @param enable true 打印 false 不打印
     */
    @Override
    public void setLogEnable(boolean enable) {
        // Static, so the setting applies to every instance and to every later printLogInDebug
        // call.
        sLogEnable = enable;
    }

    /**
     * 设置实名注册窗口关闭监听器
     * @param listener 监听器
     */
    @Override
    public void setRegisterWindowClose(AntiRegisterWindowCloseListener listener) {
        mAntiRegisterWindowCloseListener = listener;
    }

    /**
     * 设置游客状态
     * @param visitor 是否是游客状态
     */
    @Override
    public void setVisitorState(boolean visitor) {
        // Static, so the visitor state is shared; login checks reset it to false whenever no
        // instructions apply.
        sIsVisitor = visitor;
    }

    /**
     * 游客登录
     */
    @Override
    public void visitorLogin() {
        // Asks the game to log in again with the stored visitorSwitch. It does nothing before any
        // instruction is stored or when that instruction has no login callback.
        if (mInnerInstruction != null) {
            LoginAntiAddictCallBack loginCallback = mInnerInstruction.getLoginCallback();
            int visitorSwitch = mInnerInstruction.getVisitorLoginModel().visitorSwitch;
            if (loginCallback != null) {
                loginCallback.onRequestLogin(visitorSwitch);
            }
        }
    }

    /**
     * JudgeTimingRequest网络请求回调
     */
    class JudgeTimingResponseHandler implements HttpResponseHandler<JudgeTimingResponse> {

        @Override
        public void onResponse(JudgeTimingResponse response) {
            // Only ret == 0 is handled. mDuration is updated even when the instruction list is
            // empty, and any other ret leaves the earlier duration in place.
            if (response.ret == 0) {
                // 设置防沉迷游戏时长
                mDuration = response.getDuration();
                // 返回防沉迷指令集合不为空
                if (response.getInstructionList() != null && response.getInstructionList().size() > 0) {
                    // Each instruction is posted as its own message, in list order, so the
                    // listener gets one onTimeLimitNotify call per instruction on the main thread.
                    for (SingleInstructionModel instructionModel : response.getInstructionList()) {
                        printLogInDebug("user has time anti-addict limit");
                        AntiAddictRet antiAddictRet = new AntiAddictRet(instructionModel, response.getTraceId());
                        Message message = Message.obtain();
                        message.what = MSG_NOTIFY_TIME_LIMIT_INSTRUCTION;
                        message.obj = antiAddictRet;
                        mUiHandler.sendMessage(message);
                    }
                }
            }
        }
    }
}
