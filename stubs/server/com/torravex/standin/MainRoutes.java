/*
 * Stand-in backend, common area (see StandInServer): focus pictures, poster, app version, unread
 * message counts. Callers: api/MainApi.kt (fetchBanners, fetchPoster, fetchAppVersion),
 * api/MessageRepository.kt (getUnreadCount).
 */
package com.torravex.standin;

import com.google.gson.JsonObject;
import com.torravex.standin.StandInServer.ApiError;
import com.torravex.standin.StandInServer.Reply;

final class MainRoutes {

    private MainRoutes() {
    }

    static void register(final StandInServer server) {

        // GET setting/focuspictures?indexs=1,2 → {"1":[BannerEntity…],"2":[…]}, one list per
        // index asked for (empty when the index has none; test hook addBanner fills them).
        server.route("GET", "setting/focuspictures", r -> {
            String indexs = r.require("indexs", "indexs 不能为空");
            JsonObject o = new JsonObject();
            for (String part : indexs.split(",")) {
                String key = part.trim();
                if (key.isEmpty()) continue;
                int index;
                try {
                    index = Integer.parseInt(key);
                } catch (NumberFormatException e) {
                    throw new ApiError(400, "indexs 格式错误");
                }
                o.add(String.valueOf(index), server.store().bannersOf(index));
            }
            return o;
        });

        // GET poster → PosterEntity, or 200 with an empty body when none is published:
        // MainActivity shows a PosterDialog for any non-null result, and the app reads an
        // empty body as null ("{}" would show an empty poster).
        server.route("GET", "poster", r -> {
            JsonObject poster = server.store().poster;
            return poster != null ? poster : Reply.empty();
        });

        // GET appVersion?type=1 → VersionEntity {versionCode, link, changeLog, forceUpdate,
        // appConfig:{cashBackEnabled}}. Type 1 is Android, the only app type there is.
        server.route("GET", "appVersion", r -> {
            int type = r.intParam("type", 1);
            if (type != 1) throw new ApiError(400, "不支持的应用类型");
            return server.store().versionJson();
        });

        // GET message/countNewMsg (auth) → MsgCountEntity, the unread messages by type.
        server.route("GET", "message/countNewMsg", r -> {
            server.account(r);
            Store store = server.store();
            JsonObject o = new JsonObject();
            o.addProperty("supplyMsgCount", store.unreadCount(Store.Message.SUPPLY));
            o.addProperty("userMsgCount", store.unreadCount(Store.Message.USER));
            o.addProperty("purchaseMsgCount", store.unreadCount(Store.Message.PURCHASE));
            o.addProperty("noticeMsgCount", store.unreadCount(Store.Message.NOTICE));
            return o;
        });
    }
}
