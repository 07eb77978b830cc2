/*
 * Serves the class-tab, study-analysis, video and free-lesson routes from the stub server's JSON
 * lists. Most routes go through withUser, which replies with error 40006 when the session gives no
 * user. Study totals come from sum, which adds up the studyLogs entries whose daysAgo falls in the
 * asked range and counts qbAnswers by their date. getvideocode checks access in a fixed order:
 * guest session, unknown video, a coursePowers state of "1", then membership or a free video.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Endpoints of the class tab, study centre and video screens, answered from the server's content and the request's params. */
final class StudyRoutes {

    private StudyRoutes() {
    }

    static void register(StubServer s) {
        // ---- class tab
        s.route("/class/getClassPageData", withUser(s, (p, user) -> {
            JsonObject page = s.find("classPages", "courseId", String.valueOf(p.get("courseId")));
            if (page == null) {
                return StubServer.error(20001, "课程不存在");
            }
            JsonObject r = StubServer.ok();
            for (String key : new String[]{"isShowVod", "isShowLive", "isShowTK", "isShowDayExam", "isSignAgreetment"}) {
                r.add(key, page.get(key));
            }
            r.addProperty("examDay", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(),
                    LocalDate.parse(page.get("examDate").getAsString()))));
            int[] sum = sum(s, user, List.of(p.get("courseId")), Integer.MAX_VALUE, 0); // all time
            r.addProperty("vodTimeLength", String.valueOf(sum[0]));
            r.addProperty("liveTimeLength", String.valueOf(sum[1]));
            r.addProperty("shuatiCount", String.valueOf(sum[2]));
            return r;
        }));
        s.route("/myStudyCenter/fasterRelearn", withUser(s, (p, user) -> {
            JsonObject power = power(s, user, p.get("courseid"));
            if (power == null || !"4".equals(power.get("state").getAsString())) {
                return StubServer.error(20005, "该课程无需重学");
            }
            power.addProperty("state", "2");
            JsonObject r = StubServer.ok();
            r.addProperty("errmsg", "重学申请已通过，快去学习吧");
            return r;
        }));
        s.route("/study/addStudyTime", withUser(s, (p, user) -> {
            JsonObject video = s.find("videos", "vid", String.valueOf(p.get("id")));
            JsonObject log = new JsonObject();
            log.add("uid", user.get("uid"));
            log.addProperty("courseId", video != null ? video.get("courseId").getAsString() : p.get("courseid"));
            log.addProperty("daysAgo", 0);
            boolean live = "live".equals(p.get("state")) || "vod".equals(p.get("state"));
            log.addProperty("vod", live ? 0 : Integer.parseInt(p.get("studytime")));
            log.addProperty("live", live ? Integer.parseInt(p.get("studytime")) : 0);
            s.list("studyLogs").add(log);
            return StubServer.ok();
        }));

        // ---- academic analysis
        s.route("/study/getStudyRecordByExamDate", withUser(s, (p, user) -> {
            List<String> courses = p.containsKey("courseId") ? List.of(p.get("courseId"))
                    : courseIds(s, p.get("categoryId"));
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("examPeriods")) {
                JsonObject period = e.getAsJsonObject();
                if (period.get("categoryId").getAsString().equals(p.get("categoryId"))) {
                    int[] sum = sum(s, user, courses, period.get("fromDaysAgo").getAsInt(), period.get("toDaysAgo").getAsInt());
                    JsonObject record = new JsonObject();
                    record.add("title", period.get("title"));
                    record.addProperty("totalWatchvod", sum[0]);
                    record.addProperty("totalWatchlive", sum[1]);
                    record.addProperty("totalShuatiNum", sum[2]);
                    record.addProperty("shuatiTimeLength", sum[4]);
                    list.add(record);
                }
            }
            int[] today = sum(s, user, courses, 0, 0);
            JsonObject r = StubServer.ok();
            r.add("list", list);
            r.addProperty("watchvod", today[0]);
            r.addProperty("watchlive", today[1]);
            r.addProperty("shuatiNum", today[2]);
            return r;
        }));
        s.route("/learning/getLearningAnalysis", withUser(s, (p, user) -> {
            List<String> courses = Arrays.asList(p.get("courseid").split(","));
            LocalDate from = LocalDate.parse(p.get("begintime").substring(0, 10));
            LocalDate to = LocalDate.parse(p.get("endtime").substring(0, 10));
            Map<String, JsonArray> trends = new LinkedHashMap<>();
            for (String metric : new String[]{"vod", "live", "answer", "accuracy"}) {
                trends.put(metric, new JsonArray());
            }
            for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
                int daysAgo = (int) ChronoUnit.DAYS.between(day, LocalDate.now());
                int[] sum = sum(s, user, courses, daysAgo, daysAgo);
                trends.get("vod").add(point(day, "score", sum[0]));
                trends.get("live").add(point(day, "score", sum[1]));
                trends.get("answer").add(point(day, "times", sum[2]));
                trends.get("accuracy").add(point(day, "accuracy", sum[2] == 0 ? 0 : sum[3] * 100 / sum[2]));
            }
            JsonObject r = StubServer.ok();
            trends.forEach((metric, trend) -> {
                JsonObject o = new JsonObject();
                o.add("trend", trend);
                r.add(metric, o);
            });
            return r;
        }));

        // ---- video lessons
        s.route("/video/getvideoAndTermLiveModulelistbycid", withUser(s, (p, user) -> {
            JsonObject r = StubServer.ok();
            r.add("videomodulelist", select(s, "videoModules", "courseId", p.get("courseid"), "title", "module", "cover"));
            r.add("liveTermList", select(s, "liveTerms", "courseId", p.get("courseid"), "title", "module", "termid", "cover"));
            return r;
        }));
        s.route("/video/getModuleVideoSource", p -> {
            JsonObject module = module(s, p.get("courseid"), p.get("module"));
            if (module == null) {
                return StubServer.error(20001, "模块不存在");
            }
            JsonObject r = StubServer.ok();
            r.add("videosource", module.get("videosource"));
            return r;
        });
        s.route("/knowPoint/getlist", withUser(s, (p, user) -> {
            Map<String, Map<String, JsonArray>> tree = new LinkedHashMap<>();
            for (JsonElement e : s.list("knowPoints")) {
                JsonObject kp = e.getAsJsonObject();
                if (kp.get("courseId").getAsString().equals(p.get("courseid"))) {
                    JsonObject trd = new JsonObject();
                    trd.add("id", kp.get("id"));
                    trd.add("name", kp.get("name"));
                    trd.add("isfree", kp.get("isfree"));
                    trd.addProperty("isbuy", member(user, p.get("courseid")) ? "1" : "0");
                    tree.computeIfAbsent(kp.get("fst").getAsString(), k -> new LinkedHashMap<>())
                            .computeIfAbsent(kp.get("snd").getAsString(), k -> new JsonArray()).add(trd);
                }
            }
            JsonArray fst = new JsonArray();
            tree.forEach((fstName, snds) -> {
                JsonArray snd = new JsonArray();
                snds.forEach((sndName, trd) -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", sndName);
                    o.add("trd", trd);
                    snd.add(o);
                });
                JsonObject o = new JsonObject();
                o.addProperty("name", fstName);
                o.add("snd", snd);
                fst.add(o);
            });
            JsonObject r = StubServer.ok();
            r.add("fst", fst);
            return r;
        }));
        s.route("/video/getvideolist", withUser(s, (p, user) -> {
            JsonObject module = module(s, p.get("courseid"), p.get("type"));
            if (module == null) {
                return StubServer.error(20001, "模块不存在");
            }
            int grade = module.get("grade").getAsInt();
            // chapter -> videos (grade 2) or chapter -> section -> videos (grade 3), in the content's order
            Map<String, Map<String, JsonArray>> tree = new LinkedHashMap<>();
            for (JsonElement e : s.list("videos")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("courseId").getAsString().equals(p.get("courseid")) && v.get("module").getAsString().equals(p.get("type"))) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"title", "vid", "cover"}) {
                        item.add(key, v.get(key));
                    }
                    tree.computeIfAbsent(v.get("chapter").getAsString(), k -> new LinkedHashMap<>())
                            .computeIfAbsent(grade == 3 ? v.get("section").getAsString() : "", k -> new JsonArray()).add(item);
                }
            }
            JsonArray list = new JsonArray();
            tree.forEach((chapter, sections) -> {
                JsonArray onelist = new JsonArray();
                sections.forEach((section, videos) -> {
                    if (grade == 3) {
                        JsonObject two = new JsonObject();
                        two.addProperty("two", section);
                        two.add("twolist", videos);
                        onelist.add(two);
                    } else {
                        onelist.addAll(videos);
                    }
                });
                JsonObject one = new JsonObject();
                one.addProperty("one", chapter);
                one.add("onelist", onelist);
                list.add(one);
            });
            JsonObject r = StubServer.ok();
            r.addProperty("grade", grade);
            r.addProperty("memberSysId", p.get("courseid"));
            r.addProperty("isshare", module.has("isshare") ? module.get("isshare").getAsString() : "0");
            r.add("list", list);
            return r;
        }));
        s.route("/video/getvideocode", withUser(s, (p, user) -> {
            if (user.has("guestUuid")) {
                return StubServer.error(20003, "请登录后学习");
            }
            JsonObject video = s.find("videos", "vid", String.valueOf(p.get("vid")));
            if (video == null || !video.get("courseId").getAsString().equals(p.get("courseid"))) {
                return StubServer.error(20001, "视频不存在");
            }
            JsonObject power = power(s, user, p.get("courseid"));
            if (power != null && "1".equals(power.get("state").getAsString())) {
                return StubServer.error(10003, "您还未签署相关协议");
            }
            if (!member(user, p.get("courseid")) && !"1".equals(video.get("isfree").getAsString())) {
                return StubServer.error(40036, "您尚未购买该课程");
            }
            JsonObject r = StubServer.ok();
            for (String key : new String[]{"title", "cover", "videocode", "kejianurl"}) {
                r.add(key, video.get(key));
            }
            JsonObject position = null;
            JsonObject evaluation = null;
            for (JsonElement e : s.list("livePositions")) { // kept by /live/savelastplayposition
                JsonObject o = e.getAsJsonObject();
                position = o.get("uid").getAsString().equals(user.get("uid").getAsString()) && o.get("code").getAsString().equals(p.get("vid"))
                        && o.get("type").getAsString().equals(p.get("type")) ? o : position;
            }
            for (JsonElement e : s.list("evaluations")) { // kept by /video/evaluateAuditionClass
                JsonObject o = e.getAsJsonObject();
                evaluation = o.get("uid").equals(user.get("uid")) && o.get("vid").getAsString().equals(p.get("vid")) ? o : evaluation;
            }
            r.addProperty("lastposition", position == null ? 0 : position.get("lastposition").getAsInt());
            r.addProperty("isEvaluation", evaluation == null ? "0" : "1");
            JsonObject teacher = s.find("teachers", "teacherid", video.get("teacherid").getAsString());
            if (teacher != null) {
                JsonObject detail = teacher.deepCopy();
                JsonObject stars = new JsonObject();
                stars.add("avgXing", detail.remove("avgXing"));
                detail.add("evaluation", stars);
                r.add("evaluationDetail", detail);
            }
            return r;
        }));

        // ---- free lessons
        s.route("/video/getFreeVideoTermListByCategoryid", p -> {
            JsonArray all = new JsonArray();
            for (JsonElement e : s.list("freeLessons")) {
                JsonObject term = e.getAsJsonObject();
                boolean course = p.get("courseId") == null || p.get("courseId").isEmpty()
                        || term.get("courseId").getAsString().equals(p.get("courseId"));
                // type 2 asks for the playlist of a player: the video lessons only
                if (term.get("categoryId").getAsString().equals(p.get("categoryid")) && course
                        && (!"2".equals(p.get("type")) || "0".equals(term.get("isliveclass").getAsString()))) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"id", "courseId", "title", "isliveclass"}) {
                        item.add(key, term.get(key));
                    }
                    all.add(item);
                }
            }
            int size = Integer.parseInt(p.getOrDefault("pagesize", "10"));
            int index = Integer.parseInt(p.getOrDefault("pageindex", "1"));
            JsonArray page = new JsonArray();
            for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) {
                page.add(all.get(i));
            }
            JsonObject r = StubServer.ok();
            r.add("list", page);
            r.addProperty("count", all.size());
            return r;
        });
        s.route("/video/getFreeVideoList", withUser(s, (p, user) -> {
            JsonObject term = s.find("freeLessons", "id", String.valueOf(p.get("termid")));
            if (term == null) {
                return StubServer.error(20001, "试听课不存在");
            }
            JsonObject r = StubServer.ok();
            r.add("list", term.get("videos"));
            return r;
        }));
        s.route("/video/getFreeVideoDetail", withUser(s, (p, user) -> {
            for (JsonElement e : s.list("freeLessons")) {
                for (JsonElement v : e.getAsJsonObject().getAsJsonArray("videos")) {
                    JsonObject video = v.getAsJsonObject();
                    if (video.get("Id").getAsString().equals(p.get("vid"))) {
                        JsonObject r = StubServer.ok();
                        for (String key : new String[]{"videocode", "kejianurl", "livesource", "parameters"}) {
                            r.add(key, video.get(key));
                        }
                        return r;
                    }
                }
            }
            return StubServer.error(20001, "试听课不存在");
        }));
    }

    private interface UserRoute {
        JsonObject apply(Map<String, String> p, JsonObject user);
    }

    /** Answers 40006 for an unknown session, otherwise hands the session's user to the route. */
    private static Function<Map<String, String>, JsonObject> withUser(StubServer s, UserRoute route) {
        return p -> {
            JsonObject user = s.sessionUser(p);
            return user == null ? expired() : route.apply(p, user);
        };
    }

    private static JsonObject expired() {
        return StubServer.error(40006, "登录已过期，请重新登录");
    }

    private static boolean member(JsonObject user, String courseId) {
        return user.has("memberCourses") && user.getAsJsonArray("memberCourses").contains(new JsonPrimitive(courseId));
    }

    /** The user's recorded state for a course (signing, expiry, freeze ...), or null. */
    private static JsonObject power(StubServer s, JsonObject user, String courseId) {
        for (JsonElement e : s.list("coursePowers")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("uid").equals(user.get("uid")) && o.get("courseId").getAsString().equals(courseId)) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject module(StubServer s, String courseId, String module) {
        for (JsonElement e : s.list("videoModules")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("courseId").getAsString().equals(courseId) && o.get("module").getAsString().equals(module)) {
                return o;
            }
        }
        return null;
    }

    private static List<String> courseIds(StubServer s, String categoryId) {
        JsonObject exam = s.find("exams", "categoryId", String.valueOf(categoryId));
        List<String> ids = new ArrayList<>();
        if (exam != null) {
            exam.getAsJsonArray("courseList").forEach(c -> ids.add(c.getAsJsonObject().get("id").getAsString()));
        }
        return ids;
    }

    /** The items of list {@code name} whose {@code key} is {@code value}, with only the given fields. */
    private static JsonArray select(StubServer s, String name, String key, String value, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(key).getAsString().equals(value)) {
                JsonObject item = new JsonObject();
                for (String field : fields) {
                    item.add(field, o.get(field));
                }
                out.add(item);
            }
        }
        return out;
    }

    /**
     * Sums the user's study logs of the courses between fromDaysAgo and toDaysAgo (inclusive):
     * video seconds, live seconds, answers, correct answers, seconds spent answering. The answers
     * given in practice (qbAnswers) count as answers too.
     */
    private static int[] sum(StubServer s, JsonObject user, List<String> courses, int fromDaysAgo, int toDaysAgo) {
        int[] sum = new int[5];
        String[] keys = {"vod", "live", "answers", "correct", "answerTime"};
        for (JsonElement e : s.list("studyLogs")) {
            JsonObject log = e.getAsJsonObject();
            int daysAgo = log.get("daysAgo").getAsInt();
            if (log.get("uid").equals(user.get("uid")) && courses.contains(log.get("courseId").getAsString())
                    && daysAgo <= fromDaysAgo && daysAgo >= toDaysAgo) {
                for (int i = 0; i < keys.length; i++) {
                    sum[i] += log.has(keys[i]) ? log.get(keys[i]).getAsInt() : 0;
                }
            }
        }
        for (JsonElement e : s.list("qbAnswers")) {
            JsonObject answer = e.getAsJsonObject();
            long daysAgo = ChronoUnit.DAYS.between(LocalDate.parse(answer.get("date").getAsString()), LocalDate.now());
            if (answer.get("uid").equals(user.get("uid")) && courses.contains(answer.get("courseId").getAsString())
                    && daysAgo <= fromDaysAgo && daysAgo >= toDaysAgo) {
                sum[2]++;
                sum[3] += "1".equals(answer.get("isright").getAsString()) ? 1 : 0;
            }
        }
        return sum;
    }

    private static JsonObject point(LocalDate day, String key, int value) {
        JsonObject o = new JsonObject();
        o.addProperty("pt", day.toString());
        o.addProperty(key, String.valueOf(value));
        return o;
    }
}
