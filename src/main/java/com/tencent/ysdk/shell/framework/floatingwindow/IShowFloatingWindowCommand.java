package com.tencent.ysdk.shell.framework.floatingwindow;

/**
 * A window to show over the game's main activity, run by FloatingWindowManager now or at the
 * main activity's next resume.
 */
public interface IShowFloatingWindowCommand {

    /** Shows the window; runs on the UI thread. */
    void execute();

    /** Reported with the show events (3 is the login ad). */
    int getFloatingWindowType();
}
