/* Part of the backend stand-in server: the paths for pay-info encode. */
package standin.server;

final class PayRoutes {
    private PayRoutes() {
    }

    static void register(StandInServer server) {
    }
}
