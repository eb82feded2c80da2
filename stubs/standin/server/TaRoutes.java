/* Part of the backend stand-in server: the paths for the analytics records that ThinkingAnalyticsSDK posts. */
package standin.server;

final class TaRoutes {
    private TaRoutes() {
    }

    static void register(StandInServer server) {
    }
}
