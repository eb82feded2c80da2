/* Part of the backend stand-in server: the paths for menu, ads, share upload. */
package standin.server;

final class IconRoutes {
    private IconRoutes() {
    }

    static void register(StandInServer server) {
    }
}
