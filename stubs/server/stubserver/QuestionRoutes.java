package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Endpoints of the question screens, answered from the server's content and the request's params. The bank is
 * qbModules, qbUnits, qbKnowPoints and qbQuestions (a group question, struct 2, holds its sub-questions); papers the
 * users get are kept in qbPapers, the answers given in qbAnswers (uid, paperid, qid, courseId, unitId, isright, date; one
 * per question of a paper).
 */
final class QuestionRoutes {

    private QuestionRoutes() {
    }

    static void register(StubServer s) {
        s.route("/index/getModuleList", withUser(s, (p, user) -> {
            String courseId = p.get("courseId");
            JsonObject r = StubServer.ok();
            List<JsonObject> answers = answers(s, user, courseId, null);
            int right = 0;
            Set<String> days = new HashSet<>();
            for (JsonObject a : answers) {
                right += "1".equals(a.get("isright").getAsString()) ? 1 : 0;
                days.add(a.get("date").getAsString());
            }
            r.addProperty("shuatiCount", String.valueOf(answers.size()));
            r.addProperty("accury", percent(right, answers.size()) + "%");
            r.addProperty("studyDay", String.valueOf(days.size()));
            r.add("moduleList", filter(s.list("qbModules"), "courseId", courseId));
            return r;
        }));
        s.route("/study/getUnitlist", withUser(s, (p, user) -> {
            JsonArray units = new JsonArray();
            for (JsonElement e : filter(s.list("qbUnits"), "courseId", p.get("courseid"))) {
                JsonObject unit = e.getAsJsonObject().deepCopy();
                // the units of the kind asked for: "1" the chapters (units without a type), "7" the hot papers
                if (!(unit.has("type") ? unit.get("type").getAsString() : "1").equals(p.getOrDefault("type", "1"))) {
                    continue;
                }
                String unitId = unit.get("unitid").getAsString();
                Map<String, JsonObject> latest = latest(answers(s, user, null, unitId));
                unit.addProperty("accuracy", String.valueOf(rightPercent(latest)));
                unit.addProperty("unitStudyNum", String.valueOf(latest.size()));
                unit.addProperty("unitQuestionNum", String.valueOf(unitQuestionIds(s, unitId).size()));
                units.add(unit);
            }
            JsonObject r = StubServer.ok();
            r.add("unitlist", "1".equals(p.get("isPageing")) ? page(units, p) : units);
            return r;
        }));
        // 考前押题 (modules 6 and 293): open to a user whose modules of the course hold it, with the course's exam date
        s.route("/index/yaTiIsOpen", withUser(s, (p, user) -> {
            JsonObject r = StubServer.ok();
            if (hasModule(s, user, p.get("courseId"), p.get("moduleId"))) {
                JsonObject page = s.find("classPages", "courseId", p.get("courseId"));
                r.addProperty("state", "1");
                r.addProperty("examtime", page == null ? "" : page.get("examDate").getAsString());
            }
            return r;
        }));
        // 高频题库 (modules 20, 21): 试题精析 by chapter and 知识点归纳 by point, each row naming the chapter it practises
        // (errType, knowPointType); bought where the user's modules of the course hold the module
        s.route("/study/getHighQuestion", withUser(s, (p, user) -> {
            JsonArray errList = new JsonArray();
            JsonArray pointList = new JsonArray();
            for (JsonElement e : filter(s.list("qbUnits"), "courseId", p.get("courseid"))) {
                JsonObject unit = e.getAsJsonObject();
                if (unit.has("type")) {
                    continue; // not a chapter
                }
                String unitId = unit.get("unitid").getAsString();
                Set<String> answered = latest(answers(s, user, null, unitId)).keySet();
                errList.add(highRow(unit, unitQuestionIds(s, unitId), answered, "errType", p.get("courseid")));
                for (JsonElement k : filter(s.list("qbKnowPoints"), "unitId", unitId)) {
                    // a point counts the questions its practice holds
                    Set<String> questions = pointQuestions(s, k.getAsJsonObject().get("id").getAsString());
                    pointList.add(highRow(k.getAsJsonObject(), questions, answered, "knowPointType", p.get("courseid")));
                }
            }
            boolean bought = hasModule(s, user, p.get("courseid"), p.get("type"));
            JsonObject r = StubServer.ok();
            r.add("errList", errList);
            r.add("KnowPointList", pointList);
            r.addProperty("isbuyErrList", bought ? "1" : "0");
            r.addProperty("isbuyKnowPointList", bought ? "1" : "0");
            return r;
        }));
        s.route("/study/getUserUnitShuatiAnalysis", withUser(s, (p, user) -> {
            JsonArray list = new JsonArray();
            for (String unitId : String.valueOf(p.get("unitids")).split(",")) {
                Map<String, JsonObject> latest = latest(answers(s, user, null, unitId));
                JsonObject o = new JsonObject();
                o.addProperty("unitid", unitId);
                o.addProperty("studyNum", String.valueOf(latest.size()));
                o.addProperty("accuracy", String.valueOf(rightPercent(latest)));
                list.add(o);
            }
            JsonObject r = StubServer.ok();
            r.add("list", list);
            return r;
        }));
        s.route("/study/getKnowPointList", withUser(s, (p, user) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : filter(s.list("qbKnowPoints"), "unitId", p.get("unitid"))) {
                JsonObject point = new JsonObject();
                point.add("knowPointId", e.getAsJsonObject().get("id"));
                point.add("title", e.getAsJsonObject().get("title"));
                point.addProperty("knowPointQuestionNum", pointQuestions(s, e.getAsJsonObject().get("id").getAsString()).size());
                list.add(point);
            }
            JsonObject r = StubServer.ok();
            r.add("knowPointList", list);
            return r;
        }));
        s.route("/study/getUserKnowpointShuatiAnalysis", withUser(s, (p, user) -> {
            JsonArray list = new JsonArray();
            Map<String, JsonObject> course = latest(answers(s, user, p.get("courseid"), null));
            for (String kpid : String.valueOf(p.get("kpids")).split(",")) {
                Map<String, JsonObject> latest = new LinkedHashMap<>(course);
                latest.keySet().retainAll(pointQuestions(s, kpid));
                JsonObject o = new JsonObject();
                o.addProperty("kpid", kpid);
                o.addProperty("studyNum", String.valueOf(latest.size()));
                o.addProperty("accuracy", String.valueOf(rightPercent(latest)));
                list.add(o);
            }
            JsonObject r = StubServer.ok();
            r.add("list", list);
            return r;
        }));
        s.route("/dayExam/getDayExamPaper", withUser(s, 20004, "请登录后做题", (p, user) -> {
            JsonObject paper = paper(s, user, p.get("paperid"));
            if (paper == null) {
                paper = new JsonObject();
                paper.addProperty("paperid", "p" + (s.list("qbPapers").size() + 1));
                paper.addProperty("state", "2");
                paper.add("uid", user.get("uid"));
                for (String key : new String[]{"courseid", "unitid", "type"}) {
                    paper.addProperty(key, p.getOrDefault(key, ""));
                }
                JsonObject unit = s.find("qbUnits", "unitid", String.valueOf(p.get("unitid")));
                boolean daily = unit == null && "133".equals(p.get("type"));
                paper.addProperty("moduleName", unit != null ? unit.get("title").getAsString() : daily ? "每日一练" : "针对性练习");
                JsonArray list = new JsonArray();
                if (unit != null) {
                    String kpid = p.getOrDefault("kpid", "");
                    Set<String> point = pointQuestions(s, kpid);
                    for (JsonObject q : unitQuestions(s, unit.get("unitid").getAsString())) {
                        // a knowledge point's practice (kpid): its questions, and a group holding one of them
                        if (kpid.isEmpty() || point.contains(q.get("qid").getAsString()) || q.has("subquestionlist")
                                && q.getAsJsonArray("subquestionlist").asList().stream()
                                .anyMatch(sub -> point.contains(sub.getAsJsonObject().get("qid").getAsString()))) {
                            list.add(paperQuestion(q));
                        }
                    }
                } else if (daily) {
                    // the daily practice: the course's questions
                    for (JsonElement q : filter(s.list("qbQuestions"), "courseId", String.valueOf(p.get("courseid")))) {
                        list.add(paperQuestion(q.getAsJsonObject()));
                    }
                } else {
                    // without a unit (targeted practice): the course's questions last answered wrong
                    for (JsonObject a : latest(answers(s, user, String.valueOf(p.get("courseid")), null)).values()) {
                        JsonObject q = question(s, a.get("qid").getAsString());
                        if ("2".equals(a.get("isright").getAsString()) && !q.has("parentqid")) {
                            list.add(paperQuestion(q));
                        }
                    }
                }
                paper.add("questionlist", list);
                s.list("qbPapers").add(paper);
            }
            JsonObject r = StubServer.ok();
            r.addProperty("paperid", paper.get("paperid").getAsString());
            r.addProperty("state", paper.get("state").getAsString());
            r.add("questionlist", paper.get("questionlist"));
            return r;
        }));
        s.route("/question/loadQuestion", withUser(s, 20004, "请登录后做题", (p, user) -> {
            JsonObject q = question(s, String.valueOf(p.get("qid")));
            if (q == null) {
                return StubServer.error(20001, "试题不存在");
            }
            JsonObject main = q.deepCopy();
            main.remove("subquestionlist");
            main.remove("answer");
            int all = 0;
            int right = 0;
            for (JsonElement e : s.list("qbAnswers")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("qid").equals(q.get("qid"))) {
                    all++;
                    right += "1".equals(a.get("isright").getAsString()) ? 1 : 0;
                }
            }
            main.addProperty("statistics", "本题共作答" + all + "次，正确率" + percent(right, all) + "%");
            JsonObject kp = q.has("kpId") ? s.find("qbKnowPoints", "id", q.get("kpId").getAsString()) : null;
            JsonArray points = new JsonArray();
            if (kp != null) {
                JsonObject point = new JsonObject();
                point.addProperty("knowpoint", kp.get("title").getAsString());
                point.addProperty("knowpointcode", kp.get("id").getAsString());
                points.add(point);
            }
            main.add("zhishidian", points);
            boolean collected = false;
            for (JsonElement e : s.list("qbCollections")) {
                collected |= e.getAsJsonObject().get("uid").equals(user.get("uid"))
                        && e.getAsJsonObject().get("qid").equals(q.get("qid"));
            }
            main.addProperty("collectstate", collected ? "1" : "0");
            JsonArray mainque = new JsonArray();
            mainque.add(main);
            JsonObject r = StubServer.ok();
            r.add("mainque", mainque);
            return r;
        }));
        s.route("/question/submitAnswer", withUser(s, (p, user) -> {
            JsonObject paper = paper(s, user, p.get("paperid"));
            if (paper == null) {
                return StubServer.error(20001, "试卷不存在");
            }
            answer(s, user, paper, p.get("qid"), p.get("useranswer"));
            return StubServer.ok();
        }));
        s.route("/question/submitPaper", withUser(s, (p, user) -> {
            JsonObject paper = paper(s, user, p.get("paperid"));
            if (paper == null) {
                return StubServer.error(20001, "试卷不存在");
            }
            if (!"1".equals(paper.get("state").getAsString())) {
                for (JsonElement e : JsonParser.parseString(String.valueOf(p.get("answers"))).getAsJsonArray()) {
                    JsonObject a = e.getAsJsonObject();
                    answer(s, user, paper, a.get("qid").getAsString(), a.get("useranswer").getAsString());
                }
                paper.addProperty("state", "1".equals(p.get("state")) ? "1" : "2");
            }
            paper.addProperty("saved", true);
            return StubServer.ok();
        }));
        s.route("/question/getPaperReport", withUser(s, (p, user) -> {
            JsonObject paper = paper(s, user, p.get("paperid"));
            if (paper == null) {
                return StubServer.error(20001, "试卷不存在");
            }
            JsonObject r = StubServer.ok();
            r.addProperty("paperid", paper.get("paperid").getAsString());
            r.addProperty("state", paper.get("state").getAsString());
            r.add("questionlist", paper.get("questionlist"));
            return r;
        }));
        s.route("/study/getstudyOnMoudle", withUser(s, (p, user) -> {
            JsonArray records = new JsonArray();
            for (JsonElement e : s.list("qbPapers")) {
                JsonObject paper = e.getAsJsonObject();
                if (paper.get("uid").equals(user.get("uid")) && paper.has("saved")
                        && paper.get("courseid").getAsString().equals(p.get("courseid"))
                        && paper.get("state").getAsString().equals(p.get("state"))) {
                    JsonObject record = new JsonObject();
                    record.add("paperid", paper.get("paperid"));
                    record.add("unitId", paper.get("unitid"));
                    record.add("type", paper.get("type"));
                    record.add("moduleName", paper.get("moduleName"));
                    records.add(record);
                }
            }
            JsonObject r = StubServer.ok();
            r.add("recordList", page(records, p));
            return r;
        }));
        s.route("/myStudyCenter/findWrongQuestionList", withUser(s, (p, user) -> courseCounts(s, p, user, "错题", courseId -> {
            int wrong = 0;
            for (JsonObject a : latest(answers(s, user, courseId, null)).values()) {
                wrong += "2".equals(a.get("isright").getAsString()) ? 1 : 0;
            }
            return wrong;
        })));
        s.route("/myStudyCenter/findCollectList", withUser(s, (p, user) -> courseCounts(s, p, user, "收藏", courseId -> {
            int count = 0;
            for (JsonElement e : s.list("qbCollections")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject q = question(s, c.get("qid").getAsString());
                count += c.get("uid").equals(user.get("uid")) && q != null
                        && q.get("courseId").getAsString().equals(courseId) ? 1 : 0;
            }
            return count;
        })));
        s.route("/study/getBrushProblemModule", withUser(s, (p, user) -> {
            JsonArray modules = new JsonArray();
            for (JsonElement e : filter(s.list("qbModules"), "courseId", p.get("courseId"))) {
                JsonObject m = new JsonObject();
                m.addProperty("id", e.getAsJsonObject().get("module").getAsInt());
                m.add("module", e.getAsJsonObject().get("title"));
                modules.add(m);
            }
            JsonObject r = StubServer.ok();
            r.add("moduleLists", modules);
            return r;
        }));
        s.route("/study/getStudyRecord", withUser(s, (p, user) -> {
            List<JsonObject> answers = answers(s, user, p.get("courseid"), null);
            int right = 0;
            for (JsonObject a : answers) {
                right += "1".equals(a.get("isright").getAsString()) ? 1 : 0;
            }
            JsonObject r = StubServer.ok();
            r.addProperty("totalShuatiNum", String.valueOf(answers.size()));
            r.addProperty("totalAccuracy", percent(right, answers.size()) + "%");
            return r;
        }));
        s.route("/index/getBKWQuestionBankRank", withUser(s, (p, user) -> {
            String today = LocalDate.now().toString();
            String prefix = "1".equals(p.get("type")) ? today : today.substring(0, 7);
            int mine = 0;
            for (JsonObject a : answers(s, user, p.get("courseId"), null)) {
                mine += a.get("date").getAsString().startsWith(prefix) ? 1 : 0;
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : filter(s.list("qbRanking"), "courseId", p.get("courseId"))) {
                JsonObject o = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("nickName", o.get("nickName"));
                row.add("headImg", o.get("headImg"));
                row.addProperty("count", o.get("1".equals(p.get("type")) ? "dayCount" : "monthCount").getAsString());
                row.addProperty("isMine", "0");
                rows.add(row);
            }
            JsonObject me = new JsonObject();
            me.add("nickName", user.get("nickname"));
            me.addProperty("headImg", user.getAsJsonObject("userInfo").get("icon").getAsString());
            me.addProperty("count", String.valueOf(mine));
            me.addProperty("isMine", "1");
            if (mine > 0) {
                rows.add(me);
            }
            rows.sort((a, b) -> b.get("count").getAsInt() - a.get("count").getAsInt());
            JsonArray list = new JsonArray();
            rows.forEach(list::add);
            JsonObject r = StubServer.ok();
            r.addProperty("rank", mine > 0 ? "1" : "0");
            for (String key : new String[]{"nickName", "headImg", "count"}) {
                r.add(key, me.get(key));
            }
            r.add("list", list);
            return r;
        }));
        s.route("/myStudyCenter/findLearningReport", withUser(s, (p, user) -> {
            JsonArray[] levels = {new JsonArray(), new JsonArray(), new JsonArray()};
            int points = 0;
            for (JsonElement e : filter(s.list("qbUnits"), "courseId", p.get("courseId"))) {
                if (e.getAsJsonObject().has("type")) {
                    continue; // a hot paper, not a chapter
                }
                String unitId = e.getAsJsonObject().get("unitid").getAsString();
                JsonObject unit = new JsonObject();
                unit.addProperty("id", unitId);
                unit.add("title", e.getAsJsonObject().get("title"));
                JsonArray kps = new JsonArray();
                for (JsonElement k : filter(s.list("qbKnowPoints"), "unitId", unitId)) {
                    kps.add(k);
                }
                points += kps.size();
                unit.add("knowPointList", kps);
                Map<String, JsonObject> latest = latest(answers(s, user, null, unitId));
                int accuracy = rightPercent(latest);
                levels[latest.isEmpty() || accuracy < 60 ? 0 : accuracy < 80 ? 1 : 2].add(unit);
            }
            int units = levels[0].size() + levels[1].size() + levels[2].size();
            Map<String, JsonObject> all = latest(answers(s, user, p.get("courseId"), null));
            JsonObject r = StubServer.ok();
            r.addProperty("unMasteredPercent", percent(levels[0].size(), units) + "%");
            r.addProperty("weakPecent", percent(levels[1].size(), units) + "%");
            r.addProperty("masteredPecent", (units == 0 ? 0 : 100 - percent(levels[0].size(), units)
                    - percent(levels[1].size(), units)) + "%");
            r.addProperty("preScore", all.isEmpty() ? 0 : rightPercent(all));
            r.addProperty("totalKnowPointCount", points);
            r.add("unMasterList", levels[0]);
            r.add("weakList", levels[1]);
            r.add("masterList", levels[2]);
            return r;
        }));
        s.route("/myStudyCenter/checkUserPower", withUser(s, (p, user) -> {
            String courseId = String.valueOf(p.get("courseid"));
            JsonObject r = StubServer.ok();
            r.addProperty("state", member(user, courseId) ? "2" : "0");
            for (JsonElement e : s.list("coursePowers")) {
                JsonObject power = e.getAsJsonObject();
                if (power.get("uid").equals(user.get("uid")) && power.get("courseId").getAsString().equals(courseId)) {
                    for (String key : new String[]{"state", "id", "CXMark", "CXState"}) {
                        r.add(key, power.get(key));
                    }
                }
            }
            // the modules of the class the user bought ("22": asking questions)
            for (JsonElement e : s.list("qbMemberModules")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("uid").equals(user.get("uid")) && m.get("courseId").getAsString().equals(courseId)) {
                    r.add("modules", m.get("modules"));
                }
            }
            return r;
        }));
        s.route("/study/getQuestionList", withUser(s, (p, user) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("questions")) {
                JsonObject q = e.getAsJsonObject();
                boolean answered = q.has("answer");
                if (q.get("uid").equals(user.get("uid")) && q.get("courseId").getAsString().equals(p.get("courseid"))
                        && (p.get("state") == null || "1".equals(p.get("state")) == answered)) {
                    list.add(q);
                }
            }
            int size = Integer.parseInt(p.getOrDefault("pagesize", "10"));
            JsonObject r = StubServer.ok();
            r.addProperty("pagecount", String.valueOf(Math.max(1, (list.size() + size - 1) / size)));
            r.add("list", page(list, p));
            return r;
        }));
    }

    interface UserRoute {
        JsonObject answer(Map<String, String> p, JsonObject user);
    }

    /** A route for a known session only; an unknown one gets 40006. */
    private static Function<Map<String, String>, JsonObject> withUser(StubServer s, UserRoute route) {
        return withUser(s, 40006, "登录已过期，请重新登录", route);
    }

    private static Function<Map<String, String>, JsonObject> withUser(StubServer s, int code, String msg, UserRoute route) {
        return p -> {
            JsonObject user = s.sessionUser(p);
            return user == null ? StubServer.error(code, msg) : route.answer(p, user);
        };
    }

    private static boolean member(JsonObject user, String courseId) {
        return user.has("memberCourses") && user.getAsJsonArray("memberCourses").contains(new JsonPrimitive(courseId));
    }

    /** The user's paper {@code paperId}, or null. */
    private static JsonObject paper(StubServer s, JsonObject user, String paperId) {
        for (JsonElement e : s.list("qbPapers")) {
            JsonObject paper = e.getAsJsonObject();
            if (paper.get("paperid").getAsString().equals(paperId) && paper.get("uid").equals(user.get("uid"))) {
                return paper;
            }
        }
        return null;
    }

    /** A question of the bank by qid, a group's sub-question included. */
    private static JsonObject question(StubServer s, String qid) {
        for (JsonElement e : s.list("qbQuestions")) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("qid").getAsString().equals(qid)) {
                return q;
            }
            if (q.has("subquestionlist")) {
                for (JsonElement sub : q.getAsJsonArray("subquestionlist")) {
                    if (sub.getAsJsonObject().get("qid").getAsString().equals(qid)) {
                        return sub.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** A row of the 高频题库 lists: its title, questions, how many of them the user answered, and the chapter it practises. */
    private static JsonObject highRow(JsonObject item, Set<String> questions, Set<String> answered, String unitKey, String courseId) {
        int studied = 0;
        for (String qid : questions) {
            studied += answered.contains(qid) ? 1 : 0;
        }
        JsonObject row = new JsonObject();
        row.add("title", item.get("title"));
        row.addProperty("questionNum", String.valueOf(questions.size()));
        row.addProperty("studyNum", String.valueOf(studied));
        row.add(unitKey, item.has("unitid") ? item.get("unitid") : item.get("unitId"));
        row.addProperty("courseid", courseId);
        return row;
    }

    /** Whether the user's bought modules of the course (qbMemberModules) hold {@code module}. */
    private static boolean hasModule(StubServer s, JsonObject user, String courseId, String module) {
        for (JsonElement e : filter(s.list("qbMemberModules"), "courseId", courseId)) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("uid").equals(user.get("uid")) && Arrays.asList(m.get("modules").getAsString().split(",")).contains(module)) {
                return true;
            }
        }
        return false;
    }

    /** The ids of a knowledge point's questions, sub-questions included. */
    private static Set<String> pointQuestions(StubServer s, String kpId) {
        Set<String> qids = new HashSet<>();
        for (JsonElement e : s.list("qbQuestions")) {
            List<JsonElement> all = new ArrayList<>();
            all.add(e);
            if (e.getAsJsonObject().has("subquestionlist")) {
                e.getAsJsonObject().getAsJsonArray("subquestionlist").forEach(all::add);
            }
            for (JsonElement q : all) {
                if (q.getAsJsonObject().has("kpId") && q.getAsJsonObject().get("kpId").getAsString().equals(kpId)) {
                    qids.add(q.getAsJsonObject().get("qid").getAsString());
                }
            }
        }
        return qids;
    }

    /** The ids of a unit's questions, a group question counted by its sub-questions, as its answers and the home tab's points are. */
    private static Set<String> unitQuestionIds(StubServer s, String unitId) {
        Set<String> qids = new HashSet<>();
        for (JsonObject q : unitQuestions(s, unitId)) {
            if (q.has("subquestionlist")) {
                q.getAsJsonArray("subquestionlist").forEach(sub -> qids.add(sub.getAsJsonObject().get("qid").getAsString()));
            } else {
                qids.add(q.get("qid").getAsString());
            }
        }
        return qids;
    }

    private static List<JsonObject> unitQuestions(StubServer s, String unitId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : filter(s.list("qbQuestions"), "unitId", unitId)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The entry of a question in a paper: what the question screens read before loading the question itself. */
    private static JsonObject paperQuestion(JsonObject q) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"qid", "parentqid", "struct", "answer"}) {
            if (q.has(key)) {
                o.add(key, q.get(key));
            }
        }
        o.addProperty("useranswer", "");
        if (q.has("subquestionlist")) {
            JsonArray subs = new JsonArray();
            for (JsonElement sub : q.getAsJsonArray("subquestionlist")) {
                subs.add(paperQuestion(sub.getAsJsonObject()));
            }
            o.add("subquestionlist", subs);
        }
        return o;
    }

    /** Keeps an answer in the paper and in qbAnswers, marked right when it equals the bank's answer (ids in any order). */
    private static void answer(StubServer s, JsonObject user, JsonObject paper, String qid, String userAnswer) {
        JsonObject q = question(s, qid);
        if (q == null || userAnswer == null || userAnswer.isEmpty()) {
            return;
        }
        for (JsonElement e : paper.getAsJsonArray("questionlist")) {
            JsonObject entry = e.getAsJsonObject();
            List<JsonObject> entries = new ArrayList<>();
            entries.add(entry);
            if (entry.has("subquestionlist")) {
                entry.getAsJsonArray("subquestionlist").forEach(sub -> entries.add(sub.getAsJsonObject()));
            }
            for (JsonObject o : entries) {
                if (o.get("qid").getAsString().equals(qid)) {
                    o.addProperty("useranswer", userAnswer);
                }
            }
        }
        // a question answered again in the same paper replaces its record
        s.list("qbAnswers").asList().removeIf(a -> paper.get("paperid").equals(a.getAsJsonObject().get("paperid"))
                && a.getAsJsonObject().get("qid").getAsString().equals(qid));
        JsonObject record = new JsonObject();
        record.add("uid", user.get("uid"));
        record.add("paperid", paper.get("paperid"));
        record.addProperty("qid", qid);
        record.add("courseId", q.has("courseId") ? q.get("courseId") : paper.get("courseid"));
        record.add("unitId", q.get("unitId"));
        record.addProperty("isright", sorted(userAnswer).equals(sorted(q.get("answer").getAsString())) ? "1" : "2");
        record.addProperty("date", LocalDate.now().toString());
        s.list("qbAnswers").add(record);
    }

    private static String sorted(String ids) {
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        java.util.Arrays.sort(parts);
        return String.join(",", parts);
    }

    /** The user's answers, of a course and/or a unit when given, oldest first. */
    private static List<JsonObject> answers(StubServer s, JsonObject user, String courseId, String unitId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.list("qbAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("uid").equals(user.get("uid"))
                    && (courseId == null || a.get("courseId").getAsString().equals(courseId))
                    && (unitId == null || a.get("unitId").getAsString().equals(unitId))) {
                list.add(a);
            }
        }
        return list;
    }

    /** The last answer to each question. */
    private static Map<String, JsonObject> latest(List<JsonObject> answers) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonObject a : answers) {
            map.put(a.get("qid").getAsString(), a);
        }
        return map;
    }

    private static int rightPercent(Map<String, JsonObject> latest) {
        int right = 0;
        for (JsonObject a : latest.values()) {
            right += "1".equals(a.get("isright").getAsString()) ? 1 : 0;
        }
        return percent(right, latest.size());
    }

    private static int percent(int part, int all) {
        return all == 0 ? 0 : part * 100 / all;
    }

    private static JsonArray filter(JsonArray list, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    /** One page of a list by pageindex (from 1) and pagesize. */
    private static JsonArray page(JsonArray list, Map<String, String> p) {
        int index = Integer.parseInt(p.getOrDefault("pageindex", "1"));
        int size = Integer.parseInt(p.getOrDefault("pagesize", "10"));
        JsonArray out = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(list.size(), index * size); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    interface Counter {
        int count(String courseId);
    }

    /** The wrong-question and collection pages: the exam's title, a tip and the courses (of courseIds) with a count. */
    private static JsonObject courseCounts(StubServer s, Map<String, String> p, JsonObject user, String what, Counter counter) {
        JsonObject exam = s.find("exams", "categoryId", String.valueOf(p.get("categoryId")));
        if (exam == null) {
            return StubServer.error(20001, "考试不存在");
        }
        Map<String, String> titles = new HashMap<>();
        for (JsonElement e : exam.getAsJsonArray("courseList")) {
            titles.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("title").getAsString());
        }
        JsonArray list = new JsonArray();
        for (String courseId : String.valueOf(p.get("courseIds")).split(",")) {
            int count = titles.containsKey(courseId) ? counter.count(courseId) : 0;
            if (count > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("title", titles.get(courseId));
                o.addProperty("count", String.valueOf(count));
                list.add(o);
            }
        }
        JsonObject r = StubServer.ok();
        r.add("examTitle", exam.get("examTitle"));
        r.addProperty("tip", list.size() == 0 ? "暂无" + what : "以下为各课程的" + what + "数");
        r.add("list", list);
        return r;
    }
}
