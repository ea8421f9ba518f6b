/*
 * Stand-in backend, city logistics area (see StandInServer). Callers: api/LogisticsApi.kt (car
 * types, costs, orders, cancel, insurance, address book, usual routes, regions, services, circle
 * line), api/MapLocationService.kt (place search, through AppConfig.placeSearchUrl) and the Baidu
 * trace stand-in (stubs/sdk LBSTraceClient: the track points of a driver).
 *
 * State lives in State (Store.logistics): addresses and routes per account, orders, the car
 * types with their night window and banned times, the cities where express runs, track points by
 * entity name. Costs and the insurance premium are computed from the request; orders store what
 * creation computed.
 * Payment is billing: what an order owes is handed to the cashier (Store.payables, paymentType
 * ZPT), and it stays unpaid until a test marks it paid (StandInServer.markPaid).
 */
package com.torravex.standin;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torravex.standin.StandInServer.ApiError;
import com.torravex.standin.StandInServer.Reply;
import com.torravex.standin.StandInServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LogisticsRoutes {

    private LogisticsRoutes() {
    }

    /** The logistics area's state (one per Store, so reset() drops it). */
    static final class State {
        /** id → AddressEntity JSON; owner id by address id. */
        final Map<Integer, JsonObject> addresses = new LinkedHashMap<Integer, JsonObject>();
        final Map<Integer, JsonObject> routes = new LinkedHashMap<Integer, JsonObject>();
        final Map<Integer, JsonObject> orders = new LinkedHashMap<Integer, JsonObject>();
        final Map<Integer, Integer> owners = new HashMap<Integer, Integer>();
        /** LogisticsCarEntity JSON without carTemplate; banned windows ("HH:mm-HH:mm") by car id. */
        final List<JsonObject> cars = new ArrayList<JsonObject>();
        final Map<Integer, List<String>> bannedTimes = new HashMap<Integer, List<String>>();
        /** Track points {latitude, longitude, loc_time (s)} by entity name (a driver id). */
        final Map<String, JsonArray> tracks = new HashMap<String, JsonArray>();
        /** order uuid → order id: creating the same order twice gives the first one back. */
        final Map<String, Integer> uuids = new HashMap<String, Integer>();
        final JsonObject circleLine = new JsonObject();
        /** The cities (shop cityName) where express (小件快跑) runs. */
        final List<String> expressCities = new ArrayList<String>(Arrays.asList("广州市", "深圳市"));
        int orderNumber = 1000;

        State() {
            cars.add(car(1, "小型面包", "0.6", "2.4方", "30", "5", "3"));
            cars.add(car(2, "中型面包", "1", "3.2方", "45", "5", "4"));
            cars.add(car(3, "中型厢货", "1.8", "7.6方", "80", "5", "5"));
            circleLine.addProperty("id", 100);
            circleLine.addProperty("name", "广州环线");
            circleLine.addProperty("price", 2.5);
            circleLine.addProperty("priceUnit", "元/公里");
            circleLine.addProperty("load", 1.0);
            circleLine.addProperty("loadUnit", "吨");
            circleLine.addProperty("volume", "3方");
            circleLine.addProperty("isEnabled", true);
            circleLine.addProperty("startPrice", 20.0);
            circleLine.addProperty("startRange", 5);
            circleLine.addProperty("mileageUnit", "公里");
            circleLine.addProperty("clothsUnitPrice", 0.5);
            circleLine.addProperty("clothsStartAmount", 50.0);
            circleLine.addProperty("loadingUnitPrice", 0.2);
            circleLine.addProperty("nightServiceFee", 10.0);
            circleLine.addProperty("openingTime", "00:00:00");
            circleLine.addProperty("closingTime", "23:59:59");
            circleLine.addProperty("startTime", "00:00:00");
            circleLine.addProperty("endTime", "23:59:59");
            circleLine.addProperty("nightServiceStartTime", "22:00:00");
            circleLine.addProperty("nightServiceEndTime", "06:00:00");
        }

        private static JsonObject car(int id, String name, String load, String volume, String startPrice,
                                      String startRange, String price) {
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.addProperty("name", name);
            c.addProperty("icon", "");
            c.addProperty("load", load);
            c.addProperty("loadUnit", "吨");
            c.addProperty("volume", volume);
            c.addProperty("startPrice", startPrice);
            c.addProperty("startRange", startRange);
            c.addProperty("price", price);
            c.addProperty("nightServiceFee", "20");
            c.addProperty("nightServiceStartTime", "22:00:00");
            c.addProperty("nightServiceEndTime", "06:00:00");
            return c;
        }
    }

    // ------------------------------------------------------------------ fixed data

    /** Extra services: id, name, remark. */
    private static final String[][] SERVICES = {
            {"1", "搬运", "司机协助搬运上下车"}, {"2", "回单", "签收单据带回"}, {"3", "带尾板", "车辆带液压尾板"}};
    private static final String[] CANCEL_REASONS = {
            "行程有变，暂不需要用车", "司机太久未接单", "填错信息，需要重新下单", "其他原因"};
    /** Regions: id, parent id, name (provinces have parent 0). */
    private static final Object[][] REGIONS = {
            {1, 0, "广东省"}, {11, 1, "广州市"}, {12, 1, "深圳市"},
            {111, 11, "天河区"}, {112, 11, "越秀区"}, {113, 11, "海珠区"}, {121, 12, "福田区"}, {122, 12, "南山区"}};

    // ------------------------------------------------------------------ routes

    static void register(final StandInServer server) {

        // ---- address book (addressBookRest): AddressEntity JSON per account and service type
        server.route("GET", "addressBookRest/list", r -> {
            Store.Account a = server.account(r);
            int type = r.intParam("serviceType", 1);
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject o : state(server).addresses.values()) {
                if (owned(server, o, a) && o.get("serviceType").getAsInt() == type) mine.add(o);
            }
            return page(mine, r.intParam("start", 0), r.intParam("limit", 10));
        });
        server.route("POST", "addressBookRest/create", r -> {
            Store.Account a = server.account(r);
            JsonObject o = addressFrom(r, new JsonObject());
            int id = server.store().nextId();
            o.addProperty("id", id);
            state(server).addresses.put(id, o);
            state(server).owners.put(id, a.id);
            return Reply.empty();
        });
        server.route("PUT", "addressBookRest/{id}/update", r -> {
            addressFrom(r, address(server, r, r.intPathVar("id")));
            return Reply.empty();
        });
        server.route("DELETE", "addressBookRest/{id}/delete", r -> {
            JsonObject o = address(server, r, r.intPathVar("id"));
            int id = o.get("id").getAsInt();
            State s = state(server);
            s.addresses.remove(id);
            // a usual route without one of its ends is gone too
            List<Integer> gone = new ArrayList<Integer>();
            for (JsonObject route : s.routes.values()) {
                if (route.get("senderAddressId").getAsInt() == id || route.get("receiverAddressId").getAsInt() == id) {
                    gone.add(route.get("id").getAsInt());
                }
            }
            for (Integer routeId : gone) s.routes.remove(routeId);
            return Reply.empty();
        });

        // ---- usual routes (usualRoutesRest): PathEntity JSON with both addresses embedded
        server.route("GET", "usualRoutesRest/list", r -> {
            Store.Account a = server.account(r);
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject route : state(server).routes.values()) {
                if (!owned(server, route, a)) continue;
                JsonObject o = route.deepCopy();
                o.add("senderAddress", state(server).addresses.get(route.get("senderAddressId").getAsInt()));
                o.add("receiverAddress", state(server).addresses.get(route.get("receiverAddressId").getAsInt()));
                mine.add(o);
            }
            return page(mine, r.intParam("start", 0), r.intParam("limit", 10));
        });
        server.route("POST", "usualRoutesRest/create", r -> {
            Store.Account a = server.account(r);
            JsonObject o = routeFrom(server, r, new JsonObject());
            int id = server.store().nextId();
            o.addProperty("id", id);
            state(server).routes.put(id, o);
            state(server).owners.put(id, a.id);
            return Reply.empty();
        });
        server.route("PUT", "usualRoutesRest/{id}/update", r -> {
            routeFrom(server, r, ownRoute(server, r));
            return Reply.empty();
        });
        server.route("DELETE", "usualRoutesRest/{id}/delete", r -> {
            state(server).routes.remove(ownRoute(server, r).get("id").getAsInt());
            return Reply.empty();
        });

        // ---- regions for the express address form
        server.route("GET", "expressOrder/listProvince", r -> regions(0));
        server.route("GET", "expressOrder/listCity/{id}", r -> regions(r.intPathVar("id")));
        server.route("GET", "expressOrder/listDistrict/{id}", r -> regions(r.intPathVar("id")));
        // express in the account's area: its shop's city is one where the service runs
        server.route("GET", "expressOrder/isCanUseXJKP", r -> {
            JsonObject shop = server.account(r).shopOwner().shop;
            JsonObject o = new JsonObject();
            o.addProperty("result", shop != null && state(server).expressCities.contains(shop.get("cityName").getAsString()));
            return o;
        });

        // ---- place search (Baidu place/v2/search shape): the map stand-in's place data (GeoCoder.PLACES)
        // and the account's addresses
        server.route("GET", "place/v2/search", r -> {
            String query = r.require("query", "query 不能为空");
            String region = r.param("region") == null ? "" : r.param("region");
            JsonArray results = new JsonArray();
            for (Object[] p : GeoCoder.PLACES) {
                String name = (String) p[0];
                String address = (String) p[1];
                if ((name.contains(query) || address.contains(query)) && address.contains(region)) {
                    results.add(place(name, address, (Double) p[2], (Double) p[3]));
                }
            }
            Store.Account a = r.token() == null ? null : server.store().sessions.get(r.token());
            if (a != null) {
                for (JsonObject o : state(server).addresses.values()) {
                    String name = text(o, "addressName");
                    if (owned(server, o, a) && name.contains(query) && o.get("latitude").getAsDouble() > 0) {
                        results.add(place(name, text(o, "address"), o.get("latitude").getAsDouble(),
                                o.get("longitude").getAsDouble()));
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", 0);
            o.add("results", results);
            return o;
        });

        // ---- car types with the night fee window and the banned-time state of now
        server.route("GET", "logistics/cartype", r -> {
            server.account(r);
            JsonArray cars = new JsonArray();
            for (JsonObject c : state(server).cars) {
                JsonObject o = c.deepCopy();
                o.add("carTemplate", template(state(server).bannedTimes.get(c.get("id").getAsInt())));
                cars.add(o);
            }
            return cars;
        });
        server.route("GET", "logistics/getAdditionalServices", r -> {
            JsonArray list = new JsonArray();
            for (String[] s : SERVICES) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Integer.parseInt(s[0]));
                o.addProperty("name", s[1]);
                o.addProperty("remark", s[2]);
                list.add(o);
            }
            return list;
        });
        server.route("GET", "logistics/getLoopLineNoticeInfo", r -> state(server).circleLine);

        // ---- costs and insurance, computed from the request
        server.route("POST", "logistics/calculation/costs", r -> costs(server, r.body()));
        server.route("POST", "logistics/calculateInsurance", r -> {
            double amount = r.doubleParam("amount", 0);
            return insurance(amount, r.param("startCityCode"), r.param("endCityCode"));
        });

        // ---- orders
        server.route("POST", "logistics/logisticsorder", r -> createOrder(server, server.account(r), r.body()));
        server.route("GET", "logistics/logisticsorders", r -> {
            Store.Account a = server.account(r);
            int searchType = r.intParam("searchType", 1);
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject o : state(server).orders.values()) {
                int status = o.get("status").getAsInt();
                boolean match = searchType == 2 ? status >= 10 && status < 60
                        : searchType == 3 ? status == 60 : searchType != 4 || status == -10;
                if (owned(server, o, a) && match) mine.add(0, withServerDate(o));
            }
            return page(mine, r.intParam("offset", 0), r.intParam("limit", 10));
        });
        server.route("GET", "logistics/logisticsorder/{id}", r -> withServerDate(ownOrder(server, r, r.intPathVar("id"))));
        // open orders still owing money (sender pays, or insured) and unpaid: LogisticsChecker sends
        // the merchant to them first
        server.route("GET", "logistics/getNoCompleted", r -> {
            Store.Account a = server.account(r);
            JsonArray list = new JsonArray();
            for (JsonObject o : state(server).orders.values()) {
                int status = o.get("status").getAsInt();
                boolean owes = o.get("paymentType").getAsInt() == 1 || o.has("insuranceStatus");
                if (owned(server, o, a) && status != -10 && status != 60 && owes && o.get("paymentStatus").getAsInt() != 20) {
                    list.add(withServerDate(o));
                }
            }
            return list;
        });
        server.route("GET", "logistics/logisticsCancelReasons", r -> {
            JsonArray list = new JsonArray();
            for (int i = 0; i < CANCEL_REASONS.length; i++) {
                JsonObject o = new JsonObject();
                o.addProperty("id", i + 1);
                o.addProperty("reason", CANCEL_REASONS[i]);
                list.add(o);
            }
            return list;
        });
        server.route("POST", "logistics/cancel", r -> {
            JsonObject o = ownOrder(server, r, r.intParam("id", 0));
            int reason = r.intParam("canelReasonId", -1);
            if (reason < 1 || reason > CANCEL_REASONS.length) throw new ApiError(400, "请选择取消原因");
            int status = o.get("status").getAsInt();
            if (status < 10 || status >= 40) throw new ApiError(400, "订单当前状态不能取消");
            o.addProperty("status", -10);
            o.addProperty("cancelReason", CANCEL_REASONS[reason - 1]);
            o.addProperty("modifiedDate", System.currentTimeMillis());
            return Reply.empty();
        });

        // ---- the Baidu trace service's history query (Yingyan api/v3/track/gettrack shape)
        server.route("GET", "api/v3/track/gettrack", r -> {
            // Unlike Baidu Yingyan's api/v3/track/gettrack, which requires an ak key, a service_id
            // and both start_time and end_time, this route reads only entity_name and the paging
            // values. A missing start_time or end_time here simply widens the range to every
            // stored point. An unknown entity_name still answers status 0 with total 0 and an
            // empty points array.
            JsonArray all = state(server).tracks.get(r.require("entity_name", "entity_name 不能为空"));
            long start = r.longParam("start_time", 0);
            long end = r.longParam("end_time", Long.MAX_VALUE);
            int size = Math.max(1, r.intParam("page_size", 100));
            int from = (Math.max(1, r.intParam("page_index", 1)) - 1) * size;
            JsonArray points = new JsonArray();
            int total = 0;
            if (all != null) {
                for (JsonElement e : all) {
                    long t = e.getAsJsonObject().get("loc_time").getAsLong();
                    if (t < start || t > end) continue;
                    if (total >= from && points.size() < size) points.add(e);
                    total++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", 0);
            o.addProperty("message", "成功");
            o.addProperty("total", total);
            o.addProperty("size", points.size());
            o.add("points", points);
            return o;
        });

        // ---- the web pages AppConfig names
        server.route("GET", "logistics/feeStandard", r -> Reply.html(
                "<html><body><h3>收费标准</h3><p>起步价含起步里程，超出按公里计费；夜间服务另收夜间服务费。</p></body></html>"));
        server.route("GET", "logistics/insuranceInfo", r -> Reply.html(
                "<html><body><h3>货运险条款</h3><p>同城费率千分之二，跨城千分之三，最低2元。</p></body></html>"));
    }

    // ------------------------------------------------------------------ helpers

    static State state(StandInServer server) {
        return server.store().logistics;
    }

    private static boolean owned(StandInServer server, JsonObject o, Store.Account a) {
        Integer owner = state(server).owners.get(o.get("id").getAsInt());
        return owner != null && owner == a.id;
    }

    private static JsonArray page(List<JsonObject> list, int start, int limit) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, start); i < list.size() && out.size() < limit; i++) out.add(list.get(i));
        return out;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static JsonObject address(StandInServer server, Request r, int id) {
        JsonObject o = state(server).addresses.get(id);
        if (o == null || !owned(server, o, server.account(r))) throw new ApiError(404, "地址不存在");
        return o;
    }

    /** Fills an AddressEntity from the request; name, mobile and address are required. */
    private static JsonObject addressFrom(Request r, JsonObject o) {
        o.addProperty("name", r.require("name", "请输入联系人"));
        o.addProperty("mobile", r.require("mobile", "请输入联系人电话"));
        o.addProperty("address", r.require("address", "请选择地址"));
        o.addProperty("addressName", r.param("addressName"));
        o.addProperty("street", r.param("street"));
        o.addProperty("remark", r.param("remark"));
        o.addProperty("cityCode", r.param("cityCode"));
        o.addProperty("serviceType", r.intParam("serviceType", 1));
        o.addProperty("longitude", r.doubleParam("longitude", 0));
        o.addProperty("latitude", r.doubleParam("latitude", 0));
        o.addProperty("isDefault", r.boolParam("isDefault", false));
        for (String level : new String[]{"province", "city", "district"}) {
            int id = r.intParam(level + "Id", 0);
            o.addProperty(level + "Id", id);
            o.addProperty(level + "Name", regionName(id));
        }
        return o;
    }

    private static JsonObject ownRoute(StandInServer server, Request r) {
        JsonObject o = state(server).routes.get(r.intPathVar("id"));
        if (o == null || !owned(server, o, server.account(r))) throw new ApiError(404, "路线不存在");
        return o;
    }

    private static JsonObject routeFrom(StandInServer server, Request r, JsonObject o) {
        o.addProperty("name", r.require("name", "请输入线路名称"));
        for (String end : new String[]{"senderAddressId", "receiverAddressId"}) {
            int id = r.intParam(end, 0);
            address(server, r, id);
            o.addProperty(end, id);
        }
        o.addProperty("isDefault", r.boolParam("isDefault", false));
        return o;
    }

    private static String regionName(int id) {
        for (Object[] region : REGIONS) if ((Integer) region[0] == id) return (String) region[2];
        return null;
    }

    private static JsonArray regions(int parent) {
        JsonArray list = new JsonArray();
        for (Object[] region : REGIONS) {
            if ((Integer) region[1] != parent) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", (Integer) region[0]);
            o.addProperty("name", (String) region[2]);
            list.add(o);
        }
        return list;
    }

    private static JsonObject place(String name, String address, double lat, double lng) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("address", address);
        o.add("location", location);
        return o;
    }

    /** Minutes since midnight of "HH:mm" or "HH:mm:ss". */
    private static int minutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static int minutesOf(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** True when minute lies in [start, end), the window wrapping past midnight when start > end. */
    private static boolean inWindow(int minute, int start, int end) {
        return start <= end ? minute >= start && minute < end : minute >= start || minute < end;
    }

    /**
     * carTemplate.carForbiddenTimeResult of now: status 10 inside a banned window, 0 when one
     * starts within the hour (diffMinute: minutes until then), 20 otherwise.
     */
    private static JsonObject template(List<String> windows) {
        JsonObject result = new JsonObject();
        JsonArray list = new JsonArray();
        int now = minutesOf(Calendar.getInstance());
        int status = 20;
        int diff = Integer.MAX_VALUE;
        if (windows != null) {
            for (String w : windows) {
                String[] ends = w.split("-");
                JsonObject t = new JsonObject();
                t.addProperty("startTime", ends[0]);
                t.addProperty("endTime", ends[1]);
                list.add(t);
                int start = minutes(ends[0]);
                if (inWindow(now, start, minutes(ends[1]))) status = 10;
                else diff = Math.min(diff, (start - now + 24 * 60) % (24 * 60));
            }
        }
        if (status != 10 && diff <= 60) status = 0;
        result.addProperty("status", status);
        result.addProperty("diffMinute", status == 0 ? String.valueOf(diff) : "0");
        result.add("carForbiddenTimeList", list);
        JsonObject template = new JsonObject();
        template.add("carForbiddenTimeResult", result);
        return template;
    }

    /** Haversine distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double num(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsDouble() : 0;
    }

    /** Kilometres along sender → halfways → receiver (x longitude, y latitude), to 0.1 km. */
    private static double routeKm(JsonObject c) {
        List<double[]> points = new ArrayList<double[]>();
        points.add(new double[]{num(c, "senderY"), num(c, "senderX")});
        if (c.has("halfways") && c.get("halfways").isJsonArray()) {
            for (JsonElement e : c.getAsJsonArray("halfways")) {
                points.add(new double[]{num(e.getAsJsonObject(), "y"), num(e.getAsJsonObject(), "x")});
            }
        }
        points.add(new double[]{num(c, "receiverY"), num(c, "receiverX")});
        double metres = 0;
        for (int i = 1; i < points.size(); i++) {
            metres += distance(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        }
        return Math.round(metres / 100) / 10.0;
    }

    private static Calendar bookingTime(JsonObject c) {
        Calendar at = Calendar.getInstance();
        String booking = c.has("isBooking") && !c.get("isBooking").isJsonNull() ? c.get("isBooking").getAsString() : "";
        if ("true".equalsIgnoreCase(booking) && c.has("bookingTime") && !c.get("bookingTime").isJsonNull()) {
            try {
                at.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(c.get("bookingTime").getAsString()));
            } catch (Exception e) {
                throw new ApiError(400, "预约时间格式错误");
            }
        }
        return at;
    }

    /**
     * LogisticsCalculateEntity of a CostsEntity (or an order param): the car's start price for its
     * start range plus the price per further km (the circle line, type 2, adds its per-piece price
     * past the free pieces and the loading fee), the night fee when the time of use falls in the
     * night window, no coupon.
     */
    static JsonObject costs(StandInServer server, JsonObject c) {
        if (num(c, "senderX") == 0 || num(c, "receiverX") == 0) throw new ApiError(400, "请选择起点和终点");
        boolean circle = num(c, "type") == 2;
        JsonObject car = circle ? state(server).circleLine : null;
        for (JsonObject each : state(server).cars) {
            if (!circle && each.get("id").getAsInt() == (int) num(c, "vehicleTypeId")) car = each;
        }
        if (car == null) throw new ApiError(400, "车型不存在");
        double km = routeKm(c);
        double freight = num(car, "startPrice") + Math.max(0, km - num(car, "startRange")) * num(car, "price");
        if (circle) {
            double pieces = num(c, "clothsAmount");
            freight += Math.max(0, pieces - num(car, "clothsStartAmount")) * num(car, "clothsUnitPrice");
            if (c.has("needLoading") && c.get("needLoading").getAsBoolean()) freight += pieces * num(car, "loadingUnitPrice");
        }
        double night = 0;
        if (inWindow(minutesOf(bookingTime(c)), minutes(car.get("nightServiceStartTime").getAsString()),
                minutes(car.get("nightServiceEndTime").getAsString()))) {
            night = num(car, "nightServiceFee");
        }
        JsonObject o = new JsonObject();
        o.addProperty("zptFreight", round2(freight));
        o.addProperty("nightServiceFee", night);
        o.addProperty("couponAmount", 0);
        o.addProperty("dist", km);
        o.addProperty("carType", car.get("name").getAsString());
        o.addProperty("amount", round2(freight + night));
        return o;
    }

    /**
     * InsuranceEntity for goods worth amount: two per mille within one city, three across
     * cities, at least 2 yuan; the preferential fee is nine tenths of it.
     */
    static JsonObject insurance(double amount, String startCityCode, String endCityCode) {
        if (amount <= 0) throw new ApiError(400, "货物价值必须大于0");
        if (amount > 1000000) throw new ApiError(400, "货物价值不能超过100万元");
        boolean sameCity = startCityCode != null && startCityCode.equals(endCityCode);
        double fee = round2(Math.max(2, amount * (sameCity ? 0.002 : 0.003)));
        JsonObject o = new JsonObject();
        o.addProperty("amount", amount);
        o.addProperty("fee", fee);
        o.addProperty("preferentialFee", round2(fee * 0.9));
        o.addProperty("promotionDesc", "限时保费9折");
        o.addProperty("name", "货物运输险");
        return o;
    }

    /** POST logistics/logisticsorder: a LogisticsOrderParam becomes a LogisticsOrderEntity (status 10, unpaid). */
    private static JsonObject createOrder(StandInServer server, Store.Account a, JsonObject p) {
        State s = state(server);
        String uuid = p.has("uuid") ? p.get("uuid").getAsString() : null;
        if (uuid != null && s.uuids.containsKey(uuid)) return s.orders.get(s.uuids.get(uuid));
        boolean circle = num(p, "type") == 2;
        if (!circle && text(p, "goodsDesc").trim().isEmpty()) throw new ApiError(400, "请输入货物信息");
        if (text(p, "senderPhone").isEmpty() || text(p, "receiverPhone").isEmpty()) throw new ApiError(400, "请填写联系人电话");
        int paymentType = (int) num(p, "paymentType");
        if (paymentType != 1 && paymentType != 2) throw new ApiError(400, "请选择付款方式");
        JsonObject costs = costs(server, p);
        if ("true".equalsIgnoreCase(text(p, "isBooking")) && bookingTime(p).getTimeInMillis() < System.currentTimeMillis()) {
            throw new ApiError(400, "预约时间已过，请重新选择");
        }

        JsonObject o = new JsonObject();
        int id = server.store().nextId();
        long now = System.currentTimeMillis();
        o.addProperty("id", id);
        o.addProperty("logisticsOrderNum", "ZPT" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now)) + (++s.orderNumber));
        o.addProperty("logisticsOrderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now)));
        o.addProperty("modifiedDate", now);
        o.addProperty("status", 10);
        o.addProperty("type", circle ? 2 : 1);
        for (String side : new String[]{"sender", "receiver"}) {
            for (String f : new String[]{"X", "Y"}) o.addProperty(side + f, num(p, side + f));
            for (String f : new String[]{"AddressName", "SiteName", "Street", "Phone", "Contact"}) o.addProperty(side + f, text(p, side + f));
        }
        o.add("listOfHalfwayAddress", p.has("halfways") && p.get("halfways").isJsonArray() ? p.get("halfways") : new JsonArray());
        o.addProperty("halfwayPoints", o.getAsJsonArray("listOfHalfwayAddress").size());
        o.addProperty("goodsDesc", text(p, "goodsDesc"));
        o.addProperty("clothsAmount", (int) num(p, "clothsAmount"));
        o.addProperty("vehicleTypeId", (int) num(p, "vehicleTypeId"));
        o.addProperty("carTypeName", costs.get("carType").getAsString());
        o.addProperty("expectedMileage", costs.get("dist").getAsDouble());
        o.addProperty("mileageUnit", "公里");
        o.addProperty("startAmount", costs.get("zptFreight").getAsDouble());
        o.addProperty("nightServiceFee", costs.get("nightServiceFee").getAsDouble());
        o.addProperty("amount", costs.get("amount").getAsDouble());
        o.addProperty("expectedAmount", costs.get("amount").getAsDouble());
        o.addProperty("isBooking", "true".equalsIgnoreCase(text(p, "isBooking")));
        o.addProperty("bookingTime", text(p, "bookingTime"));
        JsonArray requests = new JsonArray();
        if (p.has("listOfAdditionalRequest") && p.get("listOfAdditionalRequest").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("listOfAdditionalRequest")) requests.add(text(e.getAsJsonObject(), "name"));
        }
        o.add("additionalRequests", requests);
        double premium = 0;
        JsonObject insured = p.has("insuranceOrder") && p.get("insuranceOrder").isJsonObject() ? p.getAsJsonObject("insuranceOrder") : null;
        if (insured != null && !text(insured, "applicant").isEmpty() && num(insured, "coverage") > 0) {
            premium = insurance(num(insured, "coverage"), text(p, "startCityCode"), text(p, "endCityCode")).get("preferentialFee").getAsDouble();
            o.addProperty("insuranceStatus", 1);
            o.addProperty("insuranceCoverage", num(insured, "coverage"));
            o.addProperty("insuranceAmount", premium);
        }
        o.addProperty("paymentType", paymentType);
        o.addProperty("paymentStatus", 0);
        o.addProperty("paymentAmount", round2(costs.get("amount").getAsDouble() + premium));
        o.addProperty("needLoading", p.has("needLoading") && p.get("needLoading").getAsBoolean());
        s.orders.put(id, o);
        s.owners.put(id, a.id);
        if (uuid != null) s.uuids.put(uuid, id);
        // the sender pays the freight (and premium) now; a receiver-pays order owes only the premium now
        double owed = round2((paymentType == 1 ? costs.get("amount").getAsDouble() : 0) + premium);
        if (owed > 0) {
            // the cashier takes it; once paid the order is, and the payment is a spending record
            Store store = server.store();
            Money.Payable payable = new Money.Payable(a, "ZPT", id, owed, "物流运费");
            payable.onPaid = () -> {
                o.addProperty("paymentStatus", 20);
                MoneyRoutes.addRecord(store, store.money(a), 2, 2, owed, payable.name, "支付成功", payable.paidAt)
                        .memberOrderNo = payable.orderNo;
            };
            store.payables.put(Money.Payable.key("ZPT", id), payable);
        }
        return withServerDate(o);
    }

    private static JsonObject ownOrder(StandInServer server, Request r, int id) {
        JsonObject o = state(server).orders.get(id);
        if (o == null || !owned(server, o, server.account(r))) throw new ApiError(404, "订单不存在");
        return o;
    }

    private static JsonObject withServerDate(JsonObject o) {
        o.addProperty("curServerDate", System.currentTimeMillis());
        return o;
    }

    // ------------------------------------------------------------------ test hooks

    /** What the other side of the business does (drivers, banned times), for tests; payment is StandInServer.markPaid. */
    public static final class Hooks {
        private final StandInServer server;

        Hooks(StandInServer server) {
            this.server = server;
        }

        /** Sets car carId's (100: the circle line's) night window ("HH:mm:ss") and night fee. */
        public void setNightService(int carId, String start, String end, String fee) {
            synchronized (server) {
                List<JsonObject> all = new ArrayList<JsonObject>(state(server).cars);
                all.add(state(server).circleLine);
                for (JsonObject c : all) {
                    if (c.get("id").getAsInt() != carId) continue;
                    c.addProperty("nightServiceStartTime", start);
                    c.addProperty("nightServiceEndTime", end);
                    c.addProperty("nightServiceFee", fee);
                }
            }
        }

        /** Bans car carId in the given windows, each "HH:mm-HH:mm". */
        public void banCar(int carId, String... windows) {
            synchronized (server) {
                List<String> list = new ArrayList<String>();
                for (String w : windows) list.add(w);
                state(server).bannedTimes.put(carId, list);
            }
        }

        /** Locks menu menuId of mobile's account, whose poster then shows hint (an image address). */
        public void lockMenu(String mobile, int menuId, String hint) {
            synchronized (server) {
                JsonObject menu = new JsonObject();
                menu.addProperty("menuId", menuId);
                menu.addProperty("locked", true);
                menu.addProperty("lockedHint", hint);
                server.store().accountsByMobile.get(mobile).menus.add(menu);
            }
        }

        /** Runs express in these cities only (shop cityName, e.g. "广州市"). */
        public void setExpressCities(String... cities) {
            synchronized (server) {
                state(server).expressCities.clear();
                for (String c : cities) state(server).expressCities.add(c);
            }
        }

        /** Sets the circle line's opening hours ("HH:mm:ss"). */
        public void setCircleLineHours(String opening, String closing) {
            synchronized (server) {
                state(server).circleLine.addProperty("openingTime", opening);
                state(server).circleLine.addProperty("closingTime", closing);
            }
        }

        /**
         * Moves order id to status (20 a driver took it, 30 loading, 40 on the way, 50 delivered,
         * 60 done), filling in what each step brings.
         */
        public void setStatus(int id, int status) {
            synchronized (server) {
                JsonObject o = state(server).orders.get(id);
                long now = System.currentTimeMillis();
                o.addProperty("status", status);
                o.addProperty("modifiedDate", now);
                if (status >= 20 && !o.has("driverId")) {
                    o.addProperty("driverId", 9001);
                    o.addProperty("driverName", "李师傅");
                    o.addProperty("driverPhone", "13900000001");
                    o.addProperty("vehiclePlateNo", "粤A12345");
                }
                if (status >= 40 && !o.has("deliveryStartTime")) o.addProperty("deliveryStartTime", now);
                if (status >= 50) {
                    o.addProperty("deliveryEndTime", now);
                    o.addProperty("actualAmount", o.get("expectedAmount").getAsDouble());
                    o.addProperty("actualMileage", o.get("expectedMileage").getAsDouble());
                    o.addProperty("loadingTime", 15.0);
                    o.addProperty("transitTime", 40.0);
                }
            }
        }

        /** Adds a point of entity's track at now (the driver's position, GPS coordinates). */
        public void addTrackPoint(String entity, double latitude, double longitude) {
            synchronized (server) {
                JsonArray points = state(server).tracks.get(entity);
                if (points == null) {
                    points = new JsonArray();
                    state(server).tracks.put(entity, points);
                }
                JsonObject p = new JsonObject();
                p.addProperty("latitude", latitude);
                p.addProperty("longitude", longitude);
                p.addProperty("loc_time", System.currentTimeMillis() / 1000);
                points.add(p);
            }
        }

        /** The ids of the orders kept, oldest first. */
        public List<Integer> orderIds() {
            synchronized (server) {
                return new ArrayList<Integer>(state(server).orders.keySet());
            }
        }

        /** A copy of order id as kept (LogisticsOrderEntity JSON). */
        public JsonObject order(int id) {
            synchronized (server) {
                return state(server).orders.get(id).deepCopy();
            }
        }
    }
}
