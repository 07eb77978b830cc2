package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for WeChat's web API (App.wxApiUrl; WeChat's servers can't be had here): the auth code WeChat handed
 * the app is exchanged for an access token, and the token gives the WeChat user of data.json's wechatUsers.
 * Like WeChat's API, a good reply has no errcode, and replies are text/plain with no charset (StubServer).
 */
final class WechatRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    private WechatRoutes() {
    }

    static void register(StubServer s) {
        Map<String, String> tokens = new HashMap<>(); // access_token -> openid
        s.route("/sns/oauth2/access_token", p -> {
            String openid = s.wxCodes.remove(String.valueOf(p.get("code")));
            if (openid == null || !"authorization_code".equals(p.get("grant_type"))) {
                return StubServer.error(40029, "invalid code");
            }
            String token = Long.toHexString(RANDOM.nextLong());
            tokens.put(token, openid);
            JsonObject user = s.find("wechatUsers", "openid", openid);
            JsonObject r = new JsonObject();
            r.addProperty("access_token", token);
            r.addProperty("expires_in", 7200);
            r.addProperty("openid", openid);
            r.addProperty("scope", "snsapi_userinfo");
            r.add("unionid", user.get("unionid"));
            return r;
        });
        s.route("/sns/userinfo", p -> {
            String openid = tokens.get(String.valueOf(p.get("access_token")));
            if (openid == null || !openid.equals(p.get("openid"))) {
                return StubServer.error(40001, "invalid credential, access_token is invalid or not latest");
            }
            return s.find("wechatUsers", "openid", openid).deepCopy();
        });
    }
}
