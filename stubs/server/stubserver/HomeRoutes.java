package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/** Endpoints of the home screens, answered from the server's content and the request's params. */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(StubServer s) {
        // ---- exam and course choice ----
        s.route("/exam/findExamByCategory", p -> withUser(s, p, user -> {
            JsonArray industries = new JsonArray();
            for (JsonElement e : s.list("industries")) {
                JsonObject industry = new JsonObject();
                industry.add("title", e.getAsJsonObject().get("title"));
                JsonArray exams = new JsonArray();
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("examIds")) {
                    JsonObject exam = s.find("exams", "categoryId", id.getAsString());
                    JsonObject row = new JsonObject();
                    row.addProperty("id", id.getAsString());
                    row.add("title", exam.get("examTitle"));
                    row.add("isShowUnit", exam.get("isShowUnit"));
                    exams.add(row);
                }
                industry.add("examList", exams);
                industries.add(industry);
            }
            JsonObject r = StubServer.ok();
            r.add("industryList", industries);
            return r;
        }));
        s.route("/exam/addUserInterestCourse", p -> withUser(s, p, user -> {
            JsonObject exam = s.find("exams", "categoryId", String.valueOf(p.get("categoryId")));
            if (exam == null) {
                return StubServer.error(20001, "考试不存在");
            }
            if (empty(p.get("courseIdList"))) {
                return StubServer.error(20002, "请选择课程");
            }
            user.add("interestCategoryId", exam.get("categoryId"));
            user.addProperty("interestCourseIds", p.get("courseIdList"));
            return StubServer.ok();
        }));

        // ---- home tab (HomeFragment) ----
        s.route("/index/getIndexData", p -> withUser(s, p, user -> {
            JsonObject page = s.find("homePages", "categoryId", String.valueOf(p.get("categoryId")));
            if (page == null) {
                return StubServer.error(20001, "考试不存在");
            }
            JsonObject r = StubServer.ok();
            r.add("moduleList", orEmpty(page, "modules"));
            r.add("scrollInfoList", orEmpty(page, "scrollInfos"));
            r.add("adList", orEmpty(page, "banners"));
            r.addProperty("examDay", examDay(page));
            r.add("newUserCoupon", page.get("newUserCoupon"));
            boolean noPrompt = !filter(s.list("gzhNoPrompts"), o -> o.get("uid").equals(user.get("uid"))
                    && o.get("categoryId").getAsString().equals(p.get("categoryId"))).isEmpty();
            r.addProperty("isShowGZHModal", noPrompt || !page.has("isShowGZHModal") ? "0" : page.get("isShowGZHModal").getAsString());
            return r;
        }));
        s.route("/index/gzhModalNoPrompt", p -> withUser(s, p, user -> Routes.store(s, "gzhNoPrompts", p)));
        s.route("/video/getFreeTermList", p -> {
            JsonObject r = StubServer.ok();
            r.add("list", filter(s.list("freeTerms"), o -> o.get("courseId").getAsString().equals(p.get("courseid"))));
            return r;
        });

        // ---- home tab of study type 1 (HomepageFragment) ----
        s.route("/index/getBKWIndexDataNew", p -> withUser(s, p, user -> {
            String categoryId = String.valueOf(p.get("categoryId"));
            JsonObject page = s.find("homePages", "categoryId", categoryId);
            if (page == null) {
                return StubServer.error(20001, "考试不存在");
            }
            JsonObject r = StubServer.ok();
            r.addProperty("examDay", examDay(page));
            r.add("adList", orEmpty(page, "banners"));
            r.add("liveList", page(lives(s, user, o -> o.get("categoryId").getAsString().equals(categoryId)), 1, 3));
            r.add("goodsList", page(goods(s, o -> o.get("categoryId").getAsString().equals(categoryId)
                    && o.get("isRecommend").getAsBoolean()), 1, 3));
            r.add("microClassList", page(micro(s, categoryId), 1, 4));
            return r;
        }));

        // ---- public classes ----
        s.route("/zypublicclass/getLiveList", p -> withUser(s, p, user -> {
            JsonArray rows = lives(s, user, o -> o.get("categoryId").getAsString().equals(p.get("categoryId"))
                    && (empty(p.get("courseId")) || o.get("courseid").getAsString().equals(p.get("courseId"))));
            JsonObject r = StubServer.ok();
            r.addProperty("recordcount", rows.size());
            r.add("list", page(rows, intParam(p, "pageindex", 1), intParam(p, "pagesize", 10)));
            return r;
        }));
        s.route("/zypublicclass/subscribeliveclass", p -> withUser(s, p, user -> {
            JsonObject live = s.find("publicLives", "id", String.valueOf(p.get("liveId")));
            if (live == null) {
                return StubServer.error(50001, "直播不存在");
            }
            if (!LocalDateTime.parse(live.get("starttime").getAsString(), TIME).isAfter(LocalDateTime.now())) {
                return StubServer.error(50002, "直播已开始，无需预约");
            }
            if (subscribed(s, user, live)) {
                return StubServer.error(50003, "您已预约过该直播");
            }
            JsonObject record = new JsonObject();
            record.add("uid", user.get("uid"));
            record.add("liveId", live.get("id"));
            record.addProperty("mobile", p.getOrDefault("mobile", ""));
            s.list("liveSubscriptions").add(record);
            return StubServer.ok();
        }));
        s.route("/zypublicclass/getlivedetail", p -> withUser(s, p, user -> {
            JsonObject live = s.find("publicLives", "id", String.valueOf(p.get("liveId")));
            if (live == null) {
                return StubServer.error(50001, "直播不存在");
            }
            JsonObject detail = new JsonObject();
            // a public live made from a class live (createType 2) names that lesson: a buyer of its course goes there
            detail.add("createType", live.get("createType"));
            boolean bought = user.has("memberCourses") && user.getAsJsonArray("memberCourses").contains(live.get("courseid"));
            detail.addProperty("hasBuy", bought ? "1" : "0");
            detail.add("categoryId", live.get("categoryId"));
            detail.add("ytkCourseid", live.get("courseid"));
            detail.add("liveclassid", live.has("liveclassid") ? live.get("liveclassid") : live.get("id"));
            for (String key : new String[]{"courseName", "title", "livesource", "channelnumber", "starttime"}) {
                detail.add(key, live.get(key));
            }
            detail.add("cover", live.getAsJsonObject("teacherInfo").get("teachericon"));
            detail.addProperty("talkroomid", "room-" + live.get("id").getAsString());
            LocalDateTime now = LocalDateTime.now();
            // 1 not started, 2 on air, 3 over
            detail.addProperty("stateNum", now.isBefore(LocalDateTime.parse(live.get("starttime").getAsString(), TIME)) ? 1
                    : now.isBefore(LocalDateTime.parse(live.get("endtime").getAsString(), TIME)) ? 2 : 3);
            JsonObject parameters = live.has("parameters") ? live.getAsJsonObject("parameters").deepCopy() : new JsonObject();
            parameters.add("uid", user.get("uid"));
            parameters.addProperty("username", p.getOrDefault("name", ""));
            parameters.addProperty("avatar", p.getOrDefault("avatar", ""));
            detail.add("parameters", parameters);
            JsonObject r = StubServer.ok();
            r.add("data", detail);
            return r;
        }));
        s.route("/zypublicclass/getlivedclass", p -> {
            JsonObject live = s.find("publicLives", "id", String.valueOf(p.get("liveId")));
            JsonObject r = live == null ? StubServer.error(50001, "直播不存在") : StubServer.ok();
            r.addProperty("code", live == null ? 50001 : 0);
            if (live != null) {
                JsonObject data = new JsonObject();
                data.add("weixinOffAcc", live.get("weixinOffAcc"));
                r.add("data", data);
            }
            return r;
        });

        // ---- recommended course goods ----
        s.route("/commodity/commoditylist", p -> {
            if (empty(p.get("categoryid")) && empty(p.get("courseid"))) {
                return StubServer.error(20002, "缺少课程分类");
            }
            JsonArray rows = goods(s, o -> (empty(p.get("bigclass")) || o.get("bigclass").getAsString().equals(p.get("bigclass")))
                    && (empty(p.get("courseid")) ? o.get("categoryId").getAsString().equals(p.get("categoryid"))
                    : o.get("courseId").getAsString().equals(p.get("courseid"))));
            int size = intParam(p, "pagesize", 10);
            JsonObject r = StubServer.ok();
            r.addProperty("recordcount", rows.size());
            r.addProperty("pagecount", (rows.size() + size - 1) / size);
            r.add("list", page(rows, intParam(p, "pageindex", 1), size));
            return r;
        });

        // ---- micro classes ----
        s.route("/index/getMicroClassroomList", p -> {
            JsonArray rows = micro(s, String.valueOf(p.get("categoryId")));
            JsonObject r = StubServer.ok();
            r.addProperty("totalCount", rows.size());
            r.add("list", page(rows, intParam(p, "pageIndex", 1), intParam(p, "pageSize", 10)));
            return r;
        });
        s.route("/index/getMicroDetail", p -> withUser(s, p, user -> {
            JsonObject micro = s.find("microClasses", "id", String.valueOf(p.get("id")));
            if (micro == null) {
                return StubServer.error(60001, "微课不存在");
            }
            JsonObject r = StubServer.ok();
            for (String key : new String[]{"title", "videocode", "moduleId", "fictStarNum", "shareImg", "shareTitle"}) {
                r.add(key, micro.get(key));
            }
            r.addProperty("likeNum", micro.get("likeNum").getAsInt() + likes(s, micro, null));
            r.addProperty("isLike", likes(s, micro, user));
            return r;
        }));
        s.route("/index/addLike", p -> withUser(s, p, user -> {
            JsonObject micro = s.find("microClasses", "id", String.valueOf(p.get("id")));
            if (micro == null) {
                return StubServer.error(60001, "微课不存在");
            }
            JsonArray all = s.list("microLikes");
            for (int i = 0; i < all.size(); i++) {
                JsonObject like = all.get(i).getAsJsonObject();
                if (like.get("uid").equals(user.get("uid")) && like.get("id").equals(micro.get("id"))) {
                    all.remove(i);
                    return StubServer.ok();
                }
            }
            JsonObject like = new JsonObject();
            like.add("uid", user.get("uid"));
            like.add("id", micro.get("id"));
            all.add(like);
            return StubServer.ok();
        }));
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static JsonObject withUser(StubServer s, Map<String, String> p, Function<JsonObject, JsonObject> then) {
        JsonObject user = s.sessionUser(p);
        return user == null ? StubServer.error(40006, "登录已过期，请重新登录") : then.apply(user);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        return empty(p.get(key)) ? fallback : Integer.parseInt(p.get(key));
    }

    private static JsonArray orEmpty(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonArray filter(JsonArray list, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e);
            }
        }
        return out;
    }

    /** Rows of one page, pageIndex counting from 1. */
    private static JsonArray page(JsonArray rows, int pageIndex, int pageSize) {
        JsonArray out = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i >= 0 && i < rows.size() && i < pageIndex * pageSize; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** Days from today to the exam date of a home page, 0 once it is past. */
    private static long examDay(JsonObject page) {
        return Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(page.get("examDate").getAsString())));
    }

    private static boolean subscribed(StubServer s, JsonObject user, JsonObject live) {
        return !filter(s.list("liveSubscriptions"), o -> o.get("uid").equals(user.get("uid"))
                && o.get("liveId").equals(live.get("id"))).isEmpty();
    }

    /** Public lives as the app's rows: the user's subscription and the number of subscribers. */
    private static JsonArray lives(StubServer s, JsonObject user, Predicate<JsonObject> keep) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : filter(s.list("publicLives"), keep)) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.remove("weixinOffAcc");
            row.remove("parameters");
            row.addProperty("isSubscribe", subscribed(s, user, row) ? "1" : "0");
            row.addProperty("subNum", filter(s.list("liveSubscriptions"), o -> o.get("liveId").equals(row.get("id"))).size());
            rows.add(row);
        }
        return rows;
    }

    /** Course goods as the rows of the recommend lists. */
    private static JsonArray goods(StubServer s, Predicate<JsonObject> keep) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : filter(s.list("commodities"), keep)) {
            JsonObject good = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("id", good.get("id"));
            row.add("title", good.get("title"));
            JsonObject exam = s.find("exams", "categoryId", good.get("categoryId").getAsString());
            for (JsonElement c : exam.getAsJsonArray("courseList")) {
                if (c.getAsJsonObject().get("id").equals(good.get("courseId"))) {
                    row.add("coursename", c.getAsJsonObject().get("title"));
                }
            }
            row.add("price", good.get("price"));
            row.add("buynumber", good.get("salesVolume"));
            row.add("tagList", good.has("tagList") ? good.get("tagList") : new JsonArray());
            row.add("teacherList", good.has("teacherList") ? good.get("teacherList") : new JsonArray());
            rows.add(row);
        }
        return rows;
    }

    /** Micro classes of a category as list rows: the video and likes come with the detail. */
    private static JsonArray micro(StubServer s, String categoryId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : filter(s.list("microClasses"), o -> o.get("categoryId").getAsString().equals(categoryId))) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"id", "title", "cover", "playNum", "fictLearnNum"}) {
                row.add(key, e.getAsJsonObject().get(key));
            }
            rows.add(row);
        }
        return rows;
    }

    /** Likes of a micro class, or only the given user's (0 or 1). */
    private static int likes(StubServer s, JsonObject micro, JsonObject user) {
        return filter(s.list("microLikes"), o -> o.get("id").equals(micro.get("id"))
                && (user == null || o.get("uid").equals(user.get("uid")))).size();
    }
}
