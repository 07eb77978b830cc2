package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Endpoints of the order screens, answered from the server's content and the request's params. Orders are the one
 * record of purchases: a paid order with a memberSystemid is that course's membership (from its addtime for its
 * tier's months), its price is invoiceable, and one paid from the balance is taken off the balance (the recharges
 * less the orders paid from it). Payment itself is not served: an order stays unpaid until /order/checkorder pays it
 * from the balance (or a test sets its "state" to "paid").
 */
final class OrderRoutes {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private OrderRoutes() {
    }

    static void register(StubServer s) {
        // ---- invoices ----
        s.route("/userInfo/findInvoiceSurplus", p -> withUser(s, p, user -> {
            JsonObject r = StubServer.ok();
            r.addProperty("suplus", surplus(s, user).toPlainString());
            return r;
        }));
        s.route("/userInfo/AddInvoice", p -> withUser(s, p, user -> {
            BigDecimal sum;
            try {
                sum = new BigDecimal(p.getOrDefault("SumPrice", ""));
            } catch (NumberFormatException e) {
                return StubServer.error(30001, "请输入开票金额");
            }
            if (sum.signum() <= 0 || sum.compareTo(surplus(s, user)) > 0) {
                return StubServer.error(30002, "输入开票金额超出可开票金额");
            }
            boolean electronic = "1".equals(p.get("receipttype"));
            if (empty(p.get("ReceiptName")) || (electronic ? empty(p.get("email")) : empty(p.get("address")))) {
                return StubServer.error(30003, "发票信息不完整");
            }
            JsonObject invoice = new JsonObject();
            invoice.addProperty("id", String.valueOf(s.list("invoices").size() + 1));
            invoice.add("uid", user.get("uid"));
            invoice.addProperty("receiptType", p.get("receipttype"));
            invoice.addProperty("receiptName", p.get("ReceiptName"));
            invoice.addProperty("taxPayerNum", p.getOrDefault("taxpayernumber", ""));
            invoice.addProperty("project", p.get("project"));
            invoice.addProperty("remark", p.getOrDefault("remark", ""));
            invoice.addProperty("sumPrice", sum.toPlainString());
            invoice.addProperty("email", p.getOrDefault("email", ""));
            invoice.addProperty("address", p.getOrDefault("address", ""));
            invoice.addProperty("zipCode", p.getOrDefault("zipNum", ""));
            invoice.addProperty("name", p.getOrDefault("Addressee", ""));
            invoice.addProperty("tel", p.getOrDefault("tel", ""));
            invoice.addProperty("state", "0");
            invoice.addProperty("expCompany", "");
            invoice.addProperty("expNum", "");
            invoice.addProperty("addtime", LocalDateTime.now().format(TIME));
            s.list("invoices").add(invoice);
            JsonObject r = StubServer.ok();
            r.add("id", invoice.get("id"));
            return r;
        }));
        s.route("/userInfo/findInvoiceList", p -> withUser(s, p, user -> {
            List<JsonObject> rows = filter(s.list("invoices"), i -> i.get("uid").equals(user.get("uid")));
            rows.sort((a, b) -> b.get("addtime").getAsString().compareTo(a.get("addtime").getAsString()));
            JsonObject r = StubServer.ok();
            r.add("list", array(rows));
            return r;
        }));
        s.route("/userInfo/findInvoiceDetail", p -> withUser(s, p, user -> {
            JsonObject invoice = s.find("invoices", "id", String.valueOf(p.get("id")));
            if (invoice == null || !invoice.get("uid").equals(user.get("uid"))) {
                return StubServer.error(30004, "发票不存在");
            }
            return merge(StubServer.ok(), invoice);
        }));

        // ---- delivery addresses (an id edits that address, none adds one; a default one clears the others) ----
        s.route("/userInfo/findAddressList", p -> withUser(s, p, user -> {
            JsonObject r = StubServer.ok();
            r.add("list", array(filter(s.list("addresses"), a -> a.get("uid").equals(user.get("uid")))));
            return r;
        }));
        s.route("/userInfo/saveAddress", p -> withUser(s, p, user -> {
            if (empty(p.get("linkman")) || empty(p.get("mobile")) || empty(p.get("province")) || empty(p.get("address"))) {
                return StubServer.error(30013, "地址信息不完整");
            }
            JsonObject address = empty(p.get("id")) ? null : s.find("addresses", "id", p.get("id"));
            if (address == null || !address.get("uid").equals(user.get("uid"))) {
                address = new JsonObject();
                address.addProperty("id", String.valueOf(s.list("addresses").size() + 1));
                address.add("uid", user.get("uid"));
                s.list("addresses").add(address);
            }
            if ("1".equals(p.get("isdefault"))) {
                filter(s.list("addresses"), a -> a.get("uid").equals(user.get("uid"))).forEach(a -> a.addProperty("isdefault", "0"));
            }
            for (String key : new String[]{"linkman", "mobile", "province", "city", "county", "address", "zipcode", "isdefault"}) {
                address.addProperty(key, p.getOrDefault(key, ""));
            }
            JsonObject r = StubServer.ok();
            r.add("id", address.get("id"));
            return r;
        }));

        // ---- agreements ----
        s.route("/setting/findAgreement", p -> withUser(s, p, user -> {
            // a signed agreement is also asked for by its id, and comes filled in from its signature
            JsonObject agreement = p.containsKey("agreementid") ? s.find("agreements", "agreementid", p.get("agreementid"))
                    : agreement(s, user, p.get("supplementid"));
            if (agreement == null || !agreement.get("uid").equals(user.get("uid"))) {
                return StubServer.error(30005, "协议不存在");
            }
            String content = agreement.get("content").getAsString();
            if (agreement.has("signature")) {
                JsonObject sign = agreement.getAsJsonObject("signature");
                content = content.replace("{LinkMan}", sign.get("linkman").getAsString()).replace("{IDCard}", sign.get("idcard")
                        .getAsString()).replace("{Tel}", sign.get("mobile").getAsString()).replace("{Email}", sign.get("email").getAsString());
            }
            JsonObject r = StubServer.ok();
            r.addProperty("content", content);
            r.add("courseList", agreement.get("courseList"));
            return r;
        }));
        s.route("/setting/signAgreement", p -> withUser(s, p, user -> {
            JsonObject agreement = agreement(s, user, p.get("supplementid"));
            if (agreement == null) {
                return StubServer.error(30005, "协议不存在");
            }
            if (empty(p.get("linkman")) || empty(p.get("idcard")) || empty(p.get("mobile"))) {
                return StubServer.error(30006, "签署信息不完整");
            }
            if ("1".equals(agreement.get("state").getAsString())) {
                return StubServer.error(30007, "协议已签署");
            }
            JsonObject signature = new JsonObject();
            for (String key : new String[]{"linkman", "address", "idcard", "idcardtype", "email", "mobile", "kaoqi", "ipaddress"}) {
                signature.addProperty(key, p.getOrDefault(key, ""));
            }
            signature.addProperty("signtime", LocalDateTime.now().format(TIME));
            agreement.add("signature", signature);
            agreement.addProperty("state", "1");
            return StubServer.ok();
        }));

        // ---- orders, coupons, complaints ----
        s.route("/order/buyAndRechargeList", p -> withUser(s, p, user -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject recharge : filter(s.list("recharges"), o -> o.get("uid").equals(user.get("uid")))) {
                rows.add(row(recharge.get("title").getAsString(), "", recharge.get("addtime").getAsString(),
                        recharge.get("amount").getAsBigDecimal()));
            }
            for (JsonObject order : paidOrders(s, user)) {
                rows.add(row(order.get("title").getAsString(), order.get("orderid").getAsString(),
                        order.get("addtime").getAsString(), order.get("price").getAsBigDecimal().negate()));
            }
            rows.sort((a, b) -> b.get("addtime").getAsString().compareTo(a.get("addtime").getAsString()));
            int size = intParam(p, "pagesize", 10);
            JsonObject r = StubServer.ok();
            r.addProperty("pagecount", (rows.size() + size - 1) / size);
            r.add("list", page(rows, intParam(p, "pagecurrent", 1), size));
            return r;
        }));
        s.route("/fanli/getInviteCodeRecord", p -> withUser(s, p, user -> {
            JsonObject r = StubServer.ok();
            r.add("list", array(filter(s.list("vouchers"), v -> v.get("uid").equals(user.get("uid")))));
            return r;
        }));
        s.route("/study/addcomplaint", p -> withUser(s, p, user -> {
            JsonObject order = s.find("orders", "orderid", String.valueOf(p.get("orderid")));
            if (order == null || !order.get("uid").equals(user.get("uid"))) {
                return StubServer.error(30008, "订单不存在");
            }
            int length = p.getOrDefault("content", "").trim().length();
            if (length < 6 || length > 500) {
                return StubServer.error(30009, "投诉内容需6-500字");
            }
            JsonObject complaint = new JsonObject();
            complaint.add("uid", user.get("uid"));
            complaint.addProperty("orderid", p.get("orderid"));
            complaint.addProperty("content", p.get("content"));
            complaint.addProperty("addtime", LocalDateTime.now().format(TIME));
            s.list("complaints").add(complaint);
            return StubServer.ok();
        }));
        s.route("/coupon/getBKWCouponList", p -> withUser(s, p, user -> {
            JsonObject r = StubServer.ok();
            r.add("list", array(coupons(s, user, "bkkt", p.get("isexpired"))));
            return r;
        }));
        s.route("/coupon/myCoupon", p -> withUser(s, p, user -> {
            JsonObject r = StubServer.ok();
            r.add("couponList", array(coupons(s, user, "fanli", p.get("state"))));
            return r;
        }));
        s.route("/commodity/getCommodityList", p -> couponGoods(s, p, "commodityList"));
        s.route("/coupon/useableGoods", p -> couponGoods(s, p, "goodsList"));

        // ---- VIP centre and payment ----
        s.route("/commodity/getMemberGoods", p -> withUser(s, p, user -> {
            JsonObject goods = s.find("memberGoods", "courseId", String.valueOf(p.get("courseId")));
            if (goods == null) {
                return StubServer.error(30010, "该课程暂无会员商品");
            }
            JsonObject r = StubServer.ok();
            for (String key : new String[]{"isActivity", "moduleList", "list"}) {
                r.add(key, goods.get(key));
            }
            LocalDate end = null;
            for (JsonObject order : paidOrders(s, user)) {
                JsonObject tier = tier(s, order.has("memberSystemid") ? order.get("memberSystemid").getAsString() : "");
                if (tier != null && tier.get("courseId").equals(goods.get("courseId"))) {
                    LocalDate until = LocalDateTime.parse(order.get("addtime").getAsString(), TIME).toLocalDate()
                            .plusMonths(tier.get("expirationDate").getAsLong());
                    end = end == null || until.isAfter(end) ? until : end;
                }
            }
            r.addProperty("isBuy", end == null ? "2" : end.isBefore(LocalDate.now()) ? "-1" : "1");
            r.addProperty("endTime", end == null ? "" : end.toString());
            return r;
        }));
        s.route("/commodity/getUpgradeMembersByCourse", p -> {
            JsonObject r = StubServer.ok();
            r.add("list", array(filter(s.list("memberTiers"), t -> t.get("courseId").getAsString().equals(p.get("courseid")))));
            return r;
        });
        s.route("/userInfo/myBalance", p -> withUser(s, p, user -> {
            JsonObject r = StubServer.ok();
            r.addProperty("balance", balance(s, user).toPlainString());
            return r;
        }));
        s.route("/order/buymember", p -> withUser(s, p, user -> {
            JsonObject tier = tier(s, p.get("memberSystemid"));
            if (tier == null) {
                return StubServer.error(30011, "会员商品不存在");
            }
            JsonObject order = new JsonObject();
            order.addProperty("orderid", "O" + (10001 + s.list("orders").size()));
            order.addProperty("orderguid", UUID.randomUUID().toString());
            order.add("uid", user.get("uid"));
            order.addProperty("title", tier.get("goodsTitle").getAsString());
            order.add("price", tier.get("price"));
            order.add("memberSystemid", tier.get("memberSystemid"));
            order.addProperty("state", "unpaid");
            order.addProperty("addtime", LocalDateTime.now().format(TIME));
            s.list("orders").add(order);
            JsonObject r = StubServer.ok();
            r.add("orderguid", order.get("orderguid"));
            r.add("orderid", order.get("orderid"));
            r.add("orderprice", order.get("price"));
            return r;
        }));
        s.route("/order/checkorder", p -> withUser(s, p, user -> {
            JsonObject order = s.find("orders", "orderid", String.valueOf(p.get("orderid")));
            if (order == null || !order.get("uid").equals(user.get("uid"))
                    || !order.get("orderguid").getAsString().equals(p.get("orderguid"))) {
                return StubServer.error(30008, "订单不存在");
            }
            JsonObject r = StubServer.ok();
            if ("paid".equals(order.get("state").getAsString())) {
                r.addProperty("step", "donothing");
                return r;
            }
            BigDecimal price = order.get("price").getAsBigDecimal();
            if (!"0".equals(p.get("amountdue")) || price.compareTo(decimal(p.get("balance"))) != 0
                    || balance(s, user).compareTo(price) < 0) {
                r.addProperty("step", "zhifu"); // the rest goes to the payment screen, which is not served
                return r;
            }
            order.addProperty("state", "paid");
            order.addProperty("payment", "balance");
            JsonObject tier = tier(s, order.get("memberSystemid").getAsString());
            r.addProperty("step", tier.has("needAgreement") && tier.get("needAgreement").getAsBoolean() ? "qianyue" : "donothing");
            return r;
        }));
        s.route("/userInfo/getAppGZHInfo", p -> withUser(s, p, user -> merge(StubServer.ok(), s.data.getAsJsonObject("gzh"))));
        s.route("/fanli/getTeacherQrcode", p -> withUser(s, p, user -> {
            JsonObject tier = tier(s, p.get("id"));
            if (tier == null) {
                return StubServer.error(30011, "会员商品不存在");
            }
            boolean bought = false;
            for (JsonObject order : paidOrders(s, user)) {
                bought |= order.has("memberSystemid") && order.get("memberSystemid").equals(tier.get("memberSystemid"));
            }
            JsonObject info = new JsonObject();
            info.addProperty("isBuy", bought ? "1" : "0");
            JsonObject teacher = tier.getAsJsonObject("banzhuren");
            info.addProperty("isShowBanzhuren", teacher == null ? "0" : "1");
            if (teacher != null) {
                merge(info, teacher);
            }
            info.add("gzhQrCode", s.data.getAsJsonObject("gzh").get("qrCode"));
            JsonObject r = StubServer.ok();
            r.add("teacherInfo", info);
            return r;
        }));

        // the user's courses: one per course with a paid membership, 1 while it runs, 2 once it has ended (none is frozen)
        s.route("/myStudyCenter/findMyCourseLists", p -> withUser(s, p, user -> {
            Map<String, JsonObject> courses = new LinkedHashMap<>();
            for (JsonObject order : paidOrders(s, user)) {
                JsonObject tier = tier(s, order.has("memberSystemid") ? order.get("memberSystemid").getAsString() : "");
                if (tier == null) {
                    continue;
                }
                String courseId = tier.get("courseId").getAsString();
                String until = LocalDateTime.parse(order.get("addtime").getAsString(), TIME)
                        .plusMonths(tier.get("expirationDate").getAsLong()).format(TIME);
                JsonObject row = courses.get(courseId);
                if (row == null || row.get("validity").getAsString().compareTo(until) < 0) {
                    row = new JsonObject();
                    row.add("id", order.get("orderid"));
                    row.addProperty("courseid", courseId);
                    JsonObject good = s.find("commodities", "courseId", courseId);
                    row.add("categoryId", good.get("categoryId"));
                    row.add("coursename", courseTitle(s, good));
                    row.add("coursetype", tier.get("title"));
                    row.add("commodityId", good.get("id"));
                    row.add("cover", good.get("cover"));
                    JsonObject agreement = agreement(s, user, courseId);
                    row.addProperty("agreementid", agreement != null && "1".equals(agreement.get("state").getAsString())
                            ? agreement.get("agreementid").getAsString() : "");
                    row.addProperty("validity", until);
                    row.addProperty("examStartTime", "有效期至" + until.substring(0, 10));
                    courses.put(courseId, row);
                }
            }
            String now = LocalDateTime.now().format(TIME);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject course : courses.values()) {
                boolean ended = course.get("validity").getAsString().compareTo(now) <= 0;
                if ("2".equals(p.get("state")) ? ended : "1".equals(p.get("state")) && !ended) {
                    rows.add(course);
                }
            }
            JsonObject r = StubServer.ok();
            r.add("myCourseList", page(rows, intParam(p, "pageindex", 1), intParam(p, "pagesize", 15)));
            return r;
        }));

        // ---- course goods ----
        s.route("/commodity/getCommodityDetail", p -> {
            JsonObject good = s.find("commodities", "id", String.valueOf(p.get("commodityId")));
            if (good == null) {
                return StubServer.error(30014, "商品不存在");
            }
            JsonObject r = StubServer.ok();
            r.add("id", good.get("id"));
            r.add("courseid", good.get("courseId"));
            r.add("coursename", courseTitle(s, good));
            for (String key : new String[]{"title", "cover", "price", "salesVolume", "banxing"}) {
                r.add(key, good.get(key));
            }
            r.add("validity", good.get("endtime"));
            r.add("wap_coursedetail", good.get("detail"));
            JsonArray teachers = new JsonArray();
            for (JsonElement t : good.has("teacherList") ? good.getAsJsonArray("teacherList") : new JsonArray()) {
                // the teacher's record (id, detail, rating) where one has this name
                JsonObject teacher = s.find("teachers", "teacherName", t.getAsJsonObject().get("teachername").getAsString());
                teacher = teacher != null ? teacher.deepCopy() : new JsonObject();
                teacher.add("teacherName", t.getAsJsonObject().get("teachername"));
                teacher.add("teacherIcon", t.getAsJsonObject().get("teachericon"));
                teachers.add(teacher);
            }
            r.add("teachers", teachers);
            return r;
        });
        s.route("/fanli/getCommodityList", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject good : filter(s.list("commodities"), g -> g.get("categoryId").getAsString().equals(p.get("categoryId"))
                    && (empty(p.get("courseId")) || g.get("courseId").getAsString().equals(p.get("courseId")))
                    && (!"1".equals(p.get("isRecommend")) || g.get("isRecommend").getAsBoolean()))) {
                JsonObject row = new JsonObject();
                row.add("id", good.get("id"));
                row.add("courseId", good.get("courseId"));
                row.add("longTitle", good.get("title"));
                row.add("coverUrl", good.get("cover"));
                row.add("goodsPrice", good.get("price"));
                row.add("salesVolume", good.get("salesVolume"));
                row.add("endtime", good.get("endtime"));
                rows.add(row);
            }
            JsonObject r = StubServer.ok();
            r.addProperty("count", rows.size());
            r.add("commodityList", page(rows, intParam(p, "pageIndex", 1), intParam(p, "pageSize", 10)));
            return r;
        });
    }

    /** The goods a coupon of the user can be used on, filtered by course, in the shape of each list. */
    private static JsonObject couponGoods(StubServer s, Map<String, String> p, String listName) {
        return withUser(s, p, user -> {
            JsonObject coupon = s.find("coupons", "id", String.valueOf(p.get("couponId")));
            if (coupon == null || !coupon.get("uid").equals(user.get("uid"))) {
                return StubServer.error(30012, "优惠券不存在");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement id : coupon.getAsJsonArray("goodsIds")) {
                JsonObject good = s.find("commodities", "id", id.getAsString());
                if (empty(p.get("courseId")) || good.get("courseId").getAsString().equals(p.get("courseId"))) {
                    JsonObject row = new JsonObject();
                    row.add("id", good.get("id"));
                    if ("goodsList".equals(listName)) {
                        row.add("courseId", good.get("courseId"));
                        row.add("longTitle", good.get("title"));
                        row.add("coverUrl", good.get("cover"));
                        row.add("goodsPrice", good.get("price"));
                    } else {
                        row.add("title", good.get("title"));
                        row.add("categoryTitle", s.find("exams", "categoryId", good.get("categoryId").getAsString()).get("shortTitle"));
                        row.add("cover", good.get("cover"));
                        row.add("price", good.get("price"));
                        row.add("banxing", good.get("banxing"));
                    }
                    rows.add(row);
                }
            }
            JsonObject r = StubServer.ok();
            r.addProperty("count", rows.size());
            r.add(listName, page(rows, intParam(p, "pageIndex", 1), intParam(p, "pageSize", 100)));
            return r;
        });
    }

    private static JsonObject withUser(StubServer s, Map<String, String> p, Function<JsonObject, JsonObject> then) {
        JsonObject user = s.sessionUser(p);
        return user == null ? StubServer.error(40006, "登录已过期") : then.apply(user);
    }

    private static List<JsonObject> filter(JsonArray list, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    /** Page {@code index} (from 1) of {@code size} rows. */
    private static JsonArray page(List<JsonObject> rows, int index, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(index - 1, 0) * size; i < rows.size() && i < index * size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static BigDecimal decimal(String value) {
        try {
            return new BigDecimal(value);
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
        return into;
    }

    private static JsonObject row(String title, String orderid, String addtime, BigDecimal amount) {
        JsonObject row = new JsonObject();
        row.addProperty("title", title);
        row.addProperty("orderid", orderid);
        row.addProperty("addtime", addtime);
        row.addProperty("amount", amount);
        return row;
    }

    private static List<JsonObject> paidOrders(StubServer s, JsonObject user) {
        return filter(s.list("orders"), o -> o.get("uid").equals(user.get("uid")) && "paid".equals(o.get("state").getAsString()));
    }

    /** What the user paid for orders less what was already invoiced. */
    private static BigDecimal surplus(StubServer s, JsonObject user) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject order : paidOrders(s, user)) {
            sum = sum.add(order.get("price").getAsBigDecimal());
        }
        for (JsonObject invoice : filter(s.list("invoices"), i -> i.get("uid").equals(user.get("uid")))) {
            sum = sum.subtract(invoice.get("sumPrice").getAsBigDecimal());
        }
        return sum;
    }

    /** The recharges less the orders paid from the balance. */
    private static BigDecimal balance(StubServer s, JsonObject user) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject recharge : filter(s.list("recharges"), o -> o.get("uid").equals(user.get("uid")))) {
            sum = sum.add(recharge.get("amount").getAsBigDecimal());
        }
        for (JsonObject order : paidOrders(s, user)) {
            if (order.has("payment") && "balance".equals(order.get("payment").getAsString())) {
                sum = sum.subtract(order.get("price").getAsBigDecimal());
            }
        }
        return sum;
    }

    private static List<JsonObject> coupons(StubServer s, JsonObject user, String kind, String state) {
        return filter(s.list("coupons"), c -> c.get("uid").equals(user.get("uid")) && c.get("kind").getAsString().equals(kind)
                && c.get("state").getAsString().equals(state));
    }

    private static JsonObject tier(StubServer s, String memberSystemid) {
        return s.find("memberTiers", "memberSystemid", String.valueOf(memberSystemid));
    }

    private static JsonObject agreement(StubServer s, JsonObject user, String supplementid) {
        List<JsonObject> found = filter(s.list("agreements"), a -> a.get("uid").equals(user.get("uid"))
                && a.get("supplementid").getAsString().equals(supplementid));
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonElement courseTitle(StubServer s, JsonObject good) {
        for (JsonElement c : s.find("exams", "categoryId", good.get("categoryId").getAsString()).getAsJsonArray("courseList")) {
            if (c.getAsJsonObject().get("id").equals(good.get("courseId"))) {
                return c.getAsJsonObject().get("title");
            }
        }
        return null;
    }
}
