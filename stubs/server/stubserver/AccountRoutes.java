package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Endpoints of the account screens, answered from the server's content and the request's params. */
final class AccountRoutes {

    private static final String EXPIRED = "登录已过期，请重新登录";

    private AccountRoutes() {
    }

    static void register(StubServer s) {
        // ---- my tab: badges ----
        s.route("/notice/getUnreadNum", user(s, (p, u) -> {
            int unread = 0;
            for (JsonObject n : rows(s, "notices", "categoryId", p.get("masterId"))) {
                unread += n.getAsJsonArray("readBy").contains(u.get("uid")) ? 0 : 1;
            }
            JsonObject r = StubServer.ok();
            r.addProperty("unRead", unread);
            return r;
        }));
        // the user's orders (those the VIP centre makes too): state 0 unpaid, 1 paid
        s.route("/order/myOrderList", user(s, (p, u) -> {
            JsonArray orders = new JsonArray();
            for (JsonObject o : rows(s, "orders", "uid", uid(u))) {
                JsonObject row = new JsonObject();
                row.add("orderid", o.get("orderid"));
                row.add("title", o.get("title"));
                row.addProperty("price", o.get("price").getAsBigDecimal().setScale(2).toPlainString());
                row.addProperty("state", "paid".equals(o.get("state").getAsString()) ? "1" : "0");
                if (p.get("state") == null || p.get("state").equals(row.get("state").getAsString())) {
                    orders.add(row);
                }
            }
            JsonObject r = StubServer.ok();
            r.addProperty("total", orders.size());
            r.add("list", orders);
            return r;
        }));
        // shared with the agreement screens (NotSignedAgreementFragment, SignedAgreementFragment)
        s.route("/setting/myAgreement", user(s, (p, u) -> {
            JsonArray mine = new JsonArray();
            for (JsonObject a : rows(s, "agreements", "uid", uid(u))) {
                if (a.get("state").getAsString().equals(p.get("state"))) {
                    mine.add(a);
                }
            }
            int size = number(p.get("pageSize"), 10);
            JsonObject val = new JsonObject();
            val.addProperty("total", mine.size());
            val.addProperty("pagecount", (mine.size() + size - 1) / size);
            val.add("data", page(mine, number(p.get("pageCurrent"), 1), size));
            JsonObject r = StubServer.ok();
            r.add("val", val);
            return r;
        }));

        // ---- settings ----
        s.route("/setting/getSettingInfo", user(s, (p, u) -> {
            JsonObject bind = binding(s, u);
            JsonObject info = new JsonObject();
            info.add("telNum", u.get("username"));
            info.addProperty("isBind", bind != null);
            info.addProperty("nickName", bind == null ? "" : bind.get("nickName").getAsString());
            info.add("email", settings(s, u).get("email"));
            JsonObject r = StubServer.ok();
            r.add("info", info);
            return r;
        }));
        s.route("/setting/unBinding", user(s, (p, u) -> {
            JsonObject bind = binding(s, u);
            if (bind == null || !bind.get("appId").getAsString().equals(p.get("appId"))) {
                return StubServer.error(20001, "未绑定微信");
            }
            s.list("wxBindings").remove(bind);
            return StubServer.ok();
        }));
        s.route("/setting/updateEmail", user(s, (p, u) -> {
            settings(s, u).addProperty("email", String.valueOf(p.get("email")));
            return StubServer.ok();
        }));
        // a new phone number is the account's user name once the SMS code sent to it is given back
        s.route("/setting/updateTelNum", user(s, (p, u) -> {
            String mobile = String.valueOf(p.get("mobile"));
            if (!LoginRoutes.smsCodeOk(s, mobile, p.get("code"))) {
                return StubServer.error(10002, "验证码错误，请重新输入");
            }
            if (s.find("users", "username", mobile) != null) {
                return StubServer.error(20002, "该手机号已绑定其他账号");
            }
            s.smsCodes.remove(mobile);
            u.addProperty("username", mobile);
            return StubServer.ok();
        }));
        s.route("/setting/destroyAccount", user(s, (p, u) -> {
            s.list("users").remove(u);
            s.sessions.values().removeIf(uid(u)::equals);
            return StubServer.ok();
        }));
        s.route("/userInfo/updateNickName", user(s, (p, u) -> {
            if (p.get("nickName") == null || p.get("nickName").trim().isEmpty()) {
                return StubServer.error(20001, "请输入昵称");
            }
            u.addProperty("nickname", p.get("nickName"));
            u.getAsJsonObject("userInfo").addProperty("nickName", p.get("nickName"));
            return StubServer.ok();
        }));
        // step 3 of finding a password: the SMS code sent to the account's number gives the infoid /findPwd/resetpwd takes
        s.route("/findPwd/checkcode", p -> {
            String mobile = String.valueOf(p.get("mobile"));
            JsonObject u = s.find("users", "username", mobile);
            if (u == null || !LoginRoutes.smsCodeOk(s, mobile, p.get("code"))) {
                return StubServer.error(10002, "验证码错误，请重新输入");
            }
            s.smsCodes.remove(mobile);
            JsonObject reset = new JsonObject();
            reset.addProperty("infoid", "fp-" + UUID.randomUUID());
            reset.add("uid", u.get("uid"));
            s.list("pwdResets").add(reset);
            JsonObject r = StubServer.ok();
            r.add("infoid", reset.get("infoid"));
            return r;
        });
        s.route("/study/getBrushQuestionNum", user(s, (p, u) -> {
            JsonObject r = StubServer.ok();
            r.add("num", settings(s, u).get("questionNumber"));
            return r;
        }));
        s.route("/study/SaveSetBrushQuenum", user(s, (p, u) -> {
            if (number(p.get("questionnumber"), 0) <= 0) {
                return StubServer.error(20001, "刷题数量有误");
            }
            settings(s, u).addProperty("questionNumber", p.get("questionnumber"));
            return StubServer.ok();
        }));
        s.route("/setting/addAdvise", user(s, (p, u) -> {
            if (p.get("content") == null || p.get("content").trim().isEmpty()) {
                return StubServer.error(20001, "意见不能为空");
            }
            return Routes.store(s, "advices", p);
        }));

        // ---- recommend a friend ----
        s.route("/fanli/datacount", user(s, (p, u) -> {
            JsonObject r = StubServer.ok();
            r.addProperty("withdrawalsamount", money(balance(s, u)));
            r.addProperty("totalGZ", String.valueOf(rows(s, "promoFollowers", "promoterUid", uid(u)).size()));
            r.addProperty("recommendNum", String.valueOf(rows(s, "promoUsers", "promoterUid", uid(u)).size()));
            r.addProperty("all_income", money(sum(s, u, "1")));
            r.addProperty("orderNum", String.valueOf(rows(s, "promoOrders", "promoterUid", uid(u)).size()));
            return r;
        }));
        s.route("/userInfo/getWechatUsers", user(s, (p, u) -> {
            JsonArray all = array(rows(s, "promoFollowers", "promoterUid", uid(u)));
            JsonObject r = StubServer.ok();
            r.addProperty("total", String.valueOf(all.size()));
            r.add("list", page(all, number(p.get("pageindex"), 1), number(p.get("pagesize"), 20)));
            return r;
        }));
        s.route("/fanli/recommendUser", user(s, (p, u) -> {
            JsonArray all = array(rows(s, "promoUsers", "promoterUid", uid(u)));
            int size = number(p.get("pageSize"), 20);
            JsonObject r = StubServer.ok();
            r.addProperty("count", String.valueOf(all.size()));
            r.addProperty("pagecount", String.valueOf(pages(all, size)));
            r.add("jsonArray", page(all, number(p.get("pageIndex"), 1), size));
            return r;
        }));
        s.route("/fanli/recommendOrder", user(s, (p, u) -> {
            JsonArray all = array(rows(s, "promoOrders", "promoterUid", uid(u)));
            int size = number(p.get("pageSize"), 20);
            JsonObject r = StubServer.ok();
            r.addProperty("count", String.valueOf(all.size()));
            r.addProperty("pageCount", String.valueOf(pages(all, size)));
            r.add("jsonArray", page(all, number(p.get("pageIndex"), 1), size));
            return r;
        }));
        s.route("/fanli/myBillRecord", user(s, (p, u) -> {
            JsonArray all = new JsonArray();
            for (JsonObject b : rows(s, "promoBills", "uid", uid(u))) {
                if (b.get("type").getAsString().equals(p.get("type"))) {
                    all.add(b);
                }
            }
            int size = number(p.get("pageSize"), 20);
            JsonObject r = StubServer.ok();
            r.addProperty("allIncome", money(sum(s, u, "1")));
            r.addProperty("exchangeNum", money(-sum(s, u, "2")));
            r.addProperty("recordCount", String.valueOf(all.size()));
            r.addProperty("pageCount", String.valueOf(pages(all, size)));
            r.add("list", page(all, number(p.get("pageIndex"), 1), size));
            return r;
        }));
        s.route("/fanli/getBusinessCard", user(s, (p, u) -> {
            JsonObject card = first(rows(s, "businessCards", "uid", uid(u)));
            if (card == null) {
                return StubServer.error(20001, "暂无专属名片");
            }
            JsonObject r = StubServer.ok();
            for (Map.Entry<String, JsonElement> e : card.entrySet()) {
                r.add(e.getKey(), e.getValue());
            }
            r.add("nickName", u.get("nickname"));
            r.add("icon", u.getAsJsonObject("userInfo").get("icon"));
            r.addProperty("dayOfWeek", new SimpleDateFormat("EEEE", Locale.CHINA).format(new Date()));
            return r;
        }));
        s.route("/fanli/getRecommendPoster", user(s, (p, u) -> {
            JsonArray list = new JsonArray();
            for (JsonObject poster : rows(s, "posters", "categoryId", p.get("categoryId"))) {
                list.add(poster.get("img"));
            }
            JsonObject r = StubServer.ok();
            r.add("list", list);
            return r;
        }));
        s.route("/fanli/getCommonProblem", p -> {
            JsonObject r = StubServer.ok();
            r.add("list", s.list("commonProblems"));
            return r;
        });

        // ---- wallet and withdrawals ----
        s.route("/fanli/getCertificationInfo", user(s, (p, u) -> {
            JsonObject bind = binding(s, u);
            JsonObject r = StubServer.ok();
            r.addProperty("withdrawalsamount", money(balance(s, u)));
            r.addProperty("exchangeNum", money(-sum(s, u, "2")));
            r.addProperty("isBind", bind == null ? "0" : "1");
            r.addProperty("nickName", bind == null ? "" : bind.get("nickName").getAsString());
            r.addProperty("headImg", bind == null ? "" : bind.get("headimage").getAsString());
            r.add("idCardNo", settings(s, u).get("idCardNo"));
            return r;
        }));
        s.route("/pc/recommend/checkwechatbind", user(s, (p, u) -> {
            JsonObject bind = binding(s, u);
            JsonObject r = bind != null && bind.get("appId").getAsString().equals(p.get("bindAppid"))
                    ? StubServer.ok() : StubServer.error(40002, "未绑定微信公众号");
            r.add("wechatMiniUrl", s.data.get("wechatMiniUrl"));
            if (r.get("errcode").getAsInt() == 0) {
                r.add("headimage", bind.get("headimage"));
                r.addProperty("nickname", Base64.getEncoder().encodeToString(
                        bind.get("nickName").getAsString().getBytes(StandardCharsets.UTF_8)));
                r.add("openid", bind.get("openid"));
            }
            return r;
        }));
        s.route("/fanli/withdrawals", user(s, (p, u) -> {
            JsonObject bind = binding(s, u);
            double amount;
            try {
                amount = Double.parseDouble(p.get("amount"));
            } catch (NumberFormatException | NullPointerException e) {
                return StubServer.error(20001, "提现金额有误");
            }
            if (bind == null || !bind.get("openid").getAsString().equals(p.get("openId"))) {
                return StubServer.error(20002, "请先绑定微信公众号");
            }
            if (p.get("trueName") == null || p.get("trueName").length() < 2
                    || p.get("idCardNo") == null || p.get("idCardNo").length() != 18) {
                return StubServer.error(20003, "请输入正确的身份信息");
            }
            if (amount < 2 || amount > balance(s, u) + 0.001) {
                return StubServer.error(20004, "可提现金额不足");
            }
            settings(s, u).addProperty("idCardNo", p.get("idCardNo"));
            JsonObject bill = new JsonObject();
            bill.addProperty("id", "w" + (s.list("promoBills").size() + 1));
            bill.add("uid", u.get("uid"));
            bill.addProperty("type", "2");
            bill.add("nickname", bind.get("nickName"));
            bill.add("tel", u.get("username"));
            bill.addProperty("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            bill.addProperty("money", money(-amount));
            bill.addProperty("trueName", p.get("trueName"));
            bill.addProperty("state", "待审核");
            s.list("promoBills").add(bill);
            return StubServer.ok();
        }));
        s.route("/fanli/withdrawDetail", user(s, (p, u) -> {
            JsonObject bill = null;
            for (JsonObject b : rows(s, "promoBills", "uid", uid(u))) {
                bill = b.get("id").getAsString().equals(p.get("id")) ? b : bill;
            }
            if (bill == null) {
                return StubServer.error(20001, "提现记录不存在");
            }
            JsonObject detail = new JsonObject();
            detail.add("nickName", bill.get("nickname"));
            detail.add("applicationTime", bill.get("addTime"));
            detail.addProperty("completeTime", bill.has("completeTime") ? bill.get("completeTime").getAsString() : "");
            JsonObject r = StubServer.ok();
            r.add("detail", detail);
            return r;
        }));
    }

    /** The handler run for a known session's user; an unknown session answers 40006. */
    private static Function<Map<String, String>, JsonObject> user(
            StubServer s, BiFunction<Map<String, String>, JsonObject, JsonObject> handler) {
        return p -> {
            JsonObject u = s.sessionUser(p);
            return u == null ? StubServer.error(40006, EXPIRED) : handler.apply(p, u);
        };
    }

    private static String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }

    /** The objects of list {@code name} whose {@code key} equals {@code value}. */
    private static List<JsonObject> rows(StubServer s, String name, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    private static JsonObject first(List<JsonObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** Page {@code index} (1-based) of {@code size} rows. */
    private static JsonArray page(JsonArray all, int index, int size) {
        JsonArray out = new JsonArray();
        for (int i = (index - 1) * size; i >= 0 && i < all.size() && i < index * size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static int pages(JsonArray all, int size) {
        return (all.size() + size - 1) / size;
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The user's settings record (email, questions per practice, ID card), made on first use. */
    private static JsonObject settings(StubServer s, JsonObject user) {
        JsonObject row = first(rows(s, "userSettings", "uid", uid(user)));
        if (row == null) {
            row = new JsonObject();
            row.add("uid", user.get("uid"));
            row.addProperty("email", "");
            row.addProperty("questionNumber", "20");
            row.addProperty("idCardNo", "");
            s.list("userSettings").add(row);
        }
        return row;
    }

    private static JsonObject binding(StubServer s, JsonObject user) {
        return first(rows(s, "wxBindings", "uid", uid(user)));
    }

    /** Sum of the user's bill amounts of one type ("1" commissions, "2" withdrawals, negative). */
    private static double sum(StubServer s, JsonObject user, String type) {
        double total = 0;
        for (JsonObject b : rows(s, "promoBills", "uid", uid(user))) {
            total += b.get("type").getAsString().equals(type) ? b.get("money").getAsDouble() : 0;
        }
        return total;
    }

    private static double balance(StubServer s, JsonObject user) {
        return sum(s, user, "1") + sum(s, user, "2");
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
