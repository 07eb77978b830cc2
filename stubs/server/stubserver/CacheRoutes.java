package stubserver;

import com.google.gson.JsonObject;

/** Endpoints of the cache screens, answered from the server's content and the request's params. */
final class CacheRoutes {

    private CacheRoutes() {
    }

    static void register(StubServer s) {
        // the media servers of the two live vendors: a Gensee recording by its number, Baijiayun videos and
        // playbacks by id, each given out only with its token
        s.fileRoute("/vod/", (id, p) -> file(s.find("vodRecordings", "number", id), null));
        s.fileRoute("/bjy/video/", (id, p) -> file(s.find("bjyVideos", "videoId", id), p.get("token")));
        s.fileRoute("/bjy/playback/", (id, p) -> file(s.find("bjyPlaybacks", "roomId", id), p.get("token")));
    }

    private static String file(JsonObject media, String token) {
        if (media == null || media.has("token") && !media.get("token").getAsString().equals(token)) {
            return null;
        }
        return media.get("file").getAsString();
    }
}
