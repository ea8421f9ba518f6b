/*
 * Stand-in backend, the microshop (see StandInServer): goods categories and their attributes, the
 * shop's statistics and style templates, its goods and goods groups, and the shop's own web page.
 * Callers: api/ShopApi.kt (getVisitCount, getCapitalCount, getTemplates, applyTemplate, goods and
 * custom group calls), api/MainApi.kt (fetchCategories, fetchCategoryAttributes).
 *
 * Categories, attributes and templates are the backend's reference data, fixed here. What a shop
 * creates (goods, groups, membership, the template in use) is kept in Store.shopGoods by shop id;
 * the shop page (AppConfig.getShopUrl) shows it and counts the visits ShopStatistics answers,
 * with the favourites and phone calls of the shop's customers (StandInServer.favouriteShop, callShop).
 * Every call but the shop page needs a registered shop whose audit has passed.
 */
package com.torravex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torravex.standin.StandInServer.ApiError;
import com.torravex.standin.StandInServer.Reply;
import com.torravex.standin.StandInServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ShopGoodsRoutes {

    /** Custom groups a shop may have (ManageGoodsGroupFragment hides its add button at this count). */
    static final int MAX_CUSTOM_GROUPS = 10;

    /** Product categories: id, name, parent id (an industry id at the top), leaf. */
    private static final Object[][] CATEGORIES = {
            {11, "女装", 1, false}, {111, "连衣裙", 11, true}, {112, "衬衫", 11, true},
            {12, "男装", 1, false}, {121, "T恤", 12, true}, {13, "童装", 1, true},
            {21, "女鞋", 2, true}, {22, "箱包", 2, true}, {31, "工具", 3, true}};

    /**
     * Attributes: attribute id, name, type (0 one value, 1 several, 2 filled in by the backend and
     * never shown), required, value ids and names ("id:name,..."). Leaves other than 连衣裙 take
     * colour and size.
     */
    private static final Object[][] ATTRIBUTES = {
            {1, "颜色", 1, true, "1:红色,2:黑色,3:白色"},
            {2, "尺码", 1, true, "4:S,5:M,6:L,7:XL"},
            {3, "季节", 0, false, "8:春季,9:夏季,10:秋冬"},
            {4, "条码", 2, true, ""}};

    /** Templates: id, level (0 精选, 1 专属), name of its files. */
    private static final Object[][] TEMPLATES = {
            {1, 0, "simple"}, {2, 0, "fresh"}, {3, 0, "bright"}, {4, 1, "brand"}, {5, 1, "gallery"}};

    private ShopGoodsRoutes() {
    }

    static void register(final StandInServer server) {

        // GET product_category?categoryId= → [CateEntity {id, name, isLeaf}], the children of an
        // industry or a category.
        server.route("GET", "product_category", r -> {
            int parent = r.intParam("categoryId", 0);
            JsonArray list = new JsonArray();
            for (Object[] c : CATEGORIES) if (c[2].equals(parent)) list.add(categoryJson(c));
            return list;
        });

        // GET category_attribute?leafCategoryId= → [CateAttributeEntity].
        server.route("GET", "category_attribute", r -> {
            Object[] leaf = category(r.intParam("leafCategoryId", 0));
            if (!(Boolean) leaf[3]) throw new ApiError(400, "请选择末级分类");
            JsonArray list = new JsonArray();
            for (Object[] a : attributesOf((Integer) leaf[0])) list.add(attributeJson((Integer) leaf[0], a));
            return list;
        });

        // GET ShopStatistics/visitCount → VisitCountEntity; visits are those of the shop page,
        // favourites and calls those of its customers (test hooks); a week is today and the 6 days before.
        server.route("GET", "ShopStatistics/visitCount", r -> {
            Store.ShopGoods sg = shopGoods(server, r);
            String today = day(new Date());
            String weekStart = day(new Date(System.currentTimeMillis() - 6 * 86400000L));
            int todays = 0;
            for (String d : sg.visitDays) if (d.equals(today)) todays++;
            int weeklyCalls = 0;
            for (String d : sg.callDays) if (d.compareTo(weekStart) >= 0 && d.compareTo(today) <= 0) weeklyCalls++;
            JsonObject o = new JsonObject();
            o.addProperty("shopId", shop(server, r).get("id").getAsInt());
            o.addProperty("totalVisits", sg.visitDays.size());
            o.addProperty("dayVisits", todays);
            o.addProperty("collectionNum", sg.favourites);
            o.addProperty("totalPhoneCalls", sg.callDays.size());
            o.addProperty("weeklyPhoneCalls", weeklyCalls);
            o.add("accessSources", new JsonArray());
            return o;
        });

        // GET ShopStatistics/capitalCount → CapitalCount; productNum counts the shop's goods.
        server.route("GET", "ShopStatistics/capitalCount", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("shopId", shop(server, r).get("id").getAsInt());
            o.addProperty("productNum", shopGoods(server, r).goods.size());
            return o;
        });

        // GET template?level= → [StyleEntity {id, image, tmplPath, cssPath, isUsed}].
        server.route("GET", "template", r -> {
            Store.ShopGoods sg = shopGoods(server, r);
            int level = r.intParam("level", 0);
            JsonArray list = new JsonArray();
            for (Object[] t : TEMPLATES) {
                if (!t[1].equals(level)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", (Integer) t[0]);
                o.addProperty("image", StandInServer.BASE_URL + "template/" + t[0] + "/image");
                o.addProperty("tmplPath", "templates/" + t[2] + "/index.html");
                o.addProperty("cssPath", "templates/" + t[2] + "/style.css");
                o.addProperty("isUsed", sg.templateId == (Integer) t[0]);
                list.add(o);
            }
            return list;
        });

        // GET template/{id}/image → the template's picture (a plain PNG of its own colour).
        server.route("GET", "template/{id}/image", r -> {
            int id = r.intPathVar("id");
            for (Object[] t : TEMPLATES) if (t[0].equals(id)) return Reply.bytes("image/png", picture(id));
            throw new ApiError(404, "模板不存在");
        });

        // PUT template/{id} → {"status": true} when the template exists and is now the shop's,
        // {"status": false} otherwise (the app shows 使用失败).
        server.route("PUT", "template/{id}", r -> {
            Store.ShopGoods sg = shopGoods(server, r);
            int id = r.intPathVar("id");
            boolean known = false;
            for (Object[] t : TEMPLATES) if (t[0].equals(id)) known = true;
            if (known) sg.templateId = id;
            JsonObject o = new JsonObject();
            o.addProperty("status", known);
            return o;
        });

        // GET product?start&limit&isPublic? → [GoodsEntity], newest first.
        server.route("GET", "product", r -> {
            Store.ShopGoods sg = shopGoods(server, r);
            String isPublic = r.param("isPublic");
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject g : sg.goods.values()) {
                if (isPublic != null && !isPublic.isEmpty()
                        && g.get("isPublic").getAsBoolean() != Boolean.parseBoolean(isPublic)) continue;
                list.add(0, g);
            }
            return page(sg, list, r);
        });

        // POST product {GoodsEntity fields} → the new GoodsEntity.
        server.route("POST", "product", r -> {
            Store.ShopGoods sg = shopGoods(server, r);
            JsonObject goods = new JsonObject();
            goods.addProperty("id", server.store().nextId());
            writeGoods(sg, goods, r.body());
            sg.goods.put(goods.get("id").getAsInt(), goods);
            return withGroups(sg, goods);
        });

        // GET product/{id} → GoodsEntity.
        server.route("GET", "product/{id}", r -> withGroups(shopGoods(server, r), goods(shopGoods(server, r), r)));

        // PUT product/{id} {GoodsEntity fields} → GoodsEntity; every field is replaced.
        server.route("PUT", "product/{id}", r -> {
            Store.ShopGoods sg = shopGoods(server, r);
            JsonObject goods = goods(sg, r);
            writeGoods(sg, goods, r.body());
            return withGroups(sg, goods);
        });

        // POST product/batchDelete [ids] → {}: the goods leave the shop and its groups.
        server.route("POST", "product/batchDelete", r -> {
            Store.ShopGoods sg = shopGoods(server, r);
            JsonArray ids = r.bodyArray();
            if (ids.size() < 1) throw new ApiError(400, "请选择要删除的商品");
            for (JsonElement e : ids) {
                Integer id = e.getAsInt();
                sg.goods.remove(id);
                for (List<Integer> m : sg.members.values()) m.remove(id);
            }
            return new JsonObject();
        });

        // GET customgroup?type=0|1 → [GoodsGroupEntity {id, name, remark, type, isShow}], all
        // of them without a type.
        server.route("GET", "customgroup", r -> {
            Store.ShopGoods sg = shopGoods(server, r);
            String type = r.param("type");
            JsonArray list = new JsonArray();
            for (JsonObject g : sg.groups) {
                if (type == null || type.equals(g.get("type").getAsString())) list.add(g);
            }
            return list;
        });

        // POST customgroup {name, remark} → {}: a new custom group, last in order.
        server.route("POST", "customgroup", r -> {
            Store.ShopGoods sg = shopGoods(server, r);
            String name = r.require("name", "名称不能为空");
            String remark = r.require("remark", "备注不能为空");
            int custom = 0;
            for (JsonObject g : sg.groups) if (g.get("type").getAsInt() == 1) custom++;
            if (custom >= MAX_CUSTOM_GROUPS) throw new ApiError(400, "最多只能创建" + MAX_CUSTOM_GROUPS + "个自定义分组");
            JsonObject group = groupJson(server.store().nextId(), name, remark, 1);
            sg.groups.add(group);
            sg.members.put(group.get("id").getAsInt(), new ArrayList<Integer>());
            return new JsonObject();
        });

        // PUT customgroup/update/{id} {name?, remark} → {}.
        server.route("PUT", "customgroup/update/{id}", r -> {
            JsonObject group = customGroup(shopGoods(server, r), r.intPathVar("id"));
            String name = r.param("name");
            if (name != null && !name.trim().isEmpty()) group.addProperty("name", name.trim());
            group.addProperty("remark", r.require("remark", "备注不能为空"));
            return new JsonObject();
        });

        // POST customgroup/show {type, groupId, isShow} → {}: whether the shop page shows it.
        server.route("POST", "customgroup/show", r -> {
            JsonObject group = group(shopGoods(server, r), r.intParam("groupId", 0));
            group.addProperty("isShow", r.boolParam("isShow", true));
            return new JsonObject();
        });

        // PUT customgroup [{id}] → {}: the custom groups in this order (default groups stay first).
        server.route("PUT", "customgroup", r -> {
            Store.ShopGoods sg = shopGoods(server, r);
            List<JsonObject> ordered = new ArrayList<JsonObject>();
            for (JsonElement e : r.bodyArray()) {
                JsonObject group = customGroup(sg, e.getAsJsonObject().get("id").getAsInt());
                if (!ordered.contains(group)) ordered.add(group);
            }
            List<JsonObject> rest = new ArrayList<JsonObject>();
            for (JsonObject g : sg.groups) if (g.get("type").getAsInt() == 1 && !ordered.contains(g)) rest.add(g);
            sg.groups.removeAll(ordered);
            sg.groups.removeAll(rest);
            sg.groups.addAll(ordered);
            sg.groups.addAll(rest);
            return new JsonObject();
        });

        // DELETE customgroup/delete/{id} → {}: a custom group goes; its goods stay in the shop.
        server.route("DELETE", "customgroup/delete/{id}", r -> {
            Store.ShopGoods sg = shopGoods(server, r);
            JsonObject group = customGroup(sg, r.intPathVar("id"));
            sg.groups.remove(group);
            sg.members.remove(group.get("id").getAsInt());
            return new JsonObject();
        });

        // GET customgroup/{type}/{id}?start&limit → [GoodsEntity] of the group: every goods item
        // of the shop for the default group, the members (latest added first) for a custom one.
        server.route("GET", "customgroup/{type}/{id}", r -> {
            Store.ShopGoods sg = shopGoods(server, r);
            JsonObject group = group(sg, r.intPathVar("id"));
            List<JsonObject> list = new ArrayList<JsonObject>();
            if (group.get("type").getAsInt() == 0) {
                for (JsonObject g : sg.goods.values()) list.add(0, g);
            } else {
                for (Integer id : sg.members.get(group.get("id").getAsInt())) list.add(0, sg.goods.get(id));
            }
            return page(sg, list, r);
        });

        // POST customgroup/product/create {groupId, listOfProducts:[{productId}]} → {}: the goods
        // join the custom group.
        server.route("POST", "customgroup/product/create", r -> {
            Store.ShopGoods sg = shopGoods(server, r);
            List<Integer> members = sg.members.get(customGroup(sg, r.intParam("groupId", 0)).get("id").getAsInt());
            for (Integer id : productIds(sg, r)) if (!members.contains(id)) members.add(id);
            return new JsonObject();
        });

        // POST customgroup/product {groupId, listOfProducts:[{productId}]} → {}: the goods leave
        // the custom group (GoodsGroupFragment's 剔除).
        server.route("POST", "customgroup/product", r -> {
            Store.ShopGoods sg = shopGoods(server, r);
            List<Integer> members = sg.members.get(customGroup(sg, r.intParam("groupId", 0)).get("id").getAsInt());
            members.removeAll(productIds(sg, r));
            return new JsonObject();
        });

        // POST customGroupProduct {start, limit, groupId} → [GoodsEntity] of the shop not yet in
        // the custom group, newest first: the ones AddGoodsGroupFragment offers.
        server.route("POST", "customGroupProduct", r -> {
            Store.ShopGoods sg = shopGoods(server, r);
            List<Integer> members = sg.members.get(customGroup(sg, r.intParam("groupId", 0)).get("id").getAsInt());
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject g : sg.goods.values()) if (!members.contains(g.get("id").getAsInt())) list.add(0, g);
            return page(sg, list, r);
        });

        // GET microshop/{id}[/{template}/{css}] → the shop's page as customers see it (the QR
        // code's address; a template's preview adds its paths). Each visit is counted.
        server.route("GET", "microshop/{id}", r -> shopPage(server, r.intPathVar("id"), null));
        server.route("GET", "microshop/{id}/{tmpl}/{css}", r -> shopPage(server, r.intPathVar("id"), r.pathVar("tmpl")));
    }

    // ------------------------------------------------------------------ shop and its state

    /** The caller's shop (a sub-account's is its owner's); it must be registered and audited. */
    static JsonObject shop(StandInServer server, Request r) {
        Store.Account account = server.account(r).shopOwner();
        if (account.shop == null) throw new ApiError(400, "请先认证店铺");
        if (!account.audited) throw new ApiError(403, "店铺尚未通过审核");
        return account.shop;
    }

    private static Store.ShopGoods shopGoods(StandInServer server, Request r) {
        return shopGoods(server.store(), shop(server, r).get("id").getAsInt());
    }

    /** A shop's goods state; a new one starts with the default group 全部商品. */
    static Store.ShopGoods shopGoods(Store store, int shopId) {
        Store.ShopGoods sg = store.shopGoods.get(shopId);
        if (sg == null) {
            sg = new Store.ShopGoods();
            sg.groups.add(groupJson(store.nextId(), "全部商品", "店铺里的所有商品", 0));
            store.shopGoods.put(shopId, sg);
        }
        return sg;
    }

    /** The name of a main category (a child of an industry) for ShopEntity.mainCategoryName. */
    static String mainCategoryName(JsonObject shop, int id) {
        Object[] c = category(id);
        int industry = shop.has("industryCategoryId") ? shop.get("industryCategoryId").getAsInt() : 0;
        if (!c[2].equals(industry)) throw new ApiError(400, "主营范围不属于店铺的行业");
        return (String) c[1];
    }

    // ------------------------------------------------------------------ goods

    private static JsonObject goods(Store.ShopGoods sg, Request r) {
        JsonObject goods = sg.goods.get(r.intPathVar("id"));
        if (goods == null) throw new ApiError(404, "商品不存在");
        return goods;
    }

    /**
     * Checks a goods body (ShopUpdateGoodsParams) and writes it into goods: pictures, name and a
     * leaf category are required, so are the category's shown required attributes; groups must be
     * the shop's custom groups.
     */
    private static void writeGoods(Store.ShopGoods sg, JsonObject goods, JsonObject body) {
        JsonArray images = array(body, "listOfProductImage");
        if (images.size() < 1) throw new ApiError(400, "请上传商品图片");
        String name = body.has("name") && !body.get("name").isJsonNull() ? body.get("name").getAsString().trim() : "";
        if (name.isEmpty()) throw new ApiError(400, "请输入商品名称");
        int categoryId = body.has("categoryId") ? body.get("categoryId").getAsInt() : 0;
        if (categoryId < 1) throw new ApiError(400, "请选择分类");
        Object[] leaf = category(categoryId);
        if (!(Boolean) leaf[3]) throw new ApiError(400, "请选择末级分类");

        JsonArray attributes = array(body, "listOfProductAttribute");
        for (Object[] a : attributesOf(categoryId)) {
            if (!(Boolean) a[3] || (Integer) a[2] == 2) continue;
            boolean given = false;
            for (JsonElement e : attributes) {
                JsonObject attr = e.getAsJsonObject();
                if (attr.get("attributeId").getAsInt() == (Integer) a[0] && attr.has("attributeValues")
                        && !attr.get("attributeValues").isJsonNull() && !attr.get("attributeValues").getAsString().isEmpty()) {
                    given = true;
                }
            }
            if (!given) throw new ApiError(400, a[1] + "为必选项");
        }
        List<Integer> groupIds = new ArrayList<Integer>();
        for (JsonElement e : array(body, "customGroups")) {
            groupIds.add(customGroup(sg, e.getAsJsonObject().get("id").getAsInt()).get("id").getAsInt());
        }

        goods.addProperty("name", name);
        goods.addProperty("serialNumber", body.has("serialNumber") && !body.get("serialNumber").isJsonNull()
                ? body.get("serialNumber").getAsString() : "");
        goods.addProperty("categoryId", categoryId);
        goods.add("productCategory", categoryJson(leaf));
        List<JsonObject> categories = new ArrayList<JsonObject>();
        for (Object[] c = leaf; c != null; c = parentOf(c)) categories.add(0, categoryJson(c));
        JsonArray path = new JsonArray();
        for (JsonObject c : categories) path.add(c);
        goods.add("categories", path);
        goods.add("listOfProductAttribute", attributes);
        goods.add("listOfProductImage", images);
        goods.addProperty("isPublic", !body.has("isPublic") || body.get("isPublic").getAsBoolean());

        int id = goods.get("id").getAsInt();
        for (Map.Entry<Integer, List<Integer>> m : sg.members.entrySet()) {
            if (groupIds.contains(m.getKey())) {
                if (!m.getValue().contains(id)) m.getValue().add(id);
            } else {
                m.getValue().remove((Integer) id);
            }
        }
    }

    /** A copy of goods with customGroups [{id}], the custom groups it is in. */
    private static JsonObject withGroups(Store.ShopGoods sg, JsonObject goods) {
        JsonObject o = goods.deepCopy();
        JsonArray groups = new JsonArray();
        for (JsonObject g : sg.groups) {
            List<Integer> members = sg.members.get(g.get("id").getAsInt());
            if (members != null && members.contains(goods.get("id").getAsInt())) {
                JsonObject id = new JsonObject();
                id.addProperty("id", g.get("id").getAsInt());
                groups.add(id);
            }
        }
        o.add("customGroups", groups);
        return o;
    }

    /** The start/limit page of list (limit 10 when not given). */
    private static JsonArray page(Store.ShopGoods sg, List<JsonObject> list, Request r) {
        int start = Math.max(0, r.intParam("start", 0));
        int limit = r.intParam("limit", 10);
        JsonArray page = new JsonArray();
        for (int i = start; i < list.size() && i < start + limit; i++) page.add(withGroups(sg, list.get(i)));
        return page;
    }

    private static List<Integer> productIds(Store.ShopGoods sg, Request r) {
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonElement e : array(r.body(), "listOfProducts")) {
            Integer id = e.getAsJsonObject().get("productId").getAsInt();
            if (!sg.goods.containsKey(id)) throw new ApiError(404, "商品不存在");
            ids.add(id);
        }
        if (ids.isEmpty()) throw new ApiError(400, "请选择商品");
        return ids;
    }

    // ------------------------------------------------------------------ groups

    private static JsonObject groupJson(int id, String name, String remark, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("remark", remark);
        o.addProperty("type", type);
        o.addProperty("isShow", true);
        return o;
    }

    private static JsonObject group(Store.ShopGoods sg, int id) {
        for (JsonObject g : sg.groups) if (g.get("id").getAsInt() == id) return g;
        throw new ApiError(404, "分组不存在");
    }

    private static JsonObject customGroup(Store.ShopGoods sg, int id) {
        JsonObject g = group(sg, id);
        if (g.get("type").getAsInt() != 1) throw new ApiError(400, "默认分组不能修改");
        return g;
    }

    // ------------------------------------------------------------------ reference data

    private static Object[] category(int id) {
        for (Object[] c : CATEGORIES) if (c[0].equals(id)) return c;
        throw new ApiError(400, "分类不存在");
    }

    private static Object[] parentOf(Object[] c) {
        for (Object[] p : CATEGORIES) if (p[0].equals(c[2])) return p;
        return null;
    }

    private static JsonObject categoryJson(Object[] c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", (Integer) c[0]);
        o.addProperty("name", (String) c[1]);
        o.addProperty("isLeaf", (Boolean) c[3]);
        return o;
    }

    /** 连衣裙 (111) takes every attribute; other leaves colour, size and the barcode. */
    private static List<Object[]> attributesOf(int leafId) {
        List<Object[]> list = new ArrayList<Object[]>();
        for (Object[] a : ATTRIBUTES) if (leafId == 111 || !a[0].equals(3)) list.add(a);
        return list;
    }

    private static JsonObject attributeJson(int leafId, Object[] a) {
        JsonObject o = new JsonObject();
        o.addProperty("attributeId", (Integer) a[0]);
        o.addProperty("categoryAttributeId", leafId * 100 + (Integer) a[0]);
        o.addProperty("attributeName", (String) a[1]);
        o.addProperty("type", (Integer) a[2]);
        o.addProperty("required", (Boolean) a[3]);
        JsonArray values = new JsonArray();
        for (String v : ((String) a[4]).split(",")) {
            if (v.isEmpty()) continue;
            String[] idName = v.split(":");
            JsonObject value = new JsonObject();
            value.addProperty("valueId", Integer.parseInt(idName[0]));
            value.addProperty("valueName", idName[1]);
            values.add(value);
        }
        o.add("values", values);
        return o;
    }

    /** A 90×160 PNG in a colour of the template's own. */
    private static byte[] picture(int templateId) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(90, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 + templateId * 0x282010;
        for (int x = 0; x < 90; x++) for (int y = 0; y < 160; y++) image.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    // ------------------------------------------------------------------ the shop page

    /** The shop page: name, notice, public goods in the shown groups; counts the visit. */
    private static Reply shopPage(StandInServer server, int shopId, String template) {
        Store store = server.store();
        JsonObject shop = null;
        for (Store.Account a : store.accountsByMobile.values()) {
            if (a.shop != null && a.shopId() == shopId) shop = a.shop;
        }
        if (shop == null) throw new ApiError(404, "店铺不存在");
        Store.ShopGoods sg = shopGoods(store, shopId);
        sg.visitDays.add(day(new Date()));
        StringBuilder html = new StringBuilder("<html><body><h1>").append(text(shop, "name")).append("</h1>");
        html.append("<p>").append(text(shop, "notice")).append("</p>");
        if (template != null) html.append("<p>").append(escape(template)).append("</p>");
        for (JsonObject group : sg.groups) {
            if (!group.get("isShow").getAsBoolean()) continue;
            html.append("<h2>").append(text(group, "name")).append("</h2><ul>");
            List<Integer> members = sg.members.get(group.get("id").getAsInt());
            for (Iterator<JsonObject> it = sg.goods.values().iterator(); it.hasNext(); ) {
                JsonObject g = it.next();
                if (!g.get("isPublic").getAsBoolean()) continue;
                if (members != null && !members.contains(g.get("id").getAsInt())) continue;
                html.append("<li>").append(text(g, "name")).append("</li>");
            }
            html.append("</ul>");
        }
        return Reply.html(html.append("</body></html>").toString());
    }

    private static String text(JsonObject o, String name) {
        return escape(o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
