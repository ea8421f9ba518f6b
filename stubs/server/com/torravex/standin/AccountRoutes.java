/*
 * Stand-in backend, account area (see StandInServer): SMS codes, login, token refresh, logout,
 * the seller status and the push device. Callers: api/MainApi.kt (sendSmsCode, registerDevice),
 * api/AccountApi.kt (login, refreshToken, logout, fetchAccountStatus).
 */
package com.torravex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torravex.standin.StandInServer.ApiError;
import com.torravex.standin.StandInServer.Request;

import java.util.regex.Pattern;

final class AccountRoutes {

    static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private AccountRoutes() {
    }

    static void register(final StandInServer server) {

        // POST verificationCode {type, mobile} → SmsCodeEntity {showInvite, code}. A new 6-digit
        // code replaces any earlier one for the mobile. The code is echoed (the app fills it in
        // by itself); showInvite asks for the invite key when the mobile is a sub-account a shop
        // invited (POST seller) that has not logged in yet.
        server.route("POST", "verificationCode", r -> {
            Store store = server.store();
            String mobile = r.require("mobile", "请输入手机号码");
            if (!MOBILE.matcher(mobile).matches()) throw new ApiError(400, "手机号码格式错误");
            String code = store.newSmsCode();
            store.smsCodes.put(mobile, code);
            JsonObject o = new JsonObject();
            Store.Account invited = store.accountsByMobile.get(mobile);
            o.addProperty("showInvite", invited != null && !invited.activated);
            o.addProperty("code", code);
            return o;
        });

        // POST auth {username, validcode, deviceId, deviceType, code?, longitude, latitude}
        // → {"token"}. The code is used up by a successful login. The first login of a new mobile
        // creates an owner account (keeping any invite code sent). An invited sub-account must
        // give its shop's current invite key ("code") at its first login, which activates it.
        server.route("POST", "auth", r -> {
            Store store = server.store();
            String mobile = r.require("username", "请输入手机号码");
            String code = r.require("validcode", "请输入验证码");
            String issued = store.smsCodes.get(mobile);
            if (issued == null || !issued.equals(code)) throw new ApiError(400, "验证码错误");

            Store.Account account = store.accountsByMobile.get(mobile);
            if (account != null && !account.activated) {
                String key = r.param("code");
                if (key == null || !key.equals(account.owner.invitationCode)) throw new ApiError(400, "邀请码错误");
                account.activated = true;
                account.activateTime = System.currentTimeMillis();
            }
            store.smsCodes.remove(mobile);
            if (account == null) {
                account = store.createAccount(mobile);
                account.inviteCode = r.param("code");
            }
            account.loginCount++;
            account.lastLoginTime = System.currentTimeMillis();
            String deviceId = r.param("deviceId");
            if (deviceId != null && !deviceId.isEmpty()) account.deviceId = deviceId;
            account.deviceType = r.param("deviceType");
            account.longitude = r.doubleParam("longitude", 0);
            account.latitude = r.doubleParam("latitude", 0);
            return tokenJson(store.openSession(account));
        });

        // DELETE auth → {}: the token stops working. The app drops its header right after
        // queueing this call, so the request may come without one; that is fine too.
        server.route("DELETE", "auth", r -> {
            String token = r.token();
            if (token != null) server.store().sessions.remove(token);
            return new JsonObject();
        });

        // GET refresh (Authorization) → {"token": new}; the old token stops working.
        server.route("GET", "refresh", r -> {
            Store.Account account = server.account(r);
            Store store = server.store();
            store.sessions.remove(r.token());
            return tokenJson(store.openSession(account));
        });

        // GET seller/status → AccountStatusEntity, built from the account's state.
        server.route("GET", "seller/status", r -> MainTabsRoutes.withActivities(server, statusJson(server.account(r))));

        // POST device/android {deviceId} → {}: the push registration id of the account.
        server.route("POST", "device/android", r -> {
            Store.Account account = server.account(r);
            account.deviceId = r.require("deviceId", "deviceId 不能为空");
            return new JsonObject();
        });
    }

    private static JsonObject tokenJson(String token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return o;
    }

    /**
     * AccountStatusEntity JSON (Gson field names). A sub-account answers with its owner's shop,
     * industry and audit, and its own authorities.
     */
    static JsonObject statusJson(Store.Account account) {
        Store.Account a = account.shopOwner();
        JsonObject o = new JsonObject();
        o.addProperty("isInfoFilled", a.shop != null);
        o.addProperty("isAudited", a.audited);
        o.addProperty("isPrimary", account.primary);
        JsonArray authorities = new JsonArray();
        for (String s : account.authorities) authorities.add(s);
        o.add("authorities", authorities);
        o.add("pageSauthorities", new JsonArray());
        o.add("menus", a.menus);
        o.add("activities", new JsonArray());
        o.addProperty("isFirstLogin", account.loginCount <= 1);
        o.addProperty("isSelectedIndustry", a.selectedIndustryId > 0);
        if (a.selectedIndustryId > 0) {
            o.addProperty("selectedIndustryId", a.selectedIndustryId);
            o.addProperty("selectedIndustryName", a.selectedIndustryName);
        }
        o.addProperty("isRegister", true);
        o.addProperty("shopId", a.shopId());
        o.addProperty("appNotificationStatus", account.appNotificationStatus);
        o.addProperty("loopLineAuthorityPermit", a.loopLineAuthorityPermit);
        o.addProperty("serverTime", System.currentTimeMillis());
        return o;
    }
}
