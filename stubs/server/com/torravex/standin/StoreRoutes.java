/*
 * Stand-in backend, warehouse area (see StandInServer). Callers: api/StoreRepository.kt
 * (getAuditStatuses, updateShopContact's function request, searchColumns, searchProducts,
 * getProductDetail, selectProduct, stockOut, getLogs, getLogInfo). Each seller has a
 * Store.Warehouse: the audit steps of its opening request (function #4), its stock lines and its
 * logs. Stock comes in through the test hook addStock (an in-log) and leaves through xy/outStock
 * (an out-log); the audit moves on through the test hook auditWarehouse (the staff's side).
 */
package com.torravex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torravex.standin.StandInServer.ApiError;
import com.torravex.standin.StandInServer.Request;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StoreRoutes {

    /** Column key → title, in the order the columns are shown. */
    static final String[][] COLUMNS = {{"code", "编号"}, {"name", "名称"}, {"color", "颜色"}, {"pile", "垛位"},
            {"num", "件号"}, {"length", "长度"}, {"weight", "重量"}, {"quantity", "数量"}};
    /** The keys of a stock group row (xy/product): its header cells. */
    static final List<String> GROUP_KEYS = Arrays.asList("code", "name", "color", "length", "weight", "quantity");
    /** The keys of a stock line (xy/productDetail, xy/selectProduct, xy/logInfo). */
    static final List<String> LINE_KEYS = Arrays.asList("code", "name", "color", "pile", "num", "length", "weight", "quantity");
    /** Lines with the same code, name and color make one group. */
    static final List<String> GROUP_BY = Arrays.asList("code", "name", "color");
    /** The function request that opens the warehouse. */
    static final int WAREHOUSE_FUNCTION = 4;
    /** AuditStatusEntity.status of an open warehouse. */
    static final int OPENED = 20;

    private StoreRoutes() {
    }

    static void register(final StandInServer server) {

        // GET functionRequest/4 → {}: asks for the warehouse; the first request is step 0
        // (submitted). Needs the seller:funcreq authority.
        server.route("GET", "functionRequest/{id}", r -> {
            Store.Warehouse w = warehouse(server, r);
            if (r.intPathVar("id") != WAREHOUSE_FUNCTION) throw new ApiError(404, "没有该功能");
            if (!server.account(r).authorities.contains("seller:funcreq")) throw new ApiError(403, "没有权限");
            if (w.auditSteps.isEmpty()) w.auditSteps.add(step(0, null, null));
            return new JsonObject();
        });

        // GET tradeFunctionRequestOplog/4 → [AuditStatusEntity…], oldest first; [] before the
        // request.
        server.route("GET", "tradeFunctionRequestOplog/{id}", r -> {
            Store.Warehouse w = warehouse(server, r);
            JsonArray a = new JsonArray();
            if (r.intPathVar("id") == WAREHOUSE_FUNCTION) for (JsonObject o : w.auditSteps) a.add(o);
            return a;
        });

        // GET xy/columns?keyword → [{key, name}…]: the columns whose stock values hold the
        // keyword, all of them without one. The app encodes the keyword twice (URLEncoder, then
        // the query string), so it is decoded once more here.
        server.route("GET", "xy/columns", r -> {
            Store.Warehouse w = warehouse(server, r);
            String keyword = r.param("keyword");
            if (keyword != null) keyword = StandInServer.decode(keyword);
            JsonArray a = new JsonArray();
            for (String[] column : COLUMNS) {
                boolean found = keyword == null || keyword.isEmpty();
                for (Map<String, String> line : w.stock) {
                    if (found) break;
                    String v = line.get(column[0]);
                    found = v != null && v.contains(keyword);
                }
                if (!found) continue;
                JsonObject o = new JsonObject();
                o.addProperty("key", column[0]);
                o.addProperty("name", column[1]);
                a.add(o);
            }
            return a;
        });

        // POST xy/product {keyword?, columnCondictions} → {keys, body, footer}: the stock groups
        // (code, name, color) with a line holding the keyword; length, weight and quantity are
        // the group's totals.
        server.route("POST", "xy/product", r -> {
            Store.Warehouse w = warehouse(server, r);
            String keyword = r.param("keyword");
            Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
            Map<String, double[]> totals = new LinkedHashMap<String, double[]>();
            for (Map<String, String> line : w.stock) {
                if (keyword != null && !keyword.isEmpty() && !holds(line, keyword)) continue;
                String id = line.get("code") + "\u0000" + line.get("name") + "\u0000" + line.get("color");
                if (!groups.containsKey(id)) {
                    Map<String, String> group = new LinkedHashMap<String, String>();
                    for (String key : GROUP_BY) group.put(key, line.get(key));
                    groups.put(id, group);
                    totals.put(id, new double[3]);
                }
                double[] t = totals.get(id);
                int q = Integer.parseInt(line.get("quantity"));
                t[0] += Double.parseDouble(line.get("length")) * q;
                t[1] += Double.parseDouble(line.get("weight")) * q;
                t[2] += q;
            }
            List<Map<String, String>> body = new ArrayList<Map<String, String>>();
            for (Map.Entry<String, Map<String, String>> e : groups.entrySet()) {
                double[] t = totals.get(e.getKey());
                e.getValue().put("length", number(t[0]));
                e.getValue().put("weight", number(t[1]));
                e.getValue().put("quantity", number(t[2]));
                body.add(e.getValue());
            }
            return result(GROUP_KEYS, body, "共" + body.size() + "种货物");
        });

        // POST xy/productDetail {group row} → {keys, body, footer}: the group's stock lines.
        server.route("POST", "xy/productDetail", r -> {
            List<Map<String, String>> lines = groupLines(warehouse(server, r), r.body());
            int n = 0;
            for (Map<String, String> line : lines) n += Integer.parseInt(line.get("quantity"));
            return result(LINE_KEYS, copies(lines), "共计" + n + "件");
        });

        // POST xy/selectProduct {group row, itemQuantity} → {keys, body}: picks itemQuantity
        // pieces from the group's lines in order; each picked line carries its "itemQuantity".
        server.route("POST", "xy/selectProduct", r -> {
            int wanted = r.intParam("itemQuantity", 0);
            if (wanted < 1) throw new ApiError(400, "请输入出货数量");
            List<Map<String, String>> body = new ArrayList<Map<String, String>>();
            for (Map<String, String> line : groupLines(warehouse(server, r), r.body())) {
                if (wanted < 1) break;
                int take = Math.min(wanted, Integer.parseInt(line.get("quantity")));
                Map<String, String> picked = new LinkedHashMap<String, String>(line);
                picked.put("itemQuantity", String.valueOf(take));
                body.add(picked);
                wanted -= take;
            }
            if (wanted > 0) throw new ApiError(400, "出货数量超出现有库存");
            return result(LINE_KEYS, body, null);
        });

        // POST xy/outStock {mobile, name, address, province, city, type, orderItems:[line +
        // itemQuantity]} → StoreOutEntity {id}. Type 0 is a stock-out, 1 a transfer to another
        // warehouse (needs its address). All lines or none: each must still be in stock with
        // enough pieces; then the stock goes down and an out-log (status 1, applied) is kept.
        server.route("POST", "xy/outStock", r -> {
            Store.Warehouse w = warehouse(server, r);
            if (!opened(w)) throw new ApiError(403, "仓库未开通");
            int type = r.intParam("type", 0);
            if (type == 1 && (r.param("address") == null || r.param("address").trim().isEmpty())) {
                throw new ApiError(400, "请选择调往仓库");
            }
            JsonArray items = r.body().has("orderItems") ? r.body().getAsJsonArray("orderItems") : new JsonArray();
            if (items.size() == 0) throw new ApiError(400, "请选择货物");
            List<Map<String, String>> moved = new ArrayList<Map<String, String>>();
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                Map<String, String> line = item.has("id") ? find(w, item.get("id").getAsString()) : null;
                if (line == null) throw new ApiError(400, "货物不存在");
                int count = item.has("itemQuantity") ? item.get("itemQuantity").getAsInt() : 0;
                if (count < 1 || count > Integer.parseInt(line.get("quantity"))) throw new ApiError(400, "库存不足");
                Map<String, String> copy = new LinkedHashMap<String, String>(line);
                copy.put("quantity", String.valueOf(count));
                moved.add(copy);
            }
            for (Map<String, String> m : moved) {
                Map<String, String> line = find(w, m.get("id"));
                int left = Integer.parseInt(line.get("quantity")) - Integer.parseInt(m.get("quantity"));
                if (left > 0) line.put("quantity", String.valueOf(left));
                else w.stock.remove(line);
            }
            Store.StoreLog log = addLog(server.store(), w, 1, type == 1 ? "DC" : "CK", moved);
            JsonObject o = new JsonObject();
            o.addProperty("id", log.orderId);
            return o;
        });

        // GET xy/logs?busiType&start&limit → [StoreLogEntity…], newest first.
        server.route("GET", "xy/logs", r -> {
            Store.Warehouse w = warehouse(server, r);
            int busiType = r.intParam("busiType", 0);
            int start = r.intParam("start", 0);
            int limit = r.intParam("limit", 10);
            JsonArray a = new JsonArray();
            int index = 0;
            for (int i = w.logs.size() - 1; i >= 0 && a.size() < limit; i--) {
                Store.StoreLog log = w.logs.get(i);
                if (log.busiType != busiType || index++ < start) continue;
                JsonObject o = new JsonObject();
                o.addProperty("orderId", log.orderId);
                o.addProperty("orderCode", log.orderCode);
                o.addProperty("orderDate", log.orderDate);
                o.addProperty("quantity", log.quantity());
                o.addProperty("status", log.status);
                a.add(o);
            }
            return a;
        });

        // GET xy/logInfo/{busiType}/{orderCode}/{logId} → {keys, body, footer}: the log's lines,
        // each with the count moved as "quantity".
        server.route("GET", "xy/logInfo/{busiType}/{orderCode}/{logId}", r -> {
            Store.Warehouse w = warehouse(server, r);
            for (Store.StoreLog log : w.logs) {
                if (log.orderId == r.intPathVar("logId") && log.busiType == r.intPathVar("busiType")
                        && log.orderCode.equals(r.pathVar("orderCode"))) {
                    return result(LINE_KEYS, copies(log.lines), "共计" + log.quantity() + "件");
                }
            }
            throw new ApiError(404, "单据不存在");
        });
    }

    // ------------------------------------------------------------------ test hooks

    /**
     * Puts a stock line into the warehouse of mobile's account (as the warehouse staff would)
     * and keeps an in-log for it; returns the line id. Length in metres, weight in tonnes, per
     * piece.
     */
    public static int addStock(StandInServer server, String mobile, String code, String name, String color,
                               String pile, String num, double length, double weight, int quantity) {
        synchronized (server) {
            Store.Warehouse w = server.store().warehouse(server.store().accountsByMobile.get(mobile));
            Map<String, String> line = new LinkedHashMap<String, String>();
            line.put("id", String.valueOf(server.store().nextId()));
            line.put("code", code);
            line.put("name", name);
            line.put("color", color);
            line.put("pile", pile);
            line.put("num", num);
            line.put("length", number(length));
            line.put("lengthUnit", "米");
            line.put("weight", number(weight));
            line.put("weightUnit", "吨");
            line.put("quantity", String.valueOf(quantity));
            w.stock.add(line);
            List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
            lines.add(new LinkedHashMap<String, String>(line));
            addLog(server.store(), w, 0, "RK", lines);
            return Integer.parseInt(line.get("id"));
        }
    }

    /** The pieces left on a stock line of mobile's warehouse; 0 once the line is gone. */
    public static int stockQuantity(StandInServer server, String mobile, int lineId) {
        synchronized (server) {
            Map<String, String> line = find(server.store().warehouse(server.store().accountsByMobile.get(mobile)),
                    String.valueOf(lineId));
            return line == null ? 0 : Integer.parseInt(line.get("quantity"));
        }
    }

    /**
     * The staff moves the warehouse request of mobile's account on: 5 visit arranged (with the
     * salesperson), 20 opened, -3 rejected.
     */
    public static void auditWarehouse(StandInServer server, String mobile, int status, String auditorName,
                                      String auditorMobile) {
        synchronized (server) {
            server.store().warehouse(server.store().accountsByMobile.get(mobile)).auditSteps
                    .add(step(status, auditorName, auditorMobile));
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Store.Warehouse warehouse(StandInServer server, Request r) {
        return server.store().warehouse(server.account(r));
    }

    private static boolean opened(Store.Warehouse w) {
        for (JsonObject step : w.auditSteps) if (step.get("status").getAsInt() == OPENED) return true;
        return false;
    }

    private static JsonObject step(int status, String auditorName, String auditorMobile) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("optime", System.currentTimeMillis());
        if (auditorName != null || auditorMobile != null) {
            JsonObject auditor = new JsonObject();
            auditor.addProperty("name", auditorName);
            auditor.addProperty("mobile", auditorMobile);
            o.add("auditor", auditor);
        }
        return o;
    }

    private static Store.StoreLog addLog(Store store, Store.Warehouse w, int busiType, String prefix,
                                         List<Map<String, String>> lines) {
        Store.StoreLog log = new Store.StoreLog();
        log.orderId = store.nextId();
        log.orderCode = prefix + String.format("%06d", log.orderId);
        log.orderDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        log.busiType = busiType;
        log.status = busiType == 1 ? 1 : 0;
        log.lines.addAll(lines);
        w.logs.add(log);
        return log;
    }

    /** A line holding the keyword in one of its shown columns. */
    private static boolean holds(Map<String, String> line, String keyword) {
        for (String[] column : COLUMNS) {
            String v = line.get(column[0]);
            if (v != null && v.contains(keyword)) return true;
        }
        return false;
    }

    /** The lines of the group the request names by its code, name and color (the ones it gives). */
    private static List<Map<String, String>> groupLines(Store.Warehouse w, JsonObject group) {
        List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
        for (Map<String, String> line : w.stock) {
            boolean same = true;
            for (String key : GROUP_BY) {
                if (group.has(key) && !group.get(key).getAsString().equals(line.get(key))) same = false;
            }
            if (same) lines.add(line);
        }
        return lines;
    }

    private static Map<String, String> find(Store.Warehouse w, String id) {
        for (Map<String, String> line : w.stock) if (line.get("id").equals(id)) return line;
        return null;
    }

    private static List<Map<String, String>> copies(List<Map<String, String>> lines) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> line : lines) out.add(new LinkedHashMap<String, String>(line));
        return out;
    }

    private static String number(double v) {
        return new DecimalFormat("0.###").format(v);
    }

    private static JsonObject result(List<String> keys, List<Map<String, String>> body, String footer) {
        JsonObject o = new JsonObject();
        o.add("keys", StandInServer.GSON.toJsonTree(keys));
        o.add("body", StandInServer.GSON.toJsonTree(body));
        if (footer != null) o.addProperty("footer", footer);
        return o;
    }
}
