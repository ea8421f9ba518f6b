/*
 * Stand-in backend, express area ("小件快跑", see StandInServer). Callers: api/LogisticsApi.kt's
 * express methods (listExpressServiceTypes, estimateExpressFee, queryExpressFreight,
 * calculateExpressInsurance, listCouponCodes, createExpressOrder, getExpressOrder,
 * listExpressOrders, cancelExpressOrder, getExpressOrderStatus, listDistributionSites,
 * searchAddresses). The address book is the logistics area's (LogisticsRoutes), the coupons and
 * the cashier the money area's (Money).
 *
 * The backend's tariff is the one configuration kept here: each service type's rates; freight is
 * max(start price, weight × kg rate, volume × m³ rate); insurance costs 0.5 % of the declared
 * value (at least 2 元, value at most 30 000 元) with 20 % off. An order's freight is settled when
 * the courier weighs the parcel (test hooks pickUp and weigh); the sender then pays freight and
 * insurance, less the coupon, at the cashier (paymentType EXPRESS), unless the receiver pays on
 * delivery.
 */
package com.torravex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torravex.standin.StandInServer.ApiError;
import com.torravex.standin.StandInServer.Reply;
import com.torravex.standin.StandInServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ExpressRoutes {

    /** Order status: waiting for the courier, picked up (not weighed), weighed, on the way, delivering, done, cancelled. */
    static final int WAITING = 10, PICKED_UP = 20, WEIGHED = 25, SHIPPING = 30, DELIVERING = 40, DONE = 50, CANCELLED = -10;

    static final class ServiceType {
        final int id;
        final String name, slfExpiry, dlyExpiry;
        final double weightRate, volumeRate, startPrice;

        ServiceType(int id, String name, String slfExpiry, String dlyExpiry, double weightRate, double volumeRate, double startPrice) {
            this.id = id;
            this.name = name;
            this.slfExpiry = slfExpiry;
            this.dlyExpiry = dlyExpiry;
            this.weightRate = weightRate;
            this.volumeRate = volumeRate;
            this.startPrice = startPrice;
        }

        double freight(double weight, double volume) {
            return round2(Math.max(startPrice, Math.max(weight * weightRate, volume * volumeRate)));
        }

        /** ExpressFreightEntity JSON; fee only when a weight and volume were given. */
        JsonObject json(Double fee) {
            JsonObject o = new JsonObject();
            o.addProperty("serviceTypeId", id);
            o.addProperty("serviceTypeName", name);
            o.addProperty("slfExpiryPeriod", slfExpiry);
            o.addProperty("dlyExpiryPeriod", dlyExpiry);
            o.addProperty("weightRate", weightRate);
            o.addProperty("volumeRate", volumeRate);
            if (fee != null) o.addProperty("fee", fee);
            return o;
        }
    }

    static final class Order {
        Store.Account account;
        /** ExpressOrderEntity JSON as the app reads it. */
        final JsonObject json = new JsonObject();
        ServiceType serviceType;
        double couponValue, couponStartPrice;
        /** ExpressOrderStatusEntity JSON, oldest first. */
        final List<JsonObject> tracking = new ArrayList<JsonObject>();

        int status() {
            return json.get("status").getAsInt();
        }

        void setStatus(int status, String description) {
            json.addProperty("status", status);
            JsonObject entry = new JsonObject();
            entry.addProperty("description", description);
            entry.addProperty("createdDate", System.currentTimeMillis());
            tracking.add(entry);
        }
    }

    /** The express area's state, held by Store (so reset() drops it). */
    static final class State {
        final List<ServiceType> serviceTypes = new ArrayList<ServiceType>();
        /** DistributionSiteEntity JSON. */
        final List<JsonObject> sites = new ArrayList<JsonObject>();
        final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();

        State() {
            serviceTypes.add(new ServiceType(1, "标准快递", "次日", "2天", 2.0, 120.0, 10.0));
            serviceTypes.add(new ServiceType(2, "当日达", "当日", "当日", 3.5, 200.0, 15.0));
            sites.add(site(1, "白云配送点", "广州市白云区机场路88号"));
            sites.add(site(2, "天河配送点", "广州市天河区天河路100号"));
        }

        private static JsonObject site(int id, String name, String address) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", name);
            o.addProperty("address", address);
            return o;
        }

        ServiceType serviceType(int id) {
            for (ServiceType t : serviceTypes) if (t.id == id) return t;
            return null;
        }
    }

    private ExpressRoutes() {
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** InsuranceEntity JSON for a declared value. */
    static JsonObject insurance(double amount) {
        if (amount <= 0) throw new ApiError(400, "请输入货物价值");
        if (amount > 30000) throw new ApiError(400, "货物价值不能超过30000元");
        double fee = round2(Math.max(2.0, amount * 0.005));
        JsonObject o = new JsonObject();
        o.addProperty("amount", amount);
        o.addProperty("fee", fee);
        o.addProperty("preferentialFee", round2(fee * 0.8));
        o.addProperty("promotionDesc", "保费8折优惠");
        return o;
    }

    private static void requireDistrict(Request r, String name) {
        if (r.intParam(name, 0) <= 0) throw new ApiError(400, "请选择收件人");
    }

    private static Order order(StandInServer server, Request r, int id) {
        Order order = server.store().express.orders.get(id);
        if (order == null || order.account != server.account(r)) throw new ApiError(404, "订单不存在");
        return order;
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString().trim() : "";
    }

    static void register(final StandInServer server) {

        // GET expressOrder/listServiceType?districtId → the service types with their rates.
        server.route("GET", "expressOrder/listServiceType", r -> {
            requireDistrict(r, "districtId");
            JsonArray a = new JsonArray();
            for (ServiceType t : server.store().express.serviceTypes) a.add(t.json(null));
            return a;
        });

        // POST expressOrder/estimateFee {districtId} → the cheapest service type's rates.
        server.route("POST", "expressOrder/estimateFee", r -> {
            requireDistrict(r, "districtId");
            ServiceType t = server.store().express.serviceTypes.get(0);
            JsonObject o = new JsonObject();
            o.addProperty("weightRate", t.weightRate);
            o.addProperty("volumeRate", t.volumeRate);
            o.addProperty("startPrice", t.startPrice);
            return o;
        });

        // POST expressOrder/queryFreight {districtId, weight, volume} → each service type's fee.
        server.route("POST", "expressOrder/queryFreight", r -> {
            requireDistrict(r, "districtId");
            double weight = r.doubleParam("weight", 0), volume = r.doubleParam("volume", 0);
            if (weight <= 0 || volume <= 0) throw new ApiError(400, "请输入重量和体积");
            JsonArray a = new JsonArray();
            for (ServiceType t : server.store().express.serviceTypes) a.add(t.json(t.freight(weight, volume)));
            return a;
        });

        // POST expressOrder/calculateInsurance {amount, receiverDistrictId} → InsuranceEntity.
        server.route("POST", "expressOrder/calculateInsurance", r -> {
            requireDistrict(r, "receiverDistrictId");
            return insurance(r.doubleParam("amount", 0));
        });

        // GET expressOrder/listCouponCode → the account's coupons it holds (CouponEntity).
        server.route("GET", "expressOrder/listCouponCode", r -> {
            long now = System.currentTimeMillis();
            JsonArray a = new JsonArray();
            for (Money.Coupon c : server.store().money(server.account(r)).coupons) if (c.giving == null) a.add(c.json(now));
            return a;
        });

        // GET distributionSite/list → DistributionSiteEntity list.
        server.route("GET", "distributionSite/list", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject s : server.store().express.sites) a.add(s);
            return a;
        });

        // POST addressBookRest/fuzzyQuery {key, serviceType} → the account's addresses of that
        // type whose name, mobile or address holds the key (an empty key gives them all).
        server.route("POST", "addressBookRest/fuzzyQuery", r -> {
            int accountId = server.account(r).id;
            String key = r.param("key") == null ? "" : r.param("key").trim();
            int type = r.intParam("serviceType", 0);
            LogisticsRoutes.State book = LogisticsRoutes.state(server);
            JsonArray a = new JsonArray();
            for (JsonObject o : book.addresses.values()) {
                Integer owner = book.owners.get(o.get("id").getAsInt());
                if (owner == null || owner != accountId || o.get("serviceType").getAsInt() != type) continue;
                if (text(o, "name").contains(key) || text(o, "mobile").contains(key) || text(o, "address").contains(key)) a.add(o);
            }
            return a;
        });

        // POST expressOrder/order (ExpressCreatOrderEntity JSON) → the new ExpressOrderEntity,
        // waiting for the courier. The sender is the account's shop.
        server.route("POST", "expressOrder/order", r -> {
            Store.Account account = server.account(r);
            State state = server.store().express;
            JsonObject b = r.body();
            requireDistrict(r, "receiverDistrictId");
            if (text(b, "receiverContact").isEmpty()) throw new ApiError(400, "请输入收件人姓名");
            if (text(b, "receiverPhone").isEmpty()) throw new ApiError(400, "请输入收件人电话");
            if (text(b, "receiverAddress").isEmpty()) throw new ApiError(400, "请输入收件人详细地址");
            if (text(b, "goodsDesc").isEmpty()) throw new ApiError(400, "请输入物品描述");
            if (r.intParam("goodsAmount", 0) < 1) throw new ApiError(400, "请输入物品件数");
            ServiceType type = state.serviceType(r.intParam("serviceTypeId", 0));
            if (type == null) throw new ApiError(400, "请选择快递类型");
            int paymentType = r.intParam("paymentType", 0);
            if (paymentType != 1 && paymentType != 2) throw new ApiError(400, "请选择支付方式");
            boolean needCod = r.boolParam("needCod", false);
            if (needCod && r.doubleParam("codAmount", 0) <= 0) throw new ApiError(400, "请输入代收货款金额");
            JsonObject site = null;
            if (!r.boolParam("needDelivery", false)) {
                for (JsonObject s : state.sites) if (text(s, "id").equals(text(b, "distributionSiteId"))) site = s;
                if (site == null) throw new ApiError(400, "请选择配送点");
            }
            double insuranceFee = 0;
            if (r.boolParam("buyInsurance", false)) {
                if (text(b, "applicant").isEmpty()) throw new ApiError(400, "请输入被保险人姓名");
                insuranceFee = insurance(r.doubleParam("coverage", 0)).get("preferentialFee").getAsDouble();
            }
            Money.Coupon coupon = null;
            if (!text(b, "couponCode").isEmpty()) {
                coupon = MoneyRoutes.coupon(server.store().money(account), text(b, "couponCode"));
                long now = System.currentTimeMillis();
                if (coupon == null || coupon.used || coupon.expired(now) || coupon.giving != null) throw new ApiError(400, "优惠券不可用");
                coupon.used = true;
                coupon.usedDate = now;
            }

            Order order = new Order();
            order.account = account;
            order.serviceType = type;
            if (coupon != null) {
                order.couponValue = coupon.priceValue;
                order.couponStartPrice = coupon.startPrice;
            }
            int id = server.store().nextId();
            JsonObject o = order.json;
            o.addProperty("id", id);
            o.addProperty("expressOrderTime", System.currentTimeMillis());
            o.addProperty("paymentType", paymentType);
            o.addProperty("paymentStatus", 0);
            o.addProperty("freightAmount", 0);
            o.addProperty("paymentAmount", 0);
            o.addProperty("codAmount", needCod ? r.doubleParam("codAmount", 0) : 0);
            o.addProperty("insuranceFee", insuranceFee);
            String shopAddress = account.shop != null ? text(account.shop, "fullAddress") : "";
            o.addProperty("senderAddress", shopAddress.isEmpty() ? account.mobile : shopAddress);
            o.addProperty("receiverAddress", text(b, "receiverAddress"));
            o.addProperty("receiverContact", text(b, "receiverContact"));
            o.addProperty("receiverPhone", text(b, "receiverPhone"));
            o.addProperty("goodsDesc", text(b, "goodsDesc"));
            o.addProperty("goodsAmount", r.intParam("goodsAmount", 0));
            o.addProperty("serviceTypeName", type.name);
            order.setStatus(WAITING, site != null ? "已下单，请送至" + text(site, "name") : "已下单，等待快递员揽件");
            state.orders.put(id, order);
            return o;
        });

        // GET expressOrder/listOrder?searchType&start&limit → the account's orders, newest first:
        // 1 all, 2 in progress, 3 done, 4 cancelled.
        server.route("GET", "expressOrder/listOrder", r -> {
            Store.Account account = server.account(r);
            int searchType = r.intParam("searchType", 1), start = r.intParam("start", 0), limit = r.intParam("limit", 10);
            List<Order> all = new ArrayList<Order>(server.store().express.orders.values());
            JsonArray a = new JsonArray();
            int skipped = 0;
            for (int i = all.size() - 1; i >= 0 && a.size() < limit; i--) {
                Order order = all.get(i);
                int s = order.status();
                boolean match = order.account == account && (searchType == 1 || (searchType == 2 && s > 0 && s < DONE)
                        || (searchType == 3 && s == DONE) || (searchType == 4 && s == CANCELLED));
                if (match && skipped++ >= start) a.add(order.json);
            }
            return a;
        });

        // POST expressOrder/cancelOrder {expressOrderId} → {"result": true}; only before pickup.
        server.route("POST", "expressOrder/cancelOrder", r -> {
            Order order = order(server, r, r.intParam("expressOrderId", 0));
            if (order.status() != WAITING) throw new ApiError(400, "快递员已揽件，订单不能取消");
            order.setStatus(CANCELLED, "订单已取消");
            JsonObject o = new JsonObject();
            o.addProperty("result", true);
            return o;
        });

        // GET expressOrder/statusTracking/{id} → ExpressOrderStatusEntity list, newest first.
        server.route("GET", "expressOrder/statusTracking/{id}", r -> {
            List<JsonObject> tracking = order(server, r, r.intPathVar("id")).tracking;
            JsonArray a = new JsonArray();
            for (int i = tracking.size() - 1; i >= 0; i--) a.add(tracking.get(i));
            return a;
        });

        // GET expressOrder/insuranceTerms → the insurance terms page (AppConfig.insuranceUrl).
        server.route("GET", "expressOrder/insuranceTerms", r ->
                Reply.html("<html><body><h3>货运险条款</h3><p>保费为货物价值的0.5%，最低2元，货物价值不超过30000元。</p></body></html>"));

        // GET expressOrder/{id} → the ExpressOrderEntity (registered last: the other GET paths
        // under expressOrder/ would match it too).
        server.route("GET", "expressOrder/{id}", r -> order(server, r, r.intPathVar("id")).json);
    }

    // ------------------------------------------------------------------ test hooks

    /** The courier picks the order up; the freight is not known until weigh. */
    public static void pickUp(StandInServer server, int orderId) {
        synchronized (server) {
            Order order = server.store().express.orders.get(orderId);
            if (order.status() != WAITING) throw new IllegalStateException("order " + orderId + " is not waiting");
            order.setStatus(PICKED_UP, "快递员已揽件");
        }
    }

    /**
     * The courier weighs the picked-up parcel: the freight follows from its service type, and the
     * amount due is freight plus insurance, less the coupon when the total reaches its threshold.
     * A sender who pays owes it at the cashier (paymentType EXPRESS, the order's id).
     */
    public static void weigh(StandInServer server, int orderId, double weight, double volume) {
        synchronized (server) {
            Order order = server.store().express.orders.get(orderId);
            if (order.status() != PICKED_UP) throw new IllegalStateException("order " + orderId + " is not picked up");
            double freight = order.serviceType.freight(weight, volume);
            double total = freight + order.json.get("insuranceFee").getAsDouble();
            double discount = total >= order.couponStartPrice ? order.couponValue : 0;
            order.json.addProperty("freightAmount", freight);
            order.json.addProperty("paymentAmount", round2(Math.max(0, total - discount)));
            order.setStatus(WEIGHED, "运费已确认：￥" + String.format("%.2f", freight));
            if (order.json.get("paymentType").getAsInt() == 1) {
                Money.Payable p = new Money.Payable(order.account, "EXPRESS", orderId, order.json.get("paymentAmount").getAsDouble(), "小件快跑运费");
                p.onPaid = () -> {
                    order.json.addProperty("paymentStatus", 10);
                    order.setStatus(WEIGHED, "运费已支付，等待配送");
                };
                server.store().payables.put(Money.Payable.key(p.paymentType, orderId), p);
            }
        }
    }
}
