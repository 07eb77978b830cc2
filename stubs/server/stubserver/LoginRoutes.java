package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Endpoints of the login screens, answered from the server's content and the request's params. */
final class LoginRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginRoutes() {
    }

    static void register(StubServer s) {
        Set<String> smsTokens = new HashSet<>();
        s.route("/userInfo/getrandom", p -> {
            String token = Long.toHexString(RANDOM.nextLong());
            smsTokens.add(token);
            JsonObject r = StubServer.ok();
            r.addProperty("random", String.valueOf(RANDOM.nextInt(1000000)));
            r.addProperty("sendsms_token", token);
            return r;
        });
        s.route("/userInfo/sendsms", p -> {
            String mobile = String.valueOf(p.get("mobile"));
            if (!smsTokens.remove(String.valueOf(p.get("sendsms_token")))) {
                return StubServer.error(10003, "请求已失效，请重新获取验证码");
            }
            if (!mobile.matches("1\\d{10}")) {
                return StubServer.error(10004, "手机号格式错误，请重新输入");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.smsCodes.put(mobile, code);
            // No SMS is sent: the code is only printed to the server's console, where a test or
            // developer reads it, while a real sendsms endpoint texts the code to the phone.
            System.out.println("SMS code for " + mobile + ": " + code);
            return StubServer.ok();
        });
        s.route("/userInfo/uuidlogin", p -> {
            String uuid = p.get("uuid");
            if (uuid == null || uuid.isEmpty()) {
                return StubServer.error(40002, "试用失败，请插入SIM卡后重试~");
            }
            JsonObject user = s.find("users", "guestUuid", uuid);
            if (user == null) {
                user = newUser(s, "");
                user.addProperty("guestUuid", uuid);
            }
            return Routes.account(s, used(user));
        });
        // one-key login: first by the device the number was taken on, then by the carrier's token
        s.route("/userInfo/getLocalMobileAndRegisterByUuid", p -> {
            JsonObject user = s.find("users", "uuid", String.valueOf(p.get("uuid")));
            return user == null ? StubServer.error(30001, "本机号码未注册") : oneKeyAccount(s, user);
        });
        s.route("/userInfo/getLocalMobileAndRegister", p -> {
            JsonObject carrier = s.find("oneKeyTokens", "token", String.valueOf(p.get("AccessToken")));
            if (carrier == null) {
                return StubServer.error(30002, "本机号码校验失败，请使用其他方式登录");
            }
            JsonObject user = userOf(s, carrier.get("mobile").getAsString());
            user.addProperty("uuid", String.valueOf(p.get("uuid")));
            return oneKeyAccount(s, user);
        });
        s.route("/bindThird/thirdauth", p -> {
            if (p.get("unionid") == null || p.get("unionid").isEmpty()) {
                return StubServer.error(40002, "微信授权失败，请重试");
            }
            JsonObject bind = s.find("wxBindings", "unionid", p.get("unionid"));
            if (bind == null) {
                return StubServer.error(-1, "该微信未绑定账号");
            }
            return Routes.account(s, s.find("users", "uid", bind.get("uid").getAsString()));
        });
        s.route("/bindThird/bindingWXnuser", p -> {
            JsonObject user = s.sessionUser(p);
            if (user == null || !user.get("uid").getAsString().equals(p.get("uid"))) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            JsonObject bound = s.find("wxBindings", "unionid", String.valueOf(p.get("unionid")));
            if (bound != null || s.find("wxBindings", "uid", p.get("uid")) != null) {
                return StubServer.error(40003, bound != null && !bound.get("uid").equals(user.get("uid"))
                        ? "该微信已绑定其他账号" : "该账号已绑定微信");
            }
            JsonObject bind = new JsonObject();
            bind.add("uid", user.get("uid"));
            for (String key : new String[]{"openid", "unionid", "headimage"}) {
                bind.addProperty(key, p.get(key));
            }
            bind.addProperty("appId", p.get("appid"));
            // the app sends the bytes of WeChat's UTF-8 nickname, read as ISO-8859-1 text (WeChat names no charset)
            bind.addProperty("nickName", new String(Base64.getDecoder().decode(String.valueOf(p.get("wx_nickname"))),
                    StandardCharsets.UTF_8));
            s.list("wxBindings").add(bind);
            return StubServer.ok();
        });
        s.route("/findPwd/resetpwd", p -> {
            JsonObject reset = s.find("pwdResets", "infoid", String.valueOf(p.get("infoid")));
            if (reset == null) {
                return StubServer.error(50001, "找回密码信息已失效，请重新验证");
            }
            if (p.get("newpwd") == null || p.get("newpwd").isEmpty()) {
                return StubServer.error(50002, "请输入新密码");
            }
            JsonObject user = s.find("users", "uid", reset.get("uid").getAsString());
            // the app sends only the MD5 of the new password; the old one stops working
            user.remove("pwd");
            user.addProperty("pwdMd5", p.get("newpwd"));
            s.list("pwdResets").remove(reset);
            return StubServer.ok();
        });
        s.route("/userInfo/getYTKRegistrationAgreement", p -> page(s, "registrationAgreement"));
        s.route("/userInfo/getYTKPrivacyAgreement", p -> page(s, "privacyAgreement"));
        s.route("/setting/logout", p -> {
            if (s.sessionUser(p) == null) {
                return StubServer.error(40006, "登录已过期，请重新登录");
            }
            s.sessions.remove(p.get("sessionid"));
            return StubServer.ok();
        });
    }

    /** /userInfo/applogin with type 2: the phone number and the SMS code /userInfo/sendsms issued to it. */
    static JsonObject smsLogin(StubServer s, Map<String, String> p) {
        String mobile = p.get("user");
        if (mobile == null || mobile.isEmpty()) {
            return StubServer.error(10005, "请输入手机号");
        }
        if (!smsCodeOk(s, mobile, p.get("code"))) {
            return StubServer.error(10002, "验证码错误，请重新输入");
        }
        s.smsCodes.remove(mobile);
        return Routes.account(s, used(userOf(s, mobile)));
    }

    /** Whether {@code code} is the SMS code /userInfo/sendsms issued to {@code mobile}. */
    static boolean smsCodeOk(StubServer s, String mobile, String code) {
        return code != null && code.equals(s.smsCodes.get(mobile));
    }

    private static JsonObject oneKeyAccount(StubServer s, JsonObject user) {
        boolean bound = s.find("wxBindings", "uid", user.get("uid").getAsString()) != null;
        JsonObject r = Routes.account(s, used(user));
        r.addProperty("isBindWx", bound ? 1 : 0);
        return r;
    }

    /** The user of a phone number; a number seen for the first time registers a new account. */
    private static JsonObject userOf(StubServer s, String mobile) {
        JsonObject user = s.find("users", "username", mobile);
        return user != null ? user : newUser(s, mobile);
    }

    private static JsonObject newUser(StubServer s, String username) {
        int uid = 1000;
        for (JsonElement e : s.list("users")) {
            uid = Math.max(uid, e.getAsJsonObject().get("uid").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("uid", String.valueOf(uid + 1));
        user.addProperty("username", username);
        user.addProperty("isNewRegister", "1");
        JsonObject info = new JsonObject();
        for (String key : new String[]{"nickName", "sex", "icon", "level", "validay", "address", "newAddress", "cardType"}) {
            info.addProperty(key, "");
        }
        user.add("userInfo", info);
        s.list("users").add(user);
        return user;
    }

    /** Copies the user for the reply; a new account is new only in its first reply. */
    private static JsonObject used(JsonObject user) {
        JsonObject reply = user.deepCopy();
        user.addProperty("isNewRegister", "0");
        return reply;
    }

    private static JsonObject page(StubServer s, String name) {
        JsonObject r = StubServer.ok();
        r.add("content", s.data.get(name));
        return r;
    }
}
