/*
 * Unit-tests AntiAddictModule without a network: instruction and judge build replies as JSON,
 * which are handed straight to the module or its response handler. The login callback, the
 * module's listener and the window-close hook each append a short string to mEvents. Each test
 * therefore asserts exactly which callbacks fired and in what order. setUp builds a fresh module
 * for every test after the context and Config are ready.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.JudgeTimingResponse;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.LoginJudgeModel;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictModuleTest {
    /**
     * Ordered record of callbacks, e.g. "execute xg_smrz" or "loginLimit T1 trace-1".
     */
    private final List<String> mEvents = new ArrayList<>();
    private AntiAddictModule mModule;

    /**
     * Login callback whose methods only record that they were called. onRequestLogin also records
     * the visitor switch value.
     */
    private final LoginAntiAddictCallBack mCallback = new LoginAntiAddictCallBack() {
        @Override
        public void onVisitorLogin() {
            mEvents.add("visitorLogin");
        }

        @Override
        public void onRegisterRealName() {
            mEvents.add("registerRealName");
        }

        @Override
        public void onExecuteInstruction(AntiAddictRet ret) {
            mEvents.add("execute " + ret.ruleFamily);
        }

        @Override
        public void onRequestLogin(int visitorSwitch) {
            mEvents.add("requestLogin " + visitorSwitch);
        }
    };

    @Before
    public void setUp() {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        Config.init();
        mModule = new AntiAddictModule();
        mModule.init();
        mModule.setAntiAddictionListener(new AntiAddictListener() {
            @Override
            public void onLoginLimitNotify(AntiAddictRet ret) {
                mEvents.add("loginLimit " + ret.title + " " + ret.getTraceId());
            }

            @Override
            public void onTimeLimitNotify(AntiAddictRet ret) {
                mEvents.add("timeLimit " + ret.ruleFamily + " " + ret.getTraceRuleName() + " " + ret.getTraceId());
            }
        });
        mModule.setRegisterWindowClose(() -> mEvents.add("windowClose"));
    }

    /**
     * Builds one instruction whose ruleName is the family plus "_rule" and whose title and content
     * are "T" and "C" plus the type. For example, type 1 gives "T1" and "C1", with an empty url.
     */
    private static JSONObject instruction(int type, int modal, String family) throws Exception {
        return new JSONObject().put("type", type).put("modal", modal).put("ruleFamily", family)
                .put("ruleName", family + "_rule").put("title", "T" + type).put("content", "C" + type).put("url", "");
    }

    /**
     * Wraps the instructions in a successful reply (ret 0) with traceId "trace-1". With no
     * arguments the instructions array is empty.
     */
    private static JSONObject judge(JSONObject... instructions) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject i : instructions) {
            list.put(i);
        }
        return new JSONObject().put("ret", 0).put("traceId", "trace-1").put("instructions", list);
    }

    @Test
    public void parsesInstructionsOfALoginReply() throws Exception {
        // The second instruction is an empty object. The list still keeps both, and the empty one
        // falls back to type 0 and an empty ruleFamily.
        LoginJudgeModel model = new LoginJudgeModel(judge(instruction(3, 1, "xg_smrz").put("url", "http://x/p"),
                new JSONObject()));

        assertEquals(2, model.instructionList.size());
        // AntiAddictRet pairs an instruction with the reply's traceId. The ruleName comes back
        // through getTraceRuleName.
        AntiAddictRet ret = new AntiAddictRet(model.instructionList.get(0), model.traceId);
        assertEquals(3, ret.type);
        assertEquals(1, ret.modal);
        assertEquals("xg_smrz", ret.ruleFamily);
        assertEquals("xg_smrz_rule", ret.getTraceRuleName());
        assertEquals("http://x/p", ret.url);
        assertEquals("trace-1", ret.getTraceId());
        assertEquals(0, model.instructionList.get(1).type);
        assertEquals("", model.instructionList.get(1).ruleFamily);
    }

    @Test
    public void loginInstructionReachesTheLoginModuleAndTheGame() throws Exception {
        // A reply with an instruction returns true. The login callback executes it first, and the
        // listener's login-limit notice follows once the main looper runs.
        assertTrue(mModule.checkAntiAddictionLoginRules(judge(instruction(1, 1, "xg_work_noplay")), null,
                mCallback, false));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("execute xg_work_noplay", "loginLimit T1 trace-1"), mEvents);
        // A reply whose instruction list is empty returns false.
        assertFalse(mModule.checkAntiAddictionLoginRules(judge(), null, mCallback, false));
    }

    @Test
    public void visitorEntersOnlyWhileTheVisitorSwitchAllowsIt() throws Exception {
        // visitorSwitch 1 with visitorLoginState 0 fires only onVisitorLogin and leaves the module
        // in visitor state. The real-name instruction itself produces no event.
        JSONObject visitor = new JSONObject().put("visitorSwitch", 1).put("visitorLoginState", 0);
        mModule.checkAntiAddictionLoginRules(judge(instruction(3, 0, "xg_smrz")), visitor, mCallback, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("visitorLogin"), mEvents);
        assertTrue(mModule.isVisitorState());

        mEvents.clear();
        // With visitorLoginState 1 the same reply only fires the register-window close hook.
        visitor.put("visitorLoginState", 1);
        mModule.checkAntiAddictionLoginRules(judge(instruction(3, 0, "xg_smrz")), visitor, mCallback, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("windowClose"), mEvents);
    }

    @Test
    public void judgeTimingReplySetsTheDurationAndNotifiesEachInstruction() throws Exception {
        JudgeTimingResponse response = new JudgeTimingResponse();
        // A reply with flag 0 and duration 1800 carrying two instructions of different families.
        response.parseSuccessResponse(200, new SafeJSONObject(judge(instruction(1, 0, "xg_work_tip"),
                instruction(2, 1, "xg_alltime_noplaytime")).put("flag", 0).put("duration", 1800)));

        // JudgeTimingResponseHandler is an inner class, so it is created from the module whose
        // duration it sets.
        mModule.new JudgeTimingResponseHandler().onResponse(response);
        shadowOf(Looper.getMainLooper()).idle();

        // The duration is stored, and each instruction yields its own time-limit notice, in reply
        // order, all with the same trace id.
        assertEquals(1800, mModule.getGameDuration());
        assertEquals(List.of("timeLimit xg_work_tip xg_work_tip_rule trace-1",
                "timeLimit xg_alltime_noplaytime xg_alltime_noplaytime_rule trace-1"), mEvents);

        mEvents.clear();
        JudgeTimingResponse failed = new JudgeTimingResponse();
        // A failed response (code -1) must leave the stored duration at 1800 and notify nothing.
        failed.parseFailureResponse(-1, "network error");
        mModule.new JudgeTimingResponseHandler().onResponse(failed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1800, mModule.getGameDuration());
        assertTrue(mEvents.isEmpty());
    }
}
