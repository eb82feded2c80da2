/* Part of the backend stand-in server: the list of each area's routes. */
package standin.server;

final class Routes {
    private Routes() {
    }

    static void registerAll(StandInServer server) {
        ConfRoutes.register(server);
        UserRoutes.register(server);
        PayRoutes.register(server);
        MsgRoutes.register(server);
        AntiAddictRoutes.register(server);
        IconRoutes.register(server);
        ReportRoutes.register(server);
        TaRoutes.register(server);
    }
}
