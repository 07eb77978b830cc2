package stubserver;

/** Endpoints of the account screens, answered from the server's content and the request's params. */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(StubServer s) {
    }
}
