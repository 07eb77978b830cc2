package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The endpoints the app calls, each answered from the server's content and the request's params. */
final class Routes {

    private Routes() {
    }

    static void register(StubServer s) {
        s.route("/userInfo/getClientInfo", p -> {
            JsonObject r = StubServer.ok();
            for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("client").entrySet()) {
                r.add(e.getKey(), e.getValue());
            }
            r.addProperty("clientip", p.get("_ip"));
            return r;
        });
        s.route("/userInfo/applogin", p -> {
            if ("2".equals(p.get("type"))) {
                return LoginRoutes.smsLogin(s, p);
            }
            JsonObject user = s.find("users", "username", String.valueOf(p.get("user")));
            if (user == null || !user.has("pwd") || !loginHash(user.get("pwd").getAsString()).equals(p.get("pwd"))) {
                return StubServer.error(10001, "用户名或密码错误");
            }
            return account(s, user);
        });
        s.route("/userInfo/refreshSession", p -> s.sessionUser(p) == null
                ? StubServer.error(40006, "登录已过期，请重新登录") : StubServer.ok());
        s.route("/userInfo/findUserInfo", p -> {
            JsonObject user = s.sessionUser(p);
            if (user == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            JsonObject r = StubServer.ok();
            r.add("userInfo", user.getAsJsonObject("userInfo"));
            return r;
        });
        s.route("/exam/findUserInterestCourse", p -> {
            JsonObject user = s.sessionUser(p);
            if (user == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            JsonObject r = StubServer.ok();
            JsonArray courses = new JsonArray();
            JsonObject exam = user.has("interestCategoryId")
                    ? s.find("exams", "categoryId", user.get("interestCategoryId").getAsString()) : null;
            if (exam != null) {
                JsonObject interest = new JsonObject();
                for (String key : new String[]{"examTitle", "shortTitle", "categoryId", "categoryStudyType"}) {
                    interest.add(key, exam.get(key));
                }
                for (JsonElement c : exam.getAsJsonArray("courseList")) {
                    JsonObject course = c.getAsJsonObject().deepCopy();
                    course.addProperty("isMember", user.has("memberCourses")
                            && user.getAsJsonArray("memberCourses").contains(course.get("id")) ? "1" : "0");
                    courses.add(course);
                }
                interest.add("courseList", courses);
                interest.add("appTabbarList", s.data.get("appTabbarList"));
                r.add("interestExam", interest);
                r.add("appTabbarList", s.data.get("appTabbarList"));
                r.add("isShowUnit", exam.get("isShowUnit"));
            }
            r.add("courseList", courses);
            return r;
        });
        s.route("/exam/findCourceByExamId", p -> {
            JsonObject exam = s.find("exams", "categoryId", String.valueOf(p.get("examId")));
            if (exam == null) {
                return StubServer.error(20001, "考试不存在");
            }
            JsonObject user = s.sessionUser(p);
            JsonObject r = StubServer.ok();
            for (String key : new String[]{"categoryId", "examTitle", "shortTitle", "categoryStudyType", "isShowUnit"}) {
                r.add(key, exam.get(key));
            }
            JsonArray courses = new JsonArray();
            for (JsonElement c : exam.getAsJsonArray("courseList")) {
                // type 2 asks for the courses the user has bought
                if (!"2".equals(p.get("type")) || user != null && user.has("memberCourses")
                        && user.getAsJsonArray("memberCourses").contains(c.getAsJsonObject().get("id"))) {
                    courses.add(c);
                }
            }
            r.add("courseList", courses);
            r.add("appTabbarList", s.data.get("appTabbarList"));
            return r;
        });
        s.route("/userInfo/getAdList", p -> {
            JsonArray ads = new JsonArray();
            for (JsonElement e : s.list("ads")) {
                JsonObject ad = e.getAsJsonObject();
                if (ad.get("type").getAsString().equals(p.get("type"))
                        && (!ad.has("categoryid") || ad.get("categoryid").getAsString().equals(p.get("categoryid")))) {
                    ads.add(ad);
                }
            }
            JsonObject r = StubServer.ok();
            r.add("list", ads);
            r.addProperty("isShowTryLogin", s.data.getAsJsonObject("client").get("isShowTryLogin").getAsString());
            return r;
        });
        s.route("/userInfo/addAdRecord", p -> store(s, "adRecords", p));
        s.route("/index/addGIOMsg", p -> store(s, "gioMessages", p));
        s.route("/exam/findClassTabbar", p -> {
            JsonObject exam = s.find("exams", "categoryId", String.valueOf(p.get("categoryId")));
            if (exam == null) {
                return StubServer.error(20001, "考试不存在");
            }
            JsonObject r = StubServer.ok();
            r.addProperty("isShow", exam.has("hasClass") && exam.get("hasClass").getAsBoolean() ? "1" : "0");
            JsonObject user = s.sessionUser(p);
            boolean unread = false;
            for (JsonElement e : s.list("questions")) {
                JsonObject q = e.getAsJsonObject();
                unread |= user != null && q.get("uid").equals(user.get("uid")) && q.has("answer") && !q.has("read");
            }
            r.addProperty("redDot", unread ? "1" : "0");
            return r;
        });
    }

    /**
     * What the app sends as pwd to /userInfo/applogin for a stored password: MD5 (hex) of the Base64 of the password
     * AES-encrypted (ECB, PKCS5) under the MD5 of the app's password key.
     */
    static String loginHash(String pwd) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest("YOUR_PASSWORD_KEY".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            String text = Base64.getEncoder().encodeToString(cipher.doFinal(pwd.getBytes(StandardCharsets.UTF_8)));
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps a submitted record (all its params) in list {@code name}. */
    static JsonObject store(StubServer s, String name, Map<String, String> p) {
        JsonObject record = new JsonObject();
        p.forEach(record::addProperty);
        s.list(name).add(record);
        return StubServer.ok();
    }

    /** The account fields the app stores after a login, for every user ("" where the user has none). */
    static JsonObject account(StubServer s, JsonObject user) {
        JsonObject r = StubServer.ok();
        r.addProperty("sessionid", s.newSession(user));
        for (String key : new String[]{"uid", "username", "pwd", "isNewRegister"}) {
            r.addProperty(key, user.has(key) ? user.get(key).getAsString() : "");
        }
        r.add("tel", user.get("username")); // the phone number is the login name
        // the profile's fields, as /userInfo/findUserInfo gives them (a new user's are "")
        JsonObject info = user.getAsJsonObject("userInfo");
        r.add("nickname", info.get("nickName"));
        for (String key : new String[]{"icon", "sex", "level", "validay", "address", "newAddress", "cardType"}) {
            r.add(key, info.get(key));
        }
        return r;
    }
}
