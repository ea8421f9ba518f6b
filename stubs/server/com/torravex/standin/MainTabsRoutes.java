/*
 * Stand-in backend, the start and the main tabs (see StandInServer): home promotions and
 * headlines, the activities in seller/status, the red-packet rain, cash-back (share URL, lottery
 * tickets, WeChat binding), the image search and the app package download.
 * Callers: api/MainApi.kt (fetchPromotions, fetchHeadlines, searchSimilarImages),
 * api/ActivityApi.kt (getLotteryTickets, getShareUrl, drawRedPacketRain), api/AccountApi.kt
 * (checkWechatUserExists, registerWechatUser), core VersionUpdater (the download), and
 * AccountRoutes' seller/status (activities).
 * The public static methods are test hooks: a test's own calls that publish content.
 */
package com.torravex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torravex.standin.StandInServer.ApiError;
import com.torravex.standin.StandInServer.Reply;
import com.torravex.standin.StandInServer.Request;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MainTabsRoutes {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    /** Red-packet draws one account may make a day. */
    static final int DRAWS_PER_DAY = 3;

    /** This area's part of the Store. */
    static final class State {
        /** PromotionEntity JSON, in the order published. */
        final List<JsonObject> promotions = new ArrayList<JsonObject>();
        /** HeadlineEntity JSON plus its "content" (the page announcement/{id} shows). */
        final List<JsonObject> headlines = new ArrayList<JsonObject>();
        /** ActivityEntity JSON sent with every seller/status. */
        final List<JsonObject> activities = new ArrayList<JsonObject>();
        /** Amounts (yuan) of the red packets left in the rain's pool. */
        final Deque<Double> redPackets = new ArrayDeque<Double>();
        /** account id → "yyyyMMdd:count" of its draws. */
        final Map<Integer, String> draws = new HashMap<Integer, String>();
        /** account id → amounts it won. */
        final Map<Integer, List<Double>> wins = new HashMap<Integer, List<Double>>();
        /** account id → unclaimed cash-back red packets. */
        final Map<Integer, Integer> tickets = new HashMap<Integer, Integer>();
        /** account id → the WeChat user bound to it (POST wechatUser). */
        final Map<Integer, JsonObject> wechatUsers = new HashMap<Integer, JsonObject>();
        /** Shops the image search looks through. */
        final List<SearchShop> searchShops = new ArrayList<SearchShop>();
    }

    static final class SearchShop {
        final int id;
        final String name;
        final String address;
        final String logo;
        final double latitude;
        final double longitude;
        /** product id → its image URL; images holds the same products' picture bytes. */
        final Map<Integer, String> productUrls = new HashMap<Integer, String>();
        final Map<Integer, String> productImages = new HashMap<Integer, String>();

        SearchShop(int id, String name, String address, String logo, double latitude, double longitude) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.logo = logo;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private MainTabsRoutes() {
    }

    private static State state(StandInServer server) {
        return server.store().mainTabs;
    }

    static void register(final StandInServer server) {

        // GET promotion/item/list → [PromotionEntity], as published (addPromotion).
        server.route("GET", "promotion/item/list", r -> array(state(server).promotions, false));

        // GET announcement/listHeadline → [HeadlineEntity {id, title}].
        server.route("GET", "announcement/listHeadline", r -> array(state(server).headlines, true));

        // GET announcement/{id} → the headline's page (HomeFragment opens it in a WebView).
        server.route("GET", "announcement/{id}", r -> {
            int id = r.intPathVar("id");
            for (JsonObject h : state(server).headlines) {
                if (h.get("id").getAsInt() == id) {
                    return Reply.html("<html><body><h3>" + h.get("title").getAsString() + "</h3><p>"
                            + h.get("content").getAsString() + "</p></body></html>");
                }
            }
            throw new ApiError(404, "公告不存在");
        });

        // GET lotteryActivity/lotteryTickets (auth) → one entry per unclaimed cash-back red packet.
        server.route("GET", "lotteryActivity/lotteryTickets", r -> {
            Store.Account account = server.account(r);
            Integer n = state(server).tickets.get(account.id);
            JsonArray array = new JsonArray();
            for (int i = 0; i < (n == null ? 0 : n); i++) {
                JsonObject ticket = new JsonObject();
                ticket.addProperty("id", i + 1);
                array.add(ticket);
            }
            return array;
        });

        // GET cbShareActivity/getShareUrl (auth) → {"cbShareUrl"}: the account's own cash-back
        // invitation page.
        server.route("GET", "cbShareActivity/getShareUrl", r -> {
            Store.Account account = server.account(r);
            JsonObject o = new JsonObject();
            o.addProperty("cbShareUrl", StandInServer.BASE_URL + "ghb-web/cashback/share.html?seller=" + account.id);
            return o;
        });

        // POST decLotteryActivity/redPackRain (auth) → RedActcivityResultEntity {code, amount, msg}:
        // NOT_STARTED outside every enabled type-3 activity's window, GET_FINISHED once the pool
        // is empty, DAILY_EXHAUST after DRAWS_PER_DAY draws today, else SUCCESSS with the next
        // packet of the pool (the app's own spelling of the code).
        server.route("POST", "decLotteryActivity/redPackRain", r -> {
            Store.Account account = server.account(r);
            State s = state(server);
            JsonObject o = new JsonObject();
            if (!redPacketRunning(s, System.currentTimeMillis())) {
                o.addProperty("code", "NOT_STARTED");
                o.addProperty("msg", "活动还没开始");
                return o;
            }
            if (s.redPackets.isEmpty()) {
                o.addProperty("code", "GET_FINISHED");
                o.addProperty("msg", "红包已被抢完");
                return o;
            }
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            String drawn = s.draws.get(account.id);
            int count = drawn != null && drawn.startsWith(today + ":") ? Integer.parseInt(drawn.substring(9)) : 0;
            if (count >= DRAWS_PER_DAY) {
                o.addProperty("code", "DAILY_EXHAUST");
                o.addProperty("msg", "今天的抽奖次数已用完");
                return o;
            }
            s.draws.put(account.id, today + ":" + (count + 1));
            double amount = s.redPackets.poll();
            List<Double> won = s.wins.get(account.id);
            if (won == null) {
                won = new ArrayList<Double>();
                s.wins.put(account.id, won);
            }
            won.add(amount);
            o.addProperty("code", "SUCCESSS");
            o.addProperty("amount", amount);
            o.addProperty("msg", "红包已存入您的账户");
            return o;
        });

        // GET wechatUser/exists (auth) → {"status"}: whether a WeChat user is bound to the account.
        server.route("GET", "wechatUser/exists", r -> {
            Store.Account account = server.account(r);
            JsonObject o = new JsonObject();
            o.addProperty("status", state(server).wechatUsers.containsKey(account.id));
            return o;
        });

        // POST wechatUser (auth) {openid, nickname, sex, …, unionid} → {}: binds the WeChat user.
        server.route("POST", "wechatUser", r -> {
            Store.Account account = server.account(r);
            r.require("unionid", "微信授权信息不完整");
            state(server).wechatUsers.put(account.id, r.body());
            return new JsonObject();
        });

        // POST shop/image_search/upload/shop/list/top4p/{start}/{limit}?pos=lat,lng, multipart
        // "file" → [SearchImageEntity]: the shops that have a product whose picture is the one
        // sent (byte for byte), nearest first, each with up to four such products; distance in
        // metres from pos (0 without one).
        server.route("POST", "shop/image_search/upload/shop/list/top4p/{start}/{limit}", r -> {
            String picture = multipartFile(r, "file");
            if (picture == null || picture.isEmpty()) throw new ApiError(400, "请上传图片");
            double[] pos = position(r.query.get("pos"));
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (SearchShop shop : state(server).searchShops) {
                JsonArray products = new JsonArray();
                for (Map.Entry<Integer, String> e : shop.productImages.entrySet()) {
                    if (e.getValue().equals(picture) && products.size() < 4) {
                        JsonObject p = new JsonObject();
                        p.addProperty("id", e.getKey());
                        p.addProperty("firstImageUrl", shop.productUrls.get(e.getKey()));
                        products.add(p);
                    }
                }
                if (products.size() == 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", shop.id);
                o.addProperty("name", shop.name);
                o.addProperty("address", shop.address);
                o.addProperty("logo", shop.logo);
                o.addProperty("distance", pos == null ? 0 : distance(pos[0], pos[1], shop.latitude, shop.longitude));
                o.add("topRelevantProducts", products);
                found.add(o);
            }
            found.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
            int start = r.intPathVar("start");
            int limit = r.intPathVar("limit");
            JsonArray page = new JsonArray();
            for (int i = start; i < found.size() && i < start + limit; i++) page.add(found.get(i));
            return page;
        });

        // GET download/{name} → the published app package, when the published version's link
        // names it (VersionUpdater downloads it).
        server.route("GET", "download/{name}", r -> {
            Store store = server.store();
            String name = r.pathVar("name");
            if (store.versionLink == null || !store.versionLink.endsWith("/" + name)) throw new ApiError(404, "文件不存在");
            StringBuilder sb = new StringBuilder();
            while (sb.length() < 64 * 1024) sb.append("stand-in package of version ").append(store.versionCode).append('\n');
            return new Reply(200, "application/vnd.android.package-archive", sb.toString());
        });
    }

    /** seller/status's "activities" (AccountRoutes). */
    static JsonObject withActivities(StandInServer server, JsonObject status) {
        status.add("activities", array(state(server).activities, false));
        return status;
    }

    private static boolean redPacketRunning(State s, long now) {
        for (JsonObject a : s.activities) {
            if (a.get("type").getAsInt() == 3 && a.get("enabled").getAsBoolean()
                    && now >= a.get("startTime").getAsLong() && now <= a.get("endTime").getAsLong()) return true;
        }
        return false;
    }

    private static JsonArray array(List<JsonObject> list, boolean headline) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            if (headline) {
                JsonObject h = new JsonObject();
                h.add("id", o.get("id"));
                h.add("title", o.get("title"));
                array.add(h);
            } else {
                array.add(o);
            }
        }
        return array;
    }

    /** The bytes (as Latin-1 text) of the multipart part called name, or null. */
    private static String multipartFile(Request r, String name) {
        String type = r.header("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String body = new String(r.rawBody(), LATIN1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"" + name + "\"")) continue;
            String data = part.substring(headerEnd + 4);
            return data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data;
        }
        return null;
    }

    private static double[] position(String pos) {
        if (pos == null || !pos.contains(",")) return null;
        String[] p = pos.split(",");
        try {
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (NumberFormatException e) {
            throw new ApiError(400, "pos 格式错误");
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ test hooks

    /** Publishes a promotion of type (1, 2 or 3) with images "thumbnail|targetType|targetValue|needLogin". */
    public static int addPromotion(StandInServer server, int type, String title, String shortDesc, String... images) {
        synchronized (server) {
            Store store = server.store();
            JsonObject p = new JsonObject();
            int id = store.nextId();
            p.addProperty("id", id);
            p.addProperty("title", title);
            p.addProperty("shortDesc", shortDesc);
            JsonObject promotionType = new JsonObject();
            promotionType.addProperty("id", type);
            p.add("promotionType", promotionType);
            JsonArray list = new JsonArray();
            for (String image : images) {
                String[] f = image.split("\\|", -1);
                JsonObject o = new JsonObject();
                o.addProperty("id", store.nextId());
                o.addProperty("thumbnail", f[0]);
                o.addProperty("targetType", f.length > 1 ? Integer.parseInt(f[1]) : 0);
                o.addProperty("targetValue", f.length > 2 ? f[2] : "");
                o.addProperty("needLogin", f.length > 3 && Boolean.parseBoolean(f[3]));
                list.add(o);
            }
            p.add("listOfPromotionImage", list);
            state(server).promotions.add(p);
            return id;
        }
    }

    /** Publishes a headline; returns its id. */
    public static int addHeadline(StandInServer server, String title, String content) {
        synchronized (server) {
            JsonObject h = new JsonObject();
            int id = server.store().nextId();
            h.addProperty("id", id);
            h.addProperty("title", title);
            h.addProperty("content", content);
            state(server).headlines.add(h);
            return id;
        }
    }

    /** Publishes an activity (type 3 is the red-packet rain) running from start to end (epoch ms). */
    public static void addActivity(StandInServer server, int type, boolean enabled, long start, long end) {
        synchronized (server) {
            JsonObject a = new JsonObject();
            a.addProperty("type", type);
            a.addProperty("enabled", enabled);
            a.addProperty("startTime", start);
            a.addProperty("endTime", end);
            state(server).activities.add(a);
        }
    }

    /** Puts red packets of these amounts (yuan) into the rain's pool. */
    public static void addRedPackets(StandInServer server, double... amounts) {
        synchronized (server) {
            for (double amount : amounts) state(server).redPackets.add(amount);
        }
    }

    /** The amounts the account of mobile has won in the rain. */
    public static List<Double> wins(StandInServer server, String mobile) {
        synchronized (server) {
            Store.Account account = server.store().accountsByMobile.get(mobile);
            List<Double> won = account == null ? null : state(server).wins.get(account.id);
            return won == null ? new ArrayList<Double>() : new ArrayList<Double>(won);
        }
    }

    /** Gives the account of mobile n unclaimed cash-back red packets. */
    public static void addLotteryTickets(StandInServer server, String mobile, int n) {
        synchronized (server) {
            Store.Account account = server.store().accountsByMobile.get(mobile);
            Integer had = state(server).tickets.get(account.id);
            state(server).tickets.put(account.id, (had == null ? 0 : had) + n);
        }
    }

    /** The WeChat user bound to the account of mobile, or null. */
    public static JsonObject wechatUser(StandInServer server, String mobile) {
        synchronized (server) {
            Store.Account account = server.store().accountsByMobile.get(mobile);
            return account == null ? null : state(server).wechatUsers.get(account.id);
        }
    }

    /** Adds a shop the image search can find; returns its id. */
    public static int addSearchShop(StandInServer server, String name, String address, String logo,
                                    double latitude, double longitude) {
        synchronized (server) {
            int id = server.store().nextId();
            state(server).searchShops.add(new SearchShop(id, name, address, logo, latitude, longitude));
            return id;
        }
    }

    /** Adds a product with this picture (its bytes) to a search shop; returns the product id. */
    public static int addSearchProduct(StandInServer server, int shopId, String imageUrl, byte[] picture) {
        synchronized (server) {
            int id = server.store().nextId();
            for (SearchShop shop : state(server).searchShops) {
                if (shop.id == shopId) {
                    shop.productUrls.put(id, imageUrl);
                    shop.productImages.put(id, new String(picture, LATIN1));
                }
            }
            return id;
        }
    }

    /** Sets the authorities (e.g. "seller:order") of the account of mobile. */
    public static void setAuthorities(StandInServer server, String mobile, String... authorities) {
        synchronized (server) {
            Store.Account account = server.store().accountsByMobile.get(mobile);
            account.authorities = new ArrayList<String>(java.util.Arrays.asList(authorities));
        }
    }

    /** Lets the account of mobile order on the circle line (seller/status loopLineAuthorityPermit). */
    public static void permitLoopLine(StandInServer server, String mobile) {
        synchronized (server) {
            server.store().accountsByMobile.get(mobile).loopLineAuthorityPermit = true;
        }
    }
}
