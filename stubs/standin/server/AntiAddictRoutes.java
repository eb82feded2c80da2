/* Part of the backend stand-in server: the paths for anti-addiction and real name. */
package standin.server;

final class AntiAddictRoutes {
    private AntiAddictRoutes() {
    }

    static void register(StandInServer server) {
    }
}
