/* Part of the backend stand-in server: the paths for login, relation. */
package standin.server;

final class UserRoutes {
    private UserRoutes() {
    }

    static void register(StandInServer server) {
    }
}
