/*
 * Stand-in backend, shop area (see StandInServer). Callers: api/ShopApi.kt. The account's shop is
 * kept as ShopEntity JSON on Store.Account.shop; later shop endpoints (POST shop, PUT shop/{id},
 * shop/audit_status, ...) write it there.
 */
package com.torravex.standin;

import com.google.gson.JsonObject;
import com.torravex.standin.StandInServer.ApiError;
import com.torravex.standin.StandInServer.Reply;

final class ShopRoutes {

    private ShopRoutes() {
    }

    static void register(final StandInServer server) {

        // GET shop/myshop → the account's ShopEntity. A new account has no shop: the answer is
        // then 200 with an empty body. ShopApi.fetchMyShop parses it with Gson, which gives null
        // for an empty body, caches "no shop" (getShop() reads null) and calls back without an
        // error, so StartupLoader goes on to the next step. "{}" would instead be cached as a shop
        // with id 0 that callers of getShop() take for a real one; an error status would stop
        // the startup chain at its retry dialog; and 204 is avoided because loopj hands a 204 a
        // null body, which the app's Kotlin handler (data: String) rejects.
        server.route("GET", "shop/myshop", r -> {
            Store.Account account = server.account(r).shopOwner();
            return account.shop != null ? account.shop : Reply.empty();
        });

        // PUT shop/{id} {contactMobile?, contactPhone, contacts?, wechat?, notice?,
        // mainCategoryId?, logo?, banner?} → ShopEntity: the given fields of the caller's own shop
        // (an empty contactPhone clears it; the main category is one of the industry's).
        server.route("PUT", "shop/{id}", r -> {
            JsonObject shop = ShopGoodsRoutes.shop(server, r);
            if (shop.get("id").getAsInt() != r.intPathVar("id")) throw new ApiError(403, "不能修改其他店铺");
            String mobile = r.param("contactMobile");
            if (mobile != null && !mobile.matches("^1[3-9]\\d{9}$")) throw new ApiError(400, "手机号码格式错误");
            for (String field : new String[]{"contactMobile", "contacts", "wechat", "notice", "logo", "banner"}) {
                String value = r.param(field);
                if (value != null && !value.trim().isEmpty()) shop.addProperty(field, value.trim());
            }
            String phone = r.param("contactPhone");
            if (phone != null) shop.addProperty("contactPhone", phone.trim());
            int mainCategoryId = r.intParam("mainCategoryId", 0);
            if (mainCategoryId > 0) {
                shop.addProperty("mainCategoryName", ShopGoodsRoutes.mainCategoryName(shop, mainCategoryId));
                shop.addProperty("mainCategoryId", mainCategoryId);
            }
            return shop;
        });
    }
}
