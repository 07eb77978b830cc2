package stubserver;

/** Endpoints of the cache screens, answered from the server's content and the request's params. */
final class CacheRoutes {

    private CacheRoutes() {
    }

    static void register(StubServer s) {
    }
}
