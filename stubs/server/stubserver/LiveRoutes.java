package stubserver;

/** Endpoints of the live screens, answered from the server's content and the request's params. */
final class LiveRoutes {

    private LiveRoutes() {
    }

    static void register(StubServer s) {
    }
}
