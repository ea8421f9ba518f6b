/*
 * Stand-in backend, settings and feedback (see StandInServer): the push switch, picture upload,
 * feedback, and the agreement and FAQ pages the about screen shows. Callers:
 * api/SettingStore.kt (updateNotificationStatus), api/MainApi.kt (uploadImage, submitFeedback),
 * AppConfig.kt (useAgreementUrl, callCarRuleUrl, getUserAgreementUrl, getTeamAgreementUrl,
 * getFaqUrl).
 */
package com.torravex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torravex.standin.StandInServer.ApiError;
import com.torravex.standin.StandInServer.Reply;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class SettingRoutes {

    /** Feedback takes at most this many pictures (the app lets four be attached). */
    private static final int MAX_FEEDBACK_IMAGES = 4;
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    /** The pages under agreement/{name} and their titles. */
    private static final Map<String, String> PAGES = new HashMap<String, String>();

    static {
        PAGES.put("use", "广货宝使用条款和服务协议");
        PAGES.put("callCarRule", "广货宝叫车规则");
        PAGES.put("user", "付即送服务协议");
        PAGES.put("team", "智能仓储物流战略合作协议");
    }

    private SettingRoutes() {
    }

    static void register(final StandInServer server) {

        // GET appUserConfig/updateAppNotificationStatus?appNotificationStatus=10|20 → {}:
        // notifications on (10) or off (20); seller/status answers it.
        server.route("GET", "appUserConfig/updateAppNotificationStatus", r -> {
            Store.Account account = server.account(r);
            int status = r.intParam("appNotificationStatus", 0);
            if (status != Store.NOTIFICATIONS_ON && status != 20) throw new ApiError(400, "参数错误: appNotificationStatus");
            account.appNotificationStatus = status;
            return new JsonObject();
        });

        // POST image/upload (multipart: file, entityType) → UploadImageEntity {source, thumbnail,
        // medium, large}, all the stored picture's address (GET image/{name}).
        server.route("POST", "image/upload", r -> {
            server.account(r);
            Map<String, byte[]> parts = multipart(r);
            byte[] file = parts.get("file");
            if (file == null || file.length == 0) throw new ApiError(400, "请选择图片");
            String type = parts.containsKey("entityType") ? new String(parts.get("entityType"), StandInServer.UTF8) : "image";
            Store store = server.store();
            String name = type + "-" + store.nextId() + ".jpg";
            store.images.put(name, file);
            String url = StandInServer.BASE_URL + "image/" + name;
            JsonObject o = new JsonObject();
            o.addProperty("source", url);
            o.addProperty("thumbnail", url);
            o.addProperty("medium", url);
            o.addProperty("large", url);
            return o;
        });

        // GET image/{name} → the picture's bytes.
        server.route("GET", "image/{name}", r -> {
            byte[] image = server.store().images.get(r.pathVar("name"));
            if (image == null) throw new ApiError(404, "图片不存在");
            return Reply.bytes("image/jpeg", image);
        });

        // POST feedback {note, listOfFeedbackImage: [UploadImageEntity]} → {}. The pictures must
        // be ones uploaded here.
        server.route("POST", "feedback", r -> {
            Store.Account account = server.account(r);
            String note = r.require("note", "请输入内容");
            JsonObject body = r.body();
            JsonArray images = body.has("listOfFeedbackImage") && body.get("listOfFeedbackImage").isJsonArray()
                    ? body.getAsJsonArray("listOfFeedbackImage") : new JsonArray();
            if (images.size() > MAX_FEEDBACK_IMAGES) throw new ApiError(400, "最多上传" + MAX_FEEDBACK_IMAGES + "张图片");
            Store store = server.store();
            for (int i = 0; i < images.size(); i++) {
                JsonObject image = images.get(i).getAsJsonObject();
                String source = image.has("source") ? image.get("source").getAsString() : "";
                String prefix = StandInServer.BASE_URL + "image/";
                if (!source.startsWith(prefix) || !store.images.containsKey(source.substring(prefix.length()))) {
                    throw new ApiError(400, "图片未上传");
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("mobile", account.mobile);
            entry.addProperty("note", note);
            entry.add("listOfFeedbackImage", images);
            store.feedback.add(entry);
            return new JsonObject();
        });

        // GET agreement/{name} and GET faq → the page as HTML.
        server.route("GET", "agreement/{name}", r -> {
            String title = PAGES.get(r.pathVar("name"));
            if (title == null) throw new ApiError(404, "页面不存在");
            return Reply.html("<html><body><h3>" + title + "</h3></body></html>");
        });
        server.route("GET", "faq", r -> Reply.html("<html><body><h3>常见问题</h3></body></html>"));
    }

    /** The parts of a multipart/form-data body by name: each part's bytes. */
    static Map<String, byte[]> multipart(StandInServer.Request r) {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) throw new ApiError(400, "请求不是 multipart/form-data");
        String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        // Latin-1 maps each byte to one char, so indexes into the text are indexes into the bytes.
        byte[] raw = r.rawBody();
        String text = new String(raw, LATIN1);
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headersStart = start + boundary.length() + 2;
            int next = text.indexOf("\r\n" + boundary, headersStart);
            if (next < 0) break;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = text.substring(headersStart, headersEnd);
                int nameAt = headers.indexOf("name=\"");
                if (nameAt >= 0) {
                    String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                    parts.put(name, Arrays.copyOfRange(raw, headersEnd + 4, next));
                }
            }
            start = next + 2;
        }
        return parts;
    }
}
