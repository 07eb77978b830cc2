package stubserver;

/** Endpoints of the home screens, answered from the server's content and the request's params. */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(StubServer s) {
    }
}
