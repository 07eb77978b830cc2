package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Endpoints of the cache screens, answered from the server's content and the request's params. */
final class CacheRoutes {

    private CacheRoutes() {
    }

    static void register(StubServer s) {
        // the handouts of a live for LiveDownPDFActivity
        s.route("/live/getlivedocumentList", p -> {
            if (s.sessionUser(p) == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("liveDocuments")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("channelNumber").getAsString().equals(p.get("channelNumber"))
                        && d.get("courseId").getAsString().equals(p.get("courseId"))) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"id", "title", "fileUrl"}) {
                        row.add(key, d.get(key));
                    }
                    list.add(row);
                }
            }
            JsonObject r = StubServer.ok();
            r.add("list", list);
            return r;
        });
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
