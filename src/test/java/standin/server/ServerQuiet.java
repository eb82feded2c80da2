package standin.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * Runs the main looper until the stand-in server has answered every request and had no new one for
 * half a second, so that what a test set going (a reply, the dialog it shows) lands within that test
 * and not while Robolectric builds the next test's application.
 */
public final class ServerQuiet {
    private ServerQuiet() {
    }

    public static void await() {
        StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT);
        long end = System.currentTimeMillis() + 15000;
        int seen = -1;
        long since = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            int count = server.log().size();
            long now = System.currentTimeMillis();
            if (count != seen || server.answered() < count) {
                seen = count;
                since = now;
            } else if (now - since >= 500) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
