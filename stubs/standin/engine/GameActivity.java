/*
 * Stand-in for the game engine's launcher activity (not the real engine): it sets XAMain up with
 * itself and with a script bridge that prints each callback, and passes its lifecycle and
 * activity results on to XAMain, as the engine's activity does.
 */
package standin.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.prireza.main.XAMain;

/**
 * Forwards each lifecycle step, new intent, activity result, saved state, configuration change and
 * back press to the matching XAMain call. This happens after super, except for pause, stop,
 * destroy and back press, where XAMain goes first; sendMessage only prints.
 */
public class GameActivity extends Activity implements XAMain.ScriptBridge {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XAMain.setUp(this, this);
        XAMain.onCreate(savedInstanceState);
    }

    @Override
    public void sendMessage(String objName, String method, String message) {
        System.out.println("[callback] " + objName + "." + method + " " + message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        XAMain.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XAMain.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        XAMain.onResume();
    }

    @Override
    protected void onPause() {
        XAMain.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        XAMain.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        XAMain.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XAMain.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XAMain.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        XAMain.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        XAMain.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XAMain.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        XAMain.onBackPressed();
        super.onBackPressed();
    }
}
