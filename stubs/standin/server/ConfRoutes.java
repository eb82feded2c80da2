/* Part of the backend stand-in server: the paths for cloud config, plugin files. */
package standin.server;

final class ConfRoutes {
    private ConfRoutes() {
    }

    static void register(StandInServer server) {
    }
}
