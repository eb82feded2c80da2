/* Part of the backend stand-in server: the paths for CGI report and the SDK report post. */
package standin.server;

final class ReportRoutes {
    private ReportRoutes() {
    }

    static void register(StandInServer server) {
    }
}
