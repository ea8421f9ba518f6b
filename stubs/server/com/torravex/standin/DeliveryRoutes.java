/*
 * Stand-in backend, delivery area ("快递下单", see StandInServer). Callers: api/DeliveryApi.kt
 * (fetchSendAddress, saveSendAddress, updateSendAddress, fetchDeliveryCompanies,
 * submitDeliveryOrder).
 *
 * Each account has at most one sender address. A delivery order names an express company and
 * the waybill photos, each of which must have been uploaded first (POST image/upload,
 * SettingRoutes).
 */
package com.torravex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torravex.standin.StandInServer.ApiError;
import com.torravex.standin.StandInServer.Reply;
import com.torravex.standin.StandInServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeliveryRoutes {

    /** The delivery area's state, held by Store (so reset() drops it). */
    static final class State {
        /** account id → DeliverySendAddressEntity JSON. */
        final Map<Integer, JsonObject> senderAddresses = new HashMap<Integer, JsonObject>();
        /** The express companies delivery orders go to (DeliveryCompanyEntity JSON). */
        final List<JsonObject> companies = new ArrayList<JsonObject>();
        /** Submitted orders: {accountId, expressCompanyId, listOfSpExpressImage, sender}. */
        final List<JsonObject> orders = new ArrayList<JsonObject>();

        State() {
            companies.add(company(1, "顺丰速运"));
            companies.add(company(2, "中通快递"));
        }

        private static JsonObject company(int id, String name) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", name);
            return o;
        }
    }

    private DeliveryRoutes() {
    }

    /** DeliverySendAddressEntity fields from the body; each one is required. */
    private static void fill(JsonObject address, Request r) {
        address.addProperty("contact", r.require("contact", "请输入发货人姓名"));
        address.addProperty("phone", r.require("phone", "请输入发货人联系电话"));
        address.addProperty("address", r.require("address", "请输入发货详细地址"));
    }

    static void register(final StandInServer server) {

        // GET spExpress/address → the account's sender address, or 200 with an empty body (read
        // as null: the app then shows the hint and asks for one).
        server.route("GET", "spExpress/address", r -> {
            JsonObject address = server.store().delivery.senderAddresses.get(server.account(r).id);
            return address != null ? address : Reply.empty();
        });

        // POST spExpress/address {contact, phone, address} → saves the account's first address.
        server.route("POST", "spExpress/address", r -> {
            Map<Integer, JsonObject> addresses = server.store().delivery.senderAddresses;
            int accountId = server.account(r).id;
            if (addresses.containsKey(accountId)) throw new ApiError(400, "发货地址已存在");
            JsonObject address = new JsonObject();
            address.addProperty("id", server.store().nextId());
            fill(address, r);
            addresses.put(accountId, address);
            return address;
        });

        // PUT spExpress/address/{id} {contact, phone, address} → the updated address.
        server.route("PUT", "spExpress/address/{id}", r -> {
            JsonObject address = server.store().delivery.senderAddresses.get(server.account(r).id);
            if (address == null || address.get("id").getAsInt() != r.intPathVar("id")) throw new ApiError(404, "发货地址不存在");
            fill(address, r);
            return address;
        });

        // GET spExpress/listSpExpressCompany → DeliveryCompanyEntity list.
        server.route("GET", "spExpress/listSpExpressCompany", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : server.store().delivery.companies) a.add(c);
            return a;
        });

        // POST spExpress/order {expressCompanyId, listOfSpExpressImage: [UploadImageEntity]}.
        server.route("POST", "spExpress/order", r -> {
            Store.Account account = server.account(r);
            State state = server.store().delivery;
            JsonObject sender = state.senderAddresses.get(account.id);
            if (sender == null) throw new ApiError(400, "请先设置发件地址");
            boolean known = false;
            for (JsonObject c : state.companies) known |= c.get("id").getAsInt() == r.intParam("expressCompanyId", 0);
            if (!known) throw new ApiError(400, "快递公司不存在");
            JsonElement images = r.body().get("listOfSpExpressImage");
            if (images == null || !images.isJsonArray() || images.getAsJsonArray().size() == 0) throw new ApiError(400, "请拍照快递单");
            String prefix = StandInServer.BASE_URL + "image/";
            for (JsonElement image : images.getAsJsonArray()) {
                JsonElement source = image.getAsJsonObject().get("source");
                String url = source == null ? "" : source.getAsString();
                if (!url.startsWith(prefix) || !server.store().images.containsKey(url.substring(prefix.length()))) {
                    throw new ApiError(400, "图片未上传");
                }
            }
            JsonObject order = new JsonObject();
            order.addProperty("id", server.store().nextId());
            order.addProperty("accountId", account.id);
            order.addProperty("expressCompanyId", r.intParam("expressCompanyId", 0));
            order.add("listOfSpExpressImage", images);
            order.add("sender", sender.deepCopy());
            state.orders.add(order);
            return null;
        });
    }

    // ------------------------------------------------------------------ test hooks

    /** The delivery orders submitted so far (copies), oldest first. */
    public static List<JsonObject> orders(StandInServer server) {
        synchronized (server) {
            List<JsonObject> copies = new ArrayList<JsonObject>();
            for (JsonObject o : server.store().delivery.orders) copies.add(o.deepCopy());
            return copies;
        }
    }
}
