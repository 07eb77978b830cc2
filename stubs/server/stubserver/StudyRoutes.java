package stubserver;

/** Endpoints of the class tab, study centre and video screens, answered from the server's content and the request's params. */
final class StudyRoutes {

    private StudyRoutes() {
    }

    static void register(StubServer s) {
    }
}
