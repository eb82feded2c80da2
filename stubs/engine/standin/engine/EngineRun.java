/*
 * Stand-in for the game engine (not the real engine), run under Robolectric as the app's host:
 * it starts the backend stand-in server, does the plugin host's SDK bootstrap, brings up the
 * launcher activity, hands each request of the JSON-lines file named by -Drequests to XAMain as
 * the engine would, and prints each answer; the activity prints every callback.
 * Start: mvn -q test -Dtest=EngineRun -Drequests=stubs/requests.example.jsonl
 * A line is {"channel": id, "call": name, "params": {...}} or, for the activity itself,
 * {"activity": "pause" | "resume" | "background" | "foreground" | "result" | "intent" | "press",
 * "requestCode": n, "resultCode": n, "extras": {...}, "uri": "...", "id": "..."}; "press" clicks
 * the view of that id name in the showing popup window, else on the game's screen; an intent that
 * another of the app's activities takes (a "uri" of its scheme) starts that one over the game, as
 * Android would;
 * "wait" (ms, default 300) is how long the main looper runs before the next line.
 */
package standin.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.prireza.main.XAMain;
import com.tencent.ysdk.shell.framework.YSDKSystem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import standin.server.StandInServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineRun {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        StandInServer.start(StandInServer.DEFAULT_PORT);
        YSDKSystem.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        settle(300);
        String file = System.getProperty("requests", "stubs/requests.example.jsonl");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("[engine] " + line);
            JSONObject request = new JSONObject(line);
            try {
                if (request.has("activity")) {
                    activity(game, request);
                } else {
                    JSONObject params = request.optJSONObject("params");
                    String answer = XAMain.callManager(request.getInt("channel"), request.getString("call"),
                            params == null ? new JSONObject() : params);
                    System.out.println("[engine] answer \"" + answer + "\"");
                }
            } catch (Exception e) {
                System.out.println("[engine] request failed: " + e);
                e.printStackTrace(System.out);
            }
            settle(request.optLong("wait", 300));
        }
        game.pause().stop().destroy();
        settle(300);
    }

    private static void activity(ActivityController<GameActivity> game, JSONObject request) throws Exception {
        switch (request.getString("activity")) {
            case "pause":
                game.pause();
                break;
            case "resume":
                game.resume();
                break;
            case "background":
                game.pause().stop();
                break;
            case "foreground":
                game.restart().resume();
                break;
            case "intent":
                Intent intent = intent(request);
                ResolveInfo target = game.get().getPackageManager().resolveActivity(intent, 0);
                if (target == null || GameActivity.class.getName().equals(target.activityInfo.name)) {
                    game.newIntent(intent);
                } else {
                    game.pause();
                    Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent)
                            .create();
                    game.resume();
                }
                break;
            case "press":
                Application app = RuntimeEnvironment.getApplication();
                int id = app.getResources().getIdentifier(request.getString("id"), "id", app.getPackageName());
                PopupWindow popup = shadowOf(app).getLatestPopupWindow();
                View view = popup != null && popup.isShowing() ? popup.getContentView().findViewById(id)
                        : game.get().findViewById(id);
                System.out.println("[engine] " + (view != null && view.performClick() ? "pressed" : "nothing to press"));
                break;
            case "result":
                Intent data = intent(request);
                ReflectionHelpers.callInstanceMethod(game.get(), "onActivityResult",
                        ClassParameter.from(int.class, request.getInt("requestCode")),
                        ClassParameter.from(int.class, request.getInt("resultCode")),
                        ClassParameter.from(Intent.class, data));
                break;
            default:
                System.out.println("[engine] unknown activity action");
        }
    }

    /** An intent with the request's "uri" (a VIEW intent) and "extras". */
    private static Intent intent(JSONObject request) throws Exception {
        Intent intent = request.has("uri")
                ? new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(request.getString("uri"))) : new Intent();
        JSONObject extras = request.optJSONObject("extras");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, extras.getString(key));
            }
        }
        return intent;
    }

    /** Runs the main looper for about ms, so posted work and the background threads' replies land. */
    private static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
