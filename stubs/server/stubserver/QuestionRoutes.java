package stubserver;

/** Endpoints of the question screens, answered from the server's content and the request's params. */
final class QuestionRoutes {

    private QuestionRoutes() {
    }

    static void register(StubServer s) {
    }
}
