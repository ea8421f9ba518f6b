/*
 * Stand-in backend, pay-and-give (付即送) area (see StandInServer): the opening application, the
 * orders (list and search, detail, logistics steps, creation, price adjustment, cancelling) and
 * the wallet statement request. Callers: api/OrderApi.kt,
 * api/FirstPayGiveStore.kt (getOpenApply, openPayGive), api/AccountRepository.kt (checkAccount).
 *
 * The buyer's side (paying the deposit, delivery, signing, paying the balance) happens outside the
 * app; tests play it through StandInServer.advanceOrder. Orders are OrderEntity JSON.
 */
package com.torravex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torravex.standin.StandInServer.ApiError;
import com.torravex.standin.StandInServer.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class OrderRoutes {

    /** ShopEntity.OpenApplyEntity statuses and results. */
    static final int APPLY_NONE = -2, APPLY_SUBMITTED = 0, APPLY_FAILED = -3, APPLY_SUCCESS = 20;
    static final int RESULT_PENDING = 0, RESULT_SUCCESS = 1, RESULT_FAILED = 2;

    /** The step each order status stands for (OrderDetailFragment's status texts). */
    static final String[] STEPS = {"订单已生成", "买家已付定金", "货物已出仓", "货物已送达", "买家已验货签收", "订单已完成"};

    private OrderRoutes() {
    }

    static void register(final StandInServer server) {

        // GET paygo/apply → OpenApplyEntity {result, status, createDate, acceptDate, failReason}
        // (dates ISO 8601, as Gson reads them). No application yet: status NONEPAYGO (-2).
        server.route("GET", "paygo/apply", r -> applyJson(server.store().payGive(server.account(r))));

        // POST paygo/apply {contactMobile, contactPhone, contacts} → {}: applies to open
        // pay-and-give (status 0, awaiting review); the contacts also go on the shop.
        server.route("POST", "paygo/apply", r -> {
            Store.Account account = server.account(r);
            Store.PayGive payGive = server.store().payGive(account);
            String mobile = r.require("contactMobile", "请输入手机号码");
            String phone = r.require("contactPhone", "请输入固定电话");
            String contacts = r.require("contacts", "请输入联系人");
            if (payGive.applyStatus == APPLY_SUBMITTED || payGive.applyStatus == APPLY_SUCCESS) {
                throw new ApiError(400, "已提交开通申请");
            }
            payGive.applyStatus = APPLY_SUBMITTED;
            payGive.applyResult = RESULT_PENDING;
            payGive.applyCreated = new Date();
            payGive.applyAccepted = null;
            payGive.failReason = null;
            if (account.shop != null) {
                account.shop.addProperty("contactMobile", mobile);
                account.shop.addProperty("contactPhone", phone);
                account.shop.addProperty("contacts", contacts);
            }
            return new JsonObject();
        });

        // GET order?status&startTime&endTime&keyword&start&limit → [OrderEntity], newest first.
        // Dates are whole days (yyyy-MM-dd, both ends included); the keyword matches the order
        // number, the goods or the consignee.
        server.route("GET", "order", r -> {
            Store.PayGive payGive = server.store().payGive(server.account(r));
            int status = r.intParam("status", 0);
            long from = day(r.param("startTime"), 0);
            long to = day(r.param("endTime"), 1);
            String keyword = r.param("keyword");
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (int i = payGive.orders.size() - 1; i >= 0; i--) {
                JsonObject o = payGive.orders.get(i);
                long time = o.get("orderTime").getAsLong();
                if (status != 0 && o.get("status").getAsInt() != status) continue;
                if (from > 0 && time < from) continue;
                if (to > 0 && time >= to) continue;
                if (keyword != null && !keyword.isEmpty() && !matches(o, keyword)) continue;
                found.add(o);
            }
            int start = Math.max(0, r.intParam("start", 0));
            int limit = Math.max(1, r.intParam("limit", 10));
            JsonArray page = new JsonArray();
            for (int i = start; i < found.size() && i < start + limit; i++) page.add(found.get(i));
            return page;
        });

        // POST order (OrderParam JSON) → the new OrderEntity, status 10. Pay-and-give must be
        // open; the deposit is above 0 and at most the total; a personal order (warehouseType 2)
        // carries its goods, description, at least one image and a located address, a store order
        // (1) at least one goods item.
        server.route("POST", "order", r -> {
            Store.Account account = server.account(r);
            Store.PayGive payGive = server.store().payGive(account);
            if (account.shop == null || !account.shop.has("isPaygo") || account.shop.get("isPaygo").getAsInt() != 1) {
                throw new ApiError(400, "付即送业务未开通");
            }
            JsonObject body = r.body();
            double total = r.doubleParam("total", 0);
            double deposit = r.doubleParam("deposit", 0);
            if (total <= 0) throw new ApiError(400, "总金额必须大于0");
            if (deposit <= 0) throw new ApiError(400, "定金必须大于0");
            if (deposit > total) throw new ApiError(400, "定金不能大于总额");
            JsonObject order = new JsonObject();
            int warehouseType = r.intParam("warehouseType", 0);
            if (warehouseType == 2) {
                JsonObject delivery = body.has("deliveryOrdern") && body.get("deliveryOrdern").isJsonObject()
                        ? body.getAsJsonObject("deliveryOrdern") : new JsonObject();
                if (text(delivery, "goods").isEmpty() || text(delivery, "desc").isEmpty()
                        || !delivery.has("listOfOrderImage") || delivery.getAsJsonArray("listOfOrderImage").size() < 1) {
                    throw new ApiError(400, "请填写完整货物信息");
                }
                if (text(delivery, "address").isEmpty() || number(delivery, "districtId") < 1
                        || number(delivery, "latitude") < 1 || number(delivery, "longitude") < 1) {
                    throw new ApiError(400, "请填写地址信息");
                }
                order.add("deliveryOrdern", delivery.deepCopy());
            } else if (warehouseType == 1) {
                if (!body.has("listOfOrderItem") || !body.get("listOfOrderItem").isJsonArray()
                        || body.getAsJsonArray("listOfOrderItem").size() < 1) {
                    throw new ApiError(400, "请填写完整货物信息");
                }
                order.add("listOfOrderItem", body.getAsJsonArray("listOfOrderItem").deepCopy());
            } else {
                throw new ApiError(400, "参数错误: warehouseType");
            }
            int id = server.store().nextId();
            long now = System.currentTimeMillis();
            order.addProperty("id", id);
            order.addProperty("orderNum", "PG" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now)) + String.format("%05d", id));
            order.addProperty("status", 10);
            order.addProperty("orderTime", now);
            order.addProperty("warehouseType", warehouseType);
            order.addProperty("consigneeName", "");
            order.addProperty("consigneeMobile", "");
            order.addProperty("consigneeAddress", "");
            setPrice(order, total, deposit);
            order.addProperty("fee", 0);
            order.addProperty("discount", 0);
            JsonArray history = new JsonArray();
            history.add(now);
            order.add("statusTimes", history);
            payGive.orders.add(order);
            return order;
        });

        // GET order/{id} → OrderEntity.
        server.route("GET", "order/{id}", r -> order(server, r));

        // PUT order/{id} (OrderUpateParam JSON) → the adjusted order. Only before shipping (10,
        // 20), with a reason; the total stays above the deposit, which cannot change once paid.
        server.route("PUT", "order/{id}", r -> {
            JsonObject order = order(server, r);
            int status = order.get("status").getAsInt();
            if (status != 10 && status != 20) throw new ApiError(400, "订单当前状态不能调整价格");
            if (r.intParam("reasonType", 0) < 1) throw new ApiError(400, "请选择调整原因");
            double total = r.doubleParam("total", 0);
            double deposit = r.doubleParam("deposit", 0);
            if (deposit <= 0) throw new ApiError(400, "定金必须大于0");
            if (total <= 0) throw new ApiError(400, "总金额必须大于0");
            if (total <= deposit) throw new ApiError(400, "调整总金额必须大于定金");
            if (status == 20 && Math.abs(deposit - order.get("deposit").getAsDouble()) > 0.001) {
                throw new ApiError(400, "定金已支付，不能调整");
            }
            JsonObject body = r.body();
            if (body.has("deliveryOrdern") && body.get("deliveryOrdern").isJsonObject()) {
                order.add("deliveryOrdern", body.getAsJsonObject("deliveryOrdern").deepCopy());
            }
            order.addProperty("reasonType", r.intParam("reasonType", 0));
            setPrice(order, total, deposit);
            return order;
        });

        // PUT order/{id}/cancel → the order, cancelled (70); only before shipping.
        server.route("PUT", "order/{id}/cancel", r -> {
            JsonObject order = order(server, r);
            int status = order.get("status").getAsInt();
            if (status != 10 && status != 20) throw new ApiError(400, "订单当前状态不能取消");
            setStatus(order, 70);
            return order;
        });

        // GET order/{id}/logistics → [OrderLogisticsEntity {content, done, time}]: each step the
        // order has reached, then the next one, not yet done (none after 60 or 70).
        server.route("GET", "order/{id}/logistics", r -> {
            JsonObject order = order(server, r);
            int status = order.get("status").getAsInt();
            JsonArray times = order.getAsJsonArray("statusTimes");
            JsonArray steps = new JsonArray();
            for (int i = 0; i < times.size(); i++) {
                steps.add(step(status == 70 && i == times.size() - 1 ? "订单已取消" : STEPS[i], true, times.get(i).getAsLong()));
            }
            if (status < 60) steps.add(step(STEPS[times.size()], false, 0));
            return steps;
        });

        // POST payment/checkAccount {startTime, endTime (yyyy-MM-dd), email} → {"status": true}:
        // the statement of the range is mailed (recorded in the store).
        server.route("POST", "payment/checkAccount", r -> {
            Store.Account account = server.account(r);
            String email = r.require("email", "请输入邮箱");
            if (!email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) throw new ApiError(400, "邮箱格式错误");
            long from = day(r.require("startTime", "请选择对账日期"), 0);
            long to = day(r.require("endTime", "请选择对账日期"), 1);
            if (from >= to) throw new ApiError(400, "开始日期不能晚于结束日期");
            server.store().payGive(account).statements.add(email + " " + r.param("startTime") + " " + r.param("endTime"));
            JsonObject o = new JsonObject();
            o.addProperty("status", true);
            return o;
        });
    }

    // ------------------------------------------------------------------ test hooks (StandInServer)

    /** The application of the account of mobile is reviewed: accepted opens pay-and-give on its shop. */
    static void review(Store store, String mobile, boolean accepted, String failReason) {
        Store.Account account = store.accountsByMobile.get(mobile);
        if (account == null) throw new IllegalArgumentException("no account " + mobile);
        Store.PayGive payGive = store.payGive(account);
        payGive.applyStatus = accepted ? APPLY_SUCCESS : APPLY_FAILED;
        payGive.applyResult = accepted ? RESULT_SUCCESS : RESULT_FAILED;
        payGive.applyAccepted = new Date();
        payGive.failReason = accepted ? null : failReason;
        if (account.shop != null) account.shop.addProperty("isPaygo", accepted ? 1 : 0);
    }

    /**
     * The buyer's side moves the order on to status (20 deposit paid, with the consignee; 30
     * shipped; 40 delivered; 50 signed; 60 completed), one step at a time.
     */
    static JsonObject advance(Store store, int orderId, int status, String name, String mobile, String address) {
        JsonObject order = store.findOrder(orderId);
        if (order == null) throw new IllegalArgumentException("no order " + orderId);
        while (order.get("status").getAsInt() < status && order.get("status").getAsInt() < 60) {
            setStatus(order, order.get("status").getAsInt() + 10);
        }
        if (name != null) {
            order.addProperty("consigneeName", name);
            order.addProperty("consigneeMobile", mobile);
            order.addProperty("consigneeAddress", address);
        }
        return order;
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject order(StandInServer server, Request r) {
        Store.PayGive payGive = server.store().payGive(server.account(r));
        int id = r.intPathVar("id");
        for (JsonObject o : payGive.orders) if (o.get("id").getAsInt() == id) return o;
        throw new ApiError(404, "订单不存在");
    }

    private static void setPrice(JsonObject order, double total, double deposit) {
        order.addProperty("total", total);
        order.addProperty("deposit", deposit);
        order.addProperty("balance", Math.round((total - deposit) * 100) / 100.0);
    }

    private static void setStatus(JsonObject order, int status) {
        order.addProperty("status", status);
        order.getAsJsonArray("statusTimes").add(System.currentTimeMillis());
    }

    private static JsonObject step(String content, boolean done, long time) {
        JsonObject o = new JsonObject();
        o.addProperty("content", content);
        o.addProperty("done", done);
        o.addProperty("time", time);
        return o;
    }

    private static boolean matches(JsonObject order, String keyword) {
        if (text(order, "orderNum").contains(keyword) || text(order, "consigneeName").contains(keyword)) return true;
        JsonElement delivery = order.get("deliveryOrdern");
        return delivery != null && delivery.isJsonObject() && text(delivery.getAsJsonObject(), "goods").contains(keyword);
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static double number(JsonObject o, String name) {
        try {
            return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsDouble() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The start of the day (plus days) a yyyy-MM-dd date names, in ms; 0 when absent. */
    private static long day(String date, int plusDays) {
        if (date == null || date.isEmpty()) return 0;
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime() + plusDays * 86400000L;
        } catch (ParseException e) {
            throw new ApiError(400, "日期格式错误: " + date);
        }
    }

    private static JsonObject applyJson(Store.PayGive payGive) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject o = new JsonObject();
        o.addProperty("result", payGive.applyResult);
        o.addProperty("status", payGive.applyStatus);
        if (payGive.applyCreated != null) o.addProperty("createDate", iso.format(payGive.applyCreated));
        if (payGive.applyAccepted != null) o.addProperty("acceptDate", iso.format(payGive.applyAccepted));
        if (payGive.failReason != null) o.addProperty("failReason", payGive.failReason);
        return o;
    }
}
