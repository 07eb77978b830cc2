package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Endpoints of the live screens, answered from the server's content and the request's params. A live lesson keeps its
 * day as an offset from today ("day") and its clock times ("start", "end"), so its state (upcoming, live, replay) follows
 * the real clock.
 */
final class LiveRoutes {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private LiveRoutes() {
    }

    static void register(StubServer s) {
        s.route("/live/getDoubleTeacherList", p -> {
            JsonObject user = s.sessionUser(p);
            if (user == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            JsonArray teachers = new JsonArray();
            for (JsonElement e : s.list("liveTeachers")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("courseId").getAsString().equals(p.get("courseid"))) {
                    JsonObject teacher = new JsonObject();
                    for (String key : new String[]{"teacherId", "teachername", "teachericon"}) {
                        teacher.add(key, t.get(key));
                    }
                    teacher.addProperty("isUserBind", t.getAsJsonArray("bindUids").contains(user.get("uid")) ? "1" : "0");
                    teachers.add(teacher);
                }
            }
            JsonObject r = StubServer.ok();
            r.add("teacherList", teachers);
            return r;
        });
        s.route("/live/getLiveModule", p -> {
            if (s.sessionUser(p) == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            JsonArray modules = new JsonArray();
            for (JsonElement e : s.list("liveModules")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("courseId").getAsString().equals(p.get("courseId"))
                        && (p.get("teacherid") == null || p.get("teacherid").equals(text(m, "teacherid")))) {
                    modules.add(m);
                }
            }
            JsonObject r = StubServer.ok();
            r.addProperty("teacherid", p.get("teacherid") == null ? "" : p.get("teacherid"));
            r.add("liveModule", modules);
            return r;
        });
        s.route("/live/getLiveClassList", p -> {
            if (s.sessionUser(p) == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            JsonArray modules = new JsonArray();
            for (JsonElement e : s.list("liveModules")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("courseId").getAsString().equals(p.get("courseid")) && text(m, "termId").equals(p.get("termid"))) {
                    modules.add(m);
                }
            }
            JsonObject r = StubServer.ok();
            r.add("list", modules);
            return r;
        });
        s.route("/live/getlivelist", p -> livelist(s, p));
        s.route("/live/getvideocodebychannelnumber_v2", p -> {
            if (s.sessionUser(p) == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            JsonObject live = s.find("lives", "channelNumber", String.valueOf(p.get("channelnumber")));
            if (live == null) {
                return StubServer.error(30001, "直播不存在");
            }
            JsonObject r = StubServer.ok();
            r.add("livesource", live.get("livesource"));
            r.add("livetype", live.get("type"));
            r.addProperty("state", end(live).isBefore(LocalDateTime.now()) ? "vod" : "live");
            for (String key : new String[]{"title", "cover", "videocode", "kejian", "kejianId", "talkroomid", "parameters"}) {
                if (live.has(key)) {
                    r.add(key, live.get(key));
                }
            }
            r.addProperty("kejiancover", live.get("cover").getAsString());
            r.addProperty("liveStartTime", start(live).format(TIME));
            r.addProperty("liveEndTime", end(live).format(TIME));
            return r;
        });
        s.route("/live/getnickname_v2", p -> {
            JsonObject user = s.find("users", "uid", String.valueOf(p.get("uid")));
            if (user == null) {
                return StubServer.error(10002, "用户不存在");
            }
            JsonObject r = StubServer.ok();
            r.add("nickName", user.getAsJsonObject("userInfo").get("nickName"));
            r.add("icon", user.getAsJsonObject("userInfo").get("icon"));
            return r;
        });
        s.route("/live/getlastplayposition", p -> {
            JsonObject r = StubServer.ok();
            JsonObject saved = position(s, p);
            r.addProperty("lastposition", saved == null ? 0 : saved.get("lastposition").getAsInt());
            r.addProperty("unitid", saved == null ? "" : text(saved, "unitid"));
            return r;
        });
        s.route("/live/savelastplayposition", p -> {
            if (s.sessionUser(p) == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            JsonObject saved = position(s, p);
            if (saved != null) {
                s.list("livePositions").remove(saved);
            }
            p.put("addtime", LocalDateTime.now().format(TIME));
            return Routes.store(s, "livePositions", p);
        });
        // the user's watch records (the saved positions) of the course: its lives (type "live") or its videos
        s.route("/study/getLiveOrVodList", p -> {
            if (s.sessionUser(p) == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            boolean lives = "live".equals(p.get("type"));
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("livePositions")) {
                JsonObject o = e.getAsJsonObject();
                JsonObject watched = lives ? s.find("lives", "channelNumber", text(o, "code")) : s.find("videos", "vid", text(o, "code"));
                if (watched != null && text(o, "uid").equals(p.get("uid")) && text(o, "courseid").equals(p.get("courseid"))) {
                    JsonObject row = new JsonObject();
                    row.add("title", o.get("title"));
                    row.add("coverurl", watched.get("cover"));
                    row.add("duration", o.get("lastposition"));
                    row.add("addtime", o.get("addtime"));
                    list.add(row);
                }
            }
            JsonObject r = StubServer.ok();
            r.add("list", list);
            return r;
        });
        // the length of each stay in a room
        s.route("/study/addClassTime", p -> s.sessionUser(p) == null
                ? StubServer.error(40006, "登录已过期，请重新登录") : Routes.store(s, "classTimes", p));
        s.route("/live/getchatroomtoken", p -> {
            JsonObject user = s.sessionUser(p);
            if (user == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            JsonObject r = StubServer.ok();
            r.addProperty("usersig", UUID.nameUUIDFromBytes((user.get("uid").getAsString() + p.get("sessionid")).getBytes())
                    .toString());
            return r;
        });
        s.route("/live/getchatlog", p -> {
            if (s.sessionUser(p) == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            JsonObject live = s.find("lives", "channelNumber", String.valueOf(p.get("channelnumber")));
            List<JsonObject> logs = new ArrayList<>();
            for (JsonElement e : s.list("liveChatlogs")) {
                JsonObject stored = e.getAsJsonObject();
                if (!stored.get("channelnumber").getAsString().equals(p.get("channelnumber"))) {
                    continue;
                }
                JsonObject log = new JsonObject();
                for (String key : new String[]{"nickname", "icourl", "chatcontent"}) {
                    log.add(key, stored.get(key));
                }
                // a seeded log is said at a minute of its lesson, a sent one at its time
                long at = stored.has("timestamp") ? stored.get("timestamp").getAsLong() : live == null ? 0
                        : start(live).plusMinutes(stored.get("minute").getAsLong()).atZone(ZoneId.systemDefault())
                        .toEpochSecond();
                log.addProperty("timestamp", at);
                if (at >= seconds(p.get("begintime"), Long.MIN_VALUE) && at <= seconds(p.get("endtime"), Long.MAX_VALUE)) {
                    logs.add(log);
                }
            }
            logs.sort(Comparator.comparingLong(o -> o.get("timestamp").getAsLong()));
            JsonObject r = StubServer.ok();
            r.add("chatloglist", page(logs, p));
            return r;
        });
        s.route("/live/addchatlog", p -> {
            if (s.sessionUser(p) == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            if (p.get("chatcontent") == null || p.get("chatcontent").trim().isEmpty()) {
                return StubServer.error(40002, "发送内容不能为空");
            }
            String channel = String.valueOf(p.get("channelnumber"));
            // a class live's channel, or a public live's (its room chats the same way)
            if (s.find("lives", "channelNumber", channel) == null && s.find("publicLives", "channelnumber", channel) == null) {
                return StubServer.error(30001, "直播不存在");
            }
            JsonObject log = new JsonObject();
            log.addProperty("channelnumber", p.get("channelnumber"));
            log.addProperty("uid", p.get("uid"));
            log.addProperty("nickname", p.get("nickname"));
            log.addProperty("icourl", p.get("icon") == null ? "" : p.get("icon"));
            log.addProperty("chatcontent", p.get("chatcontent"));
            log.addProperty("livesource", p.get("livesource"));
            log.addProperty("timestamp", System.currentTimeMillis() / 1000);
            s.list("liveChatlogs").add(log);
            return StubServer.ok();
        });
        s.route("/live/getlivedocumentList", p -> {
            if (s.sessionUser(p) == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            JsonArray docs = new JsonArray();
            for (JsonElement e : s.list("liveDocuments")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("channelNumber").getAsString().equals(p.get("channelNumber"))
                        && (p.get("courseId") == null || d.get("courseId").getAsString().equals(p.get("courseId")))) {
                    docs.add(d);
                }
            }
            JsonObject r = StubServer.ok();
            r.add("list", docs);
            return r;
        });
        s.route("/video/isEvaluateAuditionClass", p -> {
            if (s.sessionUser(p) == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            for (JsonElement e : s.list("evaluations")) {
                JsonObject ev = e.getAsJsonObject();
                if (text(ev, "uid").equals(p.get("uid")) && text(ev, "vid").equals(p.get("vid"))
                        && text(ev, "module").equals(p.get("module"))) {
                    return StubServer.error(30002, "已评价");
                }
            }
            return StubServer.ok();
        });
        s.route("/video/evaluateAuditionClass", p -> {
            if (s.sessionUser(p) == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            String evaluation = p.get("evaluation");
            if (evaluation == null || !evaluation.matches("(10|[1-9])(,(10|[1-9])){4}")) {
                return StubServer.error(30003, "请完成打分");
            }
            String advise = p.get("advise") == null ? "" : p.get("advise");
            if (advise.matches(".*[<>&].*")) {
                return StubServer.error(40003, "评价语不能包含特殊字符");
            }
            if (advise.length() > 200) {
                return StubServer.error(30004, "最多输入200字符");
            }
            p.put("addtime", LocalDateTime.now().format(TIME));
            return Routes.store(s, "evaluations", p);
        });
        // a teacher and the evaluations of the teacher's lessons; stars are the scores (2 a star) averaged
        s.route("/video/getTeacherDetails", p -> {
            if (s.sessionUser(p) == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            JsonObject teacher = s.find("teachers", "teacherid", String.valueOf(p.get("teacherid")));
            if (teacher == null) {
                return StubServer.error(20001, "暂无教师详细信息~");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("evaluations")) {
                JsonObject ev = e.getAsJsonObject();
                JsonObject video = s.find("videos", "vid", text(ev, "vid"));
                JsonObject author = s.find("users", "uid", text(ev, "uid")); // gone once its account is destroyed
                if (author != null && video != null && text(video, "teacherid").equals(text(teacher, "teacherid"))) {
                    JsonObject user = author.getAsJsonObject("userInfo");
                    JsonObject row = new JsonObject();
                    row.add("icon", user.get("icon"));
                    row.add("usernick", user.get("nickName"));
                    row.add("addtime", ev.get("addtime"));
                    row.add("advise", ev.get("advise"));
                    row.addProperty("xing", Math.round(Arrays.stream(text(ev, "evaluation").split(","))
                            .mapToInt(Integer::parseInt).average().orElse(0) / 2));
                    list.add(row);
                }
            }
            JsonObject r = StubServer.ok();
            for (String key : new String[]{"teacherName", "teacherIcon", "teacherDetail", "mainspeak"}) {
                r.add(key, teacher.get(key));
            }
            r.add("list", list);
            return r;
        });
    }

    /** Lessons filtered by the params the live screens send, oldest first, with their times and state for now. */
    private static JsonObject livelist(StubServer s, Map<String, String> p) {
        if (s.sessionUser(p) == null) {
            return StubServer.error(40006, "登录已过期，请重新登录");
        }
        LocalDateTime now = LocalDateTime.now();
        String month = p.get("livedate") == null ? null : p.get("livedate").substring(0, 7);
        List<JsonObject> lessons = new ArrayList<>();
        TreeSet<String> dates = new TreeSet<>();
        for (JsonElement e : s.list("lives")) {
            JsonObject live = e.getAsJsonObject();
            JsonObject module = s.find("liveModules", "liveid", live.get("liveid").getAsString());
            JsonObject exam = examOf(s, live.get("courseId").getAsString());
            String day = start(live).toLocalDate().toString();
            boolean ended = end(live).isBefore(now);
            if ((p.get("categoryid") != null && !p.get("categoryid").equals(exam.get("categoryId").getAsString()))
                    || (p.get("courseid") != null && !"100000".equals(p.get("courseid"))
                    && !p.get("courseid").equals(live.get("courseId").getAsString()))
                    || (p.get("liveid") != null && !p.get("liveid").equals(live.get("liveid").getAsString()))
                    || (p.get("teacherid") != null && !p.get("teacherid").equals(text(module, "teacherid")))
                    || (p.get("termId") != null && !p.get("termId").equals(text(module, "termId")))
                    || ("3".equals(p.get("State")) && ended) || ("4".equals(p.get("State")) && !ended)) {
                continue;
            }
            if (month != null && day.startsWith(month)) {
                dates.add(day);
            }
            if (p.get("livedate") == null || p.get("livedate").equals(day)) {
                lessons.add(lesson(live, module, exam, now));
            }
        }
        lessons.sort(Comparator.comparing(o -> o.get("startTime").getAsString()));
        JsonObject r = StubServer.ok();
        int size = p.get("pagesize") == null ? Math.max(1, lessons.size()) : Integer.parseInt(p.get("pagesize"));
        r.addProperty("pageCount", (lessons.size() + size - 1) / size);
        r.add("vip_list", page(lessons, p));
        JsonObject module = p.get("liveid") == null ? null : s.find("liveModules", "liveid", p.get("liveid"));
        r.addProperty("cover", module == null ? "" : text(module, "cover"));
        JsonObject teacher = new JsonObject();
        JsonObject t = module == null || !module.has("teacherid") ? null
                : s.find("liveTeachers", "teacherId", module.get("teacherid").getAsString());
        if (t != null) {
            teacher.add("icon", t.get("teachericon"));
            teacher.add("truename", t.get("teachername"));
            teacher.add("jieshao", t.get("jieshao"));
        }
        r.add("teacher", teacher);
        if (month != null) {
            JsonArray dateList = new JsonArray();
            for (String d : dates) {
                JsonObject o = new JsonObject();
                o.addProperty("date", d);
                dateList.add(o);
            }
            r.add("dateList", dateList);
        }
        return r;
    }

    /** A lesson as the lists show it (LiveList.Vip_list, LivePreview and Syllabus read the fields they know). */
    private static JsonObject lesson(JsonObject live, JsonObject module, JsonObject exam, LocalDateTime now) {
        JsonObject course = null;
        for (JsonElement c : exam.getAsJsonArray("courseList")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(live.get("courseId").getAsString())) {
                course = c.getAsJsonObject();
            }
        }
        JsonObject o = new JsonObject();
        for (String key : new String[]{"channelNumber", "courseId", "type", "title", "teacher", "teachericon", "teacherdetail"}) {
            o.add(key, live.get(key));
        }
        o.add("courseName", course.get("title"));
        o.add("shortCourseName", course.get("shortTitle"));
        o.addProperty("livemodule_title", module == null ? "" : text(module, "shorttitle"));
        LocalDateTime start = start(live);
        LocalDateTime end = end(live);
        o.addProperty("liveday", start.toLocalDate().toString());
        o.addProperty("startTime", start.format(TIME));
        o.addProperty("endTime", end.format(TIME));
        o.addProperty("starttime", start.format(DateTimeFormatter.ofPattern("HH:mm")));
        o.addProperty("endtime", end.format(DateTimeFormatter.ofPattern("HH:mm")));
        String hint;
        String state;
        if (end.isBefore(now)) {
            hint = "0";
            state = "回放";
        } else if (!start.isAfter(now)) {
            hint = "1";
            state = "直播中";
        } else {
            long minutes = Duration.between(now, start).toMinutes();
            hint = minutes / 1440 + "天" + minutes % 1440 / 60 + "小时" + minutes % 60 + "分";
            state = minutes < 1440 ? "即将开始" : "待开始";
        }
        o.addProperty("timerHintDateLately", hint);
        o.addProperty("timerHintDate", hint);
        o.addProperty("state", state);
        return o;
    }

    private static LocalDateTime start(JsonObject live) {
        return LocalDate.now().plusDays(live.get("day").getAsLong()).atTime(LocalTime.parse(live.get("start").getAsString()));
    }

    private static LocalDateTime end(JsonObject live) {
        return LocalDate.now().plusDays(live.get("day").getAsLong()).atTime(LocalTime.parse(live.get("end").getAsString()));
    }

    private static JsonObject examOf(StubServer s, String courseId) {
        for (JsonElement e : s.list("exams")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("courseList")) {
                if (c.getAsJsonObject().get("id").getAsString().equals(courseId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The saved play position of the user for the code (channel) and type (module), or null. */
    private static JsonObject position(StubServer s, Map<String, String> p) {
        for (JsonElement e : s.list("livePositions")) {
            JsonObject o = e.getAsJsonObject();
            if (text(o, "uid").equals(p.get("uid")) && text(o, "code").equals(p.get("code")) && text(o, "type").equals(p.get("type"))) {
                return o;
            }
        }
        return null;
    }

    /** The page pageindex (from 1) of pagesize items; all items without pagesize. */
    private static JsonArray page(List<JsonObject> items, Map<String, String> p) {
        int size = p.get("pagesize") == null ? items.size() : Integer.parseInt(p.get("pagesize"));
        int index = p.get("pageindex") == null ? 1 : Integer.parseInt(p.get("pageindex"));
        JsonArray out = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(items.size(), index * size); i++) {
            out.add(items.get(i));
        }
        return out;
    }

    /** Epoch seconds of a "yyyy-MM-dd HH:mm:ss" time, or the fallback when it is missing or unreadable. */
    private static long seconds(String time, long fallback) {
        try {
            return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
