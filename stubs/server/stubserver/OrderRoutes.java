package stubserver;

/** Endpoints of the order screens, answered from the server's content and the request's params. */
final class OrderRoutes {

    private OrderRoutes() {
    }

    static void register(StubServer s) {
    }
}
