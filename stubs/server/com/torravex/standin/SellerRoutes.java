/*
 * Stand-in backend, sub-accounts (see StandInServer): a shop's invite key, the roles a
 * sub-account can have, and the sub-accounts themselves. Callers: api/AccountApi.kt
 * (getInviteCode, updateInviteCode, getInviteRoles, getSellers, addSeller, updateSeller,
 * deleteSeller).
 *
 * A sub-account is an account of its own (Store.Account with an owner) holding its role's
 * authorities. It is invited by mobile, and becomes active at its first login, given with the
 * shop's invite key (AccountRoutes). Changing the shop's sub-accounts or key needs the
 * "seller:authority" authority.
 */
package com.torravex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torravex.standin.StandInServer.ApiError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class SellerRoutes {

    private static final String AUTHORITY = "seller:authority";

    /** The roles (InviteRoleEntity): id, name and the authorities each grants. */
    private static final Object[][] ROLES = {
            {1, "店长", Store.SELLER_AUTHORITIES},
            {2, "财务", Arrays.asList("seller:finance", "seller:bankcard", "seller:encash")},
            {3, "业务员", Arrays.asList("seller:logistics", "seller:order", "seller:warehouse")}};

    private SellerRoutes() {
    }

    static void register(final StandInServer server) {

        // GET shop/invitecode → InviteInfoEntity {invitationCode, isSub}.
        server.route("GET", "shop/invitecode", r -> {
            Store.Account account = server.account(r);
            JsonObject o = new JsonObject();
            o.addProperty("invitationCode", account.shopOwner().invitationCode);
            o.addProperty("isSub", !account.primary);
            return o;
        });

        // PUT shop/invitecode {invitationCode} → {}: a new key; the old one no longer activates.
        server.route("PUT", "shop/invitecode", r -> {
            Store.Account owner = manager(server, r);
            owner.invitationCode = r.require("invitationCode", "新邀请密钥不能为空");
            return new JsonObject();
        });

        // GET srole → [InviteRoleEntity {id, name}].
        server.route("GET", "srole", r -> {
            server.account(r);
            JsonArray list = new JsonArray();
            for (Object[] role : ROLES) list.add(roleJson(role));
            return list;
        });

        // GET seller → [InviteAndRoleEntity {srole, sellers: [InviteEntity]}]: the shop's
        // sub-accounts grouped by role, roles without any left out.
        server.route("GET", "seller", r -> {
            Store.Account owner = server.account(r).shopOwner();
            JsonArray list = new JsonArray();
            for (Object[] role : ROLES) {
                JsonArray sellers = new JsonArray();
                for (Store.Account a : server.store().accountsByMobile.values()) {
                    if (a.owner == owner && a.roleId == (Integer) role[0]) sellers.add(sellerJson(a));
                }
                if (sellers.size() == 0) continue;
                JsonObject o = new JsonObject();
                o.add("srole", roleJson(role));
                o.add("sellers", sellers);
                list.add(o);
            }
            return list;
        });

        // POST seller {roleId, mobile, noteName} → {}: invites a new mobile into the shop.
        server.route("POST", "seller", r -> {
            Store.Account owner = manager(server, r);
            Object[] role = role(r.intParam("roleId", 0));
            String mobile = r.require("mobile", "请输入邀请号码");
            if (!AccountRoutes.MOBILE.matcher(mobile).matches()) throw new ApiError(400, "邀请号码格式不正确，请重新输入");
            String noteName = r.require("noteName", "备注姓名不能为空");
            if (owner.invitationCode == null) throw new ApiError(400, "尚未设置邀请密钥，请先设置");
            Store store = server.store();
            if (store.accountsByMobile.containsKey(mobile)) throw new ApiError(400, "该手机号码已注册");
            Store.Account seller = store.createAccount(mobile);
            seller.primary = false;
            seller.owner = owner;
            seller.activated = false;
            seller.noteName = noteName;
            setRole(seller, role);
            return new JsonObject();
        });

        // PUT seller/{id} {roleId, noteName} → {}.
        server.route("PUT", "seller/{id}", r -> {
            Store.Account seller = seller(server, r);
            Object[] role = role(r.intParam("roleId", 0));
            seller.noteName = r.require("noteName", "备注姓名不能为空");
            setRole(seller, role);
            return new JsonObject();
        });

        // DELETE seller/{id}/delete → {}: the sub-account and its sessions are gone.
        server.route("DELETE", "seller/{id}/delete", r -> {
            Store.Account seller = seller(server, r);
            Store store = server.store();
            store.accountsByMobile.remove(seller.mobile);
            store.sessions.values().removeIf(a -> a == seller);
            return new JsonObject();
        });
    }

    /** The shop owner the request's account manages sub-accounts for; 403 without the authority. */
    private static Store.Account manager(StandInServer server, StandInServer.Request r) {
        Store.Account account = server.account(r);
        if (!account.authorities.contains(AUTHORITY)) throw new ApiError(403, "子账号不具备该功能使用权限");
        return account.shopOwner();
    }

    /** The sub-account {id} of the managed shop; 404 when the shop has none with that id. */
    private static Store.Account seller(StandInServer server, StandInServer.Request r) {
        Store.Account owner = manager(server, r);
        int id = r.intPathVar("id");
        for (Store.Account a : server.store().accountsByMobile.values()) {
            if (a.owner == owner && a.id == id) return a;
        }
        throw new ApiError(404, "子帐号不存在");
    }

    @SuppressWarnings("unchecked")
    private static void setRole(Store.Account seller, Object[] role) {
        seller.roleId = (Integer) role[0];
        seller.authorities = new ArrayList<String>((List<String>) role[2]);
    }

    private static Object[] role(int id) {
        for (Object[] role : ROLES) if (role[0].equals(id)) return role;
        throw new ApiError(400, "请选择角色");
    }

    private static JsonObject roleJson(Object[] role) {
        JsonObject o = new JsonObject();
        o.addProperty("id", (Integer) role[0]);
        o.addProperty("name", (String) role[1]);
        return o;
    }

    /** InviteEntity JSON; the times are absent until the sub-account has logged in. */
    private static JsonObject sellerJson(Store.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("mobile", a.mobile);
        o.addProperty("name", a.noteName);
        o.addProperty("isActivated", a.activated);
        if (a.activated) o.addProperty("activateTime", a.activateTime);
        if (a.lastLoginTime > 0) o.addProperty("lastLoginTime", a.lastLoginTime);
        return o;
    }
}
