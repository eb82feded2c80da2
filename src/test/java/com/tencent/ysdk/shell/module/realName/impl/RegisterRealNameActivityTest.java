/*
 * Drives the real-name registration page from RealNameApi.showRegisterPage through its views under
 * Robolectric, against a local StandInServer whose request log shows what was posted. Each test
 * opens the page as the SDK does, by taking the intent showRegisterPage started and building the
 * activity from it. It then clicks one control and checks the resulting toast, dialog, server log
 * entry or the results handed to the login-module callback. setUp needs the application context
 * and Config in place before the server starts, and tearDown calls ServerQuiet.await before the
 * next test.
 */
package com.tencent.ysdk.shell.module.realName.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.module.realName.RealNameApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.ServerQuiet;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterRealNameActivityTest {
    /**
     * Collects every BaseRet the page passes to the callback given to showRegisterPage. The back
     * test expects exactly one entry.
     */
    private final List<BaseRet> mLoginModuleResults = new ArrayList<>();
    private StandInServer mServer;

    @Before
    public void setUp() {
        YSDKSystem.getInstance().setupApplicationContext(RuntimeEnvironment.getApplication());
        Config.init();
        mServer = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        // Runs after each test. The next test's setUp starts the server again.
        ServerQuiet.await();
    }

    private RegisterRealNameActivity openPage() {
        RealNameApi.getInstance().showRegisterPage(ePlatform.QQ, "atk", "token-1", "小明", mLoginModuleResults::add);
        // Takes the intent that showRegisterPage started. getNextStartedActivity returns null when
        // nothing was started, which would then throw at getComponent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterRealNameActivity.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume, so the views exist before any findViewById.
        return Robolectric.buildActivity(RegisterRealNameActivity.class, started).setup().get();
    }

    /**
     * Resolves a view id by suffix in the app package: id("act_commit") looks up
     * com_tencent_ysdk_real_name_act_commit. An unknown name gives 0.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("com_tencent_ysdk_real_name_" + name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void pageShowsTheUserAndAnEmptyNameIsMarkedWithNothingSent() {
        RegisterRealNameActivity page = openPage();
        String header = ((TextView) page.findViewById(id("act_des1"))).getText().toString();
        // The header must mention both the platform and the user name passed to showRegisterPage.
        assertTrue(header, header.contains("QQ") && header.contains("小明"));

        // Log size taken before the click. An equal size afterwards proves the empty form sent no
        // request.
        int before = mServer.log().size();
        page.findViewById(id("act_commit")).performClick();
        // Runs the work the click posted, so the toast and the required-field marker are updated
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.VISIBLE, page.findViewById(id("act_name_must")).getVisibility());
        assertEquals(before, mServer.log().size());
    }

    @Test
    public void filledFormPostsAndTheResultDialogShowsTheFlagMessage() throws Exception {
        RegisterRealNameActivity page = openPage();
        ((EditText) page.findViewById(id("act_name"))).setText("张三");
        ((TextView) page.findViewById(id("act_identity_type"))).setText("居民身份证");
        ((EditText) page.findViewById(id("act_identity_num"))).setText("12345");
        ((CheckBox) page.findViewById(id("agreement_check_box"))).setChecked(true);
        page.findViewById(id("act_commit")).performClick();

        // Polls for up to 100 × 50 ms = 5 s, idling the looper each round. It accepts only a
        // dialog that is showing and contains the dialog_tips_des view, and ignores any other
        // dialog.
        Dialog result = null;
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing() && latest.findViewById(id("dialog_tips_des")) != null) {
                result = latest;
            }
        }
        assertNotNull(result);
        // Each log entry is the method and path together.
        assertTrue(mServer.log().contains("POST /hope/registerRealName"));
        // No user is logged in here, so the stand-in answers 100105.
        String expected = String.format(page.getString(page.getResources().getIdentifier(
                "com_tencent_ysdk_real_name_fail_server_error", "string", page.getPackageName())), 100105);
        // Builds the expected text from the app's server-error format string filled with that
        // code, so the test follows the resource text rather than a fixed copy.
        assertEquals(expected, ((TextView) result.findViewById(id("dialog_tips_des"))).getText().toString());
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() {
        RegisterRealNameActivity page = openPage();
        page.findViewById(id("act_agreement")).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The latest dialog must be the agreement dialog. Its web view is found through the
        // webview_dialog_webview id.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        WebView web = agreement.findViewById(id("webview_dialog_webview"));
        // The agreement loads from the app's bundled assets, not from the server.
        assertEquals("file:///android_asset/com_tencent_ysdk_real_name_agreement.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backTellsTheLoginModuleTheUserCancelled() {
        RegisterRealNameActivity page = openPage();
        page.findViewById(id("act_back")).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Back must both finish the page and hand the callback a single result with ret 1 and flag
        // 3101.
        assertTrue(page.isFinishing());
        assertEquals(1, mLoginModuleResults.size());
        assertEquals(1, mLoginModuleResults.get(0).ret);
        assertEquals(3101, mLoginModuleResults.get(0).flag);
    }
}
