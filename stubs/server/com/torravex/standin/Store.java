/*
 * The stand-in backend's state, all in memory (see StandInServer). Routes read and write it
 * under the server's lock; reset() replaces it with a fresh Store.
 */
package com.torravex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Store {

    /** Every seller authority the app checks (ui/common/Permission.kt); the owner holds them all. */
    static final List<String> SELLER_AUTHORITIES = Collections.unmodifiableList(Arrays.asList(
            "seller:logistics", "seller:finance", "seller:bankcard", "seller:warehouse",
            "seller:order", "seller:encash", "seller:authority", "seller:microshop",
            "seller:shopadmin", "seller:funcreq", "seller:lottery"));

    /** AccountStatusEntity.appNotificationStatus: 10 notifications on, 20 off. */
    static final int NOTIFICATIONS_ON = 10;

    private final SecureRandom random = new SecureRandom();
    /** The city logistics area (LogisticsRoutes). */
    final LogisticsRoutes.State logistics = new LogisticsRoutes.State();
    final MainTabsRoutes.State mainTabs = new MainTabsRoutes.State();
    private int nextId = 1;

    int nextId() {
        return nextId++;
    }

    // ------------------------------------------------------------------ accounts and sessions

    /** A seller account, keyed by its mobile (the login name). */
    static final class Account {
        final int id;
        final String mobile;
        final long createdAt = System.currentTimeMillis();
        /** AppMenuEntity JSON of the app's menus that differ from the default (e.g. a locked one). */
        final JsonArray menus = new JsonArray();
        /** The owner of the shop; sub-accounts (added by an owner) are not. */
        boolean primary = true;
        List<String> authorities = new ArrayList<String>(SELLER_AUTHORITIES);
        /** The invite code given at the first login, if any. */
        String inviteCode;
        int loginCount;
        /** JPush registration id, from auth's deviceId and from POST device/android. */
        String deviceId;
        String deviceType;
        double longitude;
        double latitude;
        /** The account's shop as ShopEntity JSON; null until a shop is registered. */
        JsonObject shop;
        boolean audited;
        int selectedIndustryId;
        String selectedIndustryName;
        int appNotificationStatus = NOTIFICATIONS_ON;
        boolean loopLineAuthorityPermit;
        long lastLoginTime;

        /** The shop owner who invited this sub-account (POST seller); null for an owner. */
        Account owner;
        int roleId;
        String noteName;
        /** A sub-account becomes active at its first login, given with the owner's invite key. */
        boolean activated = true;
        long activateTime;
        /** An owner's invite key (PUT shop/invitecode), which invited sub-accounts log in with. */
        String invitationCode;
        /** The shop's audit steps (AuditStatusEntity JSON), oldest first. */
        final List<JsonObject> auditSteps = new ArrayList<JsonObject>();

        Account(int id, String mobile) {
            this.id = id;
            this.mobile = mobile;
        }

        int shopId() {
            return shop != null && shop.has("id") ? shop.get("id").getAsInt() : 0;
        }

        /** The account whose shop, industry and audit this account works with: its owner's. */
        Account shopOwner() {
            return owner != null ? owner : this;
        }
    }

    final Map<String, Account> accountsByMobile = new LinkedHashMap<String, Account>();
    /** token → account; a token stops working when refreshed or logged out. */
    final Map<String, Account> sessions = new HashMap<String, Account>();
    /** mobile → the last SMS code issued to it, removed once used to log in. */
    final Map<String, String> smsCodes = new HashMap<String, String>();

    String newSmsCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    Account createAccount(String mobile) {
        Account account = new Account(nextId(), mobile);
        accountsByMobile.put(mobile, account);
        return account;
    }

    String openSession(Account account) {
        String token = newToken();
        sessions.put(token, account);
        return token;
    }

    // ------------------------------------------------------------------ banners and poster

    /** Focus pictures (BannerEntity JSON) by index: 1, 2, … as setting/focuspictures asks. */
    final Map<Integer, List<JsonObject>> banners = new TreeMap<Integer, List<JsonObject>>();

    int addBanner(int index, String image, int targetType, String targetValue, boolean needLogin) {
        JsonObject banner = new JsonObject();
        int id = nextId();
        banner.addProperty("id", id);
        banner.addProperty("image", image);
        banner.addProperty("targetType", targetType);
        banner.addProperty("targetValue", targetValue);
        banner.addProperty("needLogin", needLogin);
        List<JsonObject> list = banners.get(index);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            banners.put(index, list);
        }
        list.add(banner);
        return id;
    }

    JsonArray bannersOf(int index) {
        JsonArray array = new JsonArray();
        List<JsonObject> list = banners.get(index);
        if (list != null) for (JsonObject b : list) array.add(b);
        return array;
    }

    /** The PosterEntity JSON, or null when no poster is published. */
    JsonObject poster;

    void setPoster(int type, String title, String description, String image, String targetUrl, int targetId) {
        JsonObject p = new JsonObject();
        p.addProperty("type", type);
        p.addProperty("title", title);
        p.addProperty("description", description);
        p.addProperty("image", image);
        p.addProperty("targetUrl", targetUrl);
        p.addProperty("targetId", targetId);
        poster = p;
    }

    // ------------------------------------------------------------------ app version

    /** The published Android version; 1 is the app's own versionCode, so no update by default. */
    int versionCode = 1;
    String versionLink = "";
    String changeLog = "";
    boolean forceUpdate;
    boolean cashBackEnabled;

    void publishVersion(int versionCode, String link, String changeLog, boolean force) {
        this.versionCode = versionCode;
        this.versionLink = link;
        this.changeLog = changeLog;
        this.forceUpdate = force;
    }

    /** VersionEntity JSON. HomeFragment reads appConfig!!, so appConfig is always sent. */
    JsonObject versionJson() {
        JsonObject v = new JsonObject();
        v.addProperty("versionCode", versionCode);
        v.addProperty("link", versionLink);
        v.addProperty("changeLog", changeLog);
        v.addProperty("forceUpdate", forceUpdate);
        JsonObject appConfig = new JsonObject();
        appConfig.addProperty("cashBackEnabled", cashBackEnabled);
        v.add("appConfig", appConfig);
        return v;
    }

    // ------------------------------------------------------------------ messages

    /**
     * A message for every account. Types: 1 notice (MsgEntity.NOTICE, counted in noticeMsgCount);
     * 2 user, 3 supply, 4 purchase (userMsgCount, supplyMsgCount, purchaseMsgCount — the app names
     * only NOTICE, so these three numbers are inferred from MsgCountEntity's field order).
     */
    static final class Message {
        static final int NOTICE = 1;
        static final int USER = 2;
        static final int SUPPLY = 3;
        static final int PURCHASE = 4;

        final int id;
        final int type;
        final String title;
        final String shortDesc;
        final long createdDate = System.currentTimeMillis();
        boolean read;

        Message(int id, int type, String title, String shortDesc) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.shortDesc = shortDesc;
        }

        /** MsgEntity JSON. */
        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("title", title);
            o.addProperty("shortDesc", shortDesc);
            o.addProperty("createdDate", createdDate);
            return o;
        }
    }

    final List<Message> messages = new ArrayList<Message>();

    int addMessage(int type, String title, String shortDesc) {
        Message m = new Message(nextId(), type, title, shortDesc);
        messages.add(m);
        return m.id;
    }

    int unreadCount(int type) {
        int n = 0;
        for (Message m : messages) if (m.type == type && !m.read) n++;
        return n;
    }

    // ------------------------------------------------------------------ pay-and-give (OrderRoutes)

    /** An account's pay-and-give: its opening application, its orders and statement requests. */
    static final class PayGive {
        int applyStatus = OrderRoutes.APPLY_NONE;
        int applyResult = OrderRoutes.RESULT_PENDING;
        java.util.Date applyCreated;
        java.util.Date applyAccepted;
        String failReason;
        /** OrderEntity JSON, oldest first, with the times of its statuses in "statusTimes". */
        final List<JsonObject> orders = new ArrayList<JsonObject>();
        final List<String> statements = new ArrayList<String>();
    }

    final Map<Integer, PayGive> payGives = new HashMap<Integer, PayGive>();

    PayGive payGive(Account account) {
        PayGive p = payGives.get(account.id);
        if (p == null) {
            p = new PayGive();
            payGives.put(account.id, p);
        }
        return p;
    }

    JsonObject findOrder(int id) {
        for (PayGive p : payGives.values()) for (JsonObject o : p.orders) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    // ------------------------------------------------------------------ shop goods (ShopGoodsRoutes)

    /** A shop's goods, groups, template and visits, kept by shop id. */
    static final class ShopGoods {
        /** GoodsEntity JSON by id, oldest first (customGroups is filled in when answered). */
        final Map<Integer, JsonObject> goods = new LinkedHashMap<Integer, JsonObject>();
        /** GoodsGroupEntity JSON: the default groups (type 0), then the custom ones (type 1) in their order. */
        final List<JsonObject> groups = new ArrayList<JsonObject>();
        /** Custom group id → ids of its goods, in the order they were added. */
        final Map<Integer, List<Integer>> members = new HashMap<Integer, List<Integer>>();
        /** The template in use (StyleEntity.id). */
        int templateId;
        /** Visits of the shop's page (AppConfig.getShopUrl), their days (yyyy-MM-dd), newest last. */
        final List<String> visitDays = new ArrayList<String>();
        /** Customers who have the shop among their favourites. */
        int favourites;
        /** Customers' phone calls to the shop, their days (yyyy-MM-dd). */
        final List<String> callDays = new ArrayList<String>();
    }

    final Map<Integer, ShopGoods> shopGoods = new HashMap<Integer, ShopGoods>();

    // ------------------------------------------------------------------ feedback and images

    /** Feedback as POST feedback sent it ({note, listOfFeedbackImage}), with the sender's mobile. */
    final List<JsonObject> feedback = new ArrayList<JsonObject>();
    /** Uploaded pictures by file name (POST image/upload), served by GET image/{name}. */
    final Map<String, byte[]> images = new HashMap<String, byte[]>();

    // ------------------------------------------------------------------ money (MoneyRoutes)

    /** Each account's wallet, cards, records and coupons (Money), by account id. */
    final Map<Integer, Money> wallets = new HashMap<Integer, Money>();
    /** Orders the cashier can pay, by Money.Payable.key(paymentType, orderId). */
    final Map<String, Money.Payable> payables = new LinkedHashMap<String, Money.Payable>();
    /** Delivery-note images of face-to-face orders (UploadImageEntity JSON), by order id. */
    final Map<Integer, com.google.gson.JsonElement> f2fImages = new HashMap<Integer, com.google.gson.JsonElement>();

    Money money(Account account) {
        Money m = wallets.get(account.id);
        if (m == null) {
            m = new Money();
            wallets.put(account.id, m);
        }
        return m;
    }

    // ------------------------------------------------------------------ warehouse (StoreRoutes)

    /** A seller's warehouse: the audit steps of its opening request, its stock and its logs. */
    static final class Warehouse {
        /** AuditStatusEntity JSON {status, optime, auditor?}, oldest first; empty until requested. */
        final List<JsonObject> auditSteps = new ArrayList<JsonObject>();
        /** Stock lines: column key → text value, with "id" and "quantity"; a line at 0 is gone. */
        final List<Map<String, String>> stock = new ArrayList<Map<String, String>>();
        /** Logs, oldest first. */
        final List<StoreLog> logs = new ArrayList<StoreLog>();
    }

    /** One stock movement: busiType 0 in, 1 out; status (out) -1 cancelled, 1 applied, 2 picking, 3 out. */
    static final class StoreLog {
        int orderId;
        String orderCode;
        String orderDate;
        int busiType;
        int status;
        /** The lines moved, each with its moved count as "quantity". */
        final List<Map<String, String>> lines = new ArrayList<Map<String, String>>();

        int quantity() {
            int n = 0;
            for (Map<String, String> line : lines) n += Integer.parseInt(line.get("quantity"));
            return n;
        }
    }

    /** Warehouses by the id of the shop owner's account; sub-accounts use their owner's. */
    final Map<Integer, Warehouse> warehouses = new HashMap<Integer, Warehouse>();

    Warehouse warehouse(Account account) {
        Account owner = account.shopOwner();
        Warehouse w = warehouses.get(owner.id);
        if (w == null) {
            w = new Warehouse();
            warehouses.put(owner.id, w);
        }
        return w;
    }
    // ------------------------------------------------------------------ express and delivery

    final ExpressRoutes.State express = new ExpressRoutes.State();
    final DeliveryRoutes.State delivery = new DeliveryRoutes.State();
}
