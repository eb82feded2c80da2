/* Part of the backend stand-in server: the paths for message push. */
package standin.server;

final class MsgRoutes {
    private MsgRoutes() {
    }

    static void register(StandInServer server) {
    }
}
