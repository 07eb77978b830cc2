package stubserver;

/** Endpoints of the login screens, answered from the server's content and the request's params. */
final class LoginRoutes {

    private LoginRoutes() {
    }

    static void register(StubServer s) {
    }
}
