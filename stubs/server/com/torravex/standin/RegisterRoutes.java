/*
 * Stand-in backend, shop registration (see StandInServer): the industry an account trades in, the
 * provinces, cities and business markets a shop can be in, the shop itself and its audit steps.
 * Callers: api/MainApi.kt (fetchIndustryCategories), api/ShopApi.kt (setIndustryCategory,
 * createShop, getAuditStatus), api/MapLocationService.kt (loadProvinces, loadCities, loadMarkets).
 *
 * The industries, regions and markets are the backend's reference data, fixed here; what an
 * account chooses and submits is kept on its Store.Account and changes what seller/status,
 * shop/myshop and shop/audit_status answer.
 */
package com.torravex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torravex.standin.StandInServer.ApiError;

final class RegisterRoutes {

    /**
     * Audit step status (AuditStatusEntity.status): 0 submitted, 5 visited by an auditor, 20
     * passed, -3 rejected.
     */
    static final int SUBMITTED = 0;
    static final int PASSED = 20;

    /** Industry categories: id, name. */
    private static final Object[][] INDUSTRIES = {{1, "服装"}, {2, "鞋包"}, {3, "五金"}};
    /** Provinces: id, name. */
    private static final Object[][] PROVINCES = {{19, "广东省"}, {11, "浙江省"}};
    /** Cities: code, name, province id. 257 is Guangzhou, the app's default city. */
    private static final Object[][] CITIES = {{"257", "广州市", 19}, {"340", "深圳市", 19}, {"179", "杭州市", 11}};
    /** Business markets: id, name, industry id, city code. */
    private static final Object[][] MARKETS = {
            {101, "白马服装市场", 1, "257"}, {102, "沙河服装批发市场", 1, "257"}, {103, "南油服装批发市场", 1, "340"},
            {104, "四季青服装市场", 1, "179"}, {201, "广州鞋城", 2, "257"}, {301, "广州五金城", 3, "257"}};

    private RegisterRoutes() {
    }

    static void register(final StandInServer server) {

        // GET industry_category → [CateIndustryEntity {id, name, icon}].
        server.route("GET", "industry_category", r -> {
            JsonArray list = new JsonArray();
            for (Object[] i : INDUSTRIES) {
                JsonObject o = new JsonObject();
                o.addProperty("id", (Integer) i[0]);
                o.addProperty("name", (String) i[1]);
                list.add(o);
            }
            return list;
        });

        // PUT shop/setIndustryCategory/{id} → {}: the industry the account (its shop) trades in.
        server.route("PUT", "shop/setIndustryCategory/{id}", r -> {
            Store.Account account = server.account(r).shopOwner();
            Object[] industry = industry(r.intPathVar("id"));
            account.selectedIndustryId = (Integer) industry[0];
            account.selectedIndustryName = (String) industry[1];
            if (account.shop != null) account.shop.addProperty("industryCategoryId", account.selectedIndustryId);
            return new JsonObject();
        });

        // GET business_province?categoryId → [BusinessProvinceEntity {id, name}]: the provinces
        // that have markets of the industry.
        server.route("GET", "business_province", r -> {
            int industryId = r.intParam("categoryId", 0);
            JsonArray list = new JsonArray();
            for (Object[] p : PROVINCES) {
                boolean hasMarkets = false;
                for (Object[] c : CITIES) {
                    if (c[2].equals(p[0]) && hasMarkets(industryId, (String) c[0])) hasMarkets = true;
                }
                if (!hasMarkets) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", (Integer) p[0]);
                o.addProperty("name", (String) p[1]);
                list.add(o);
            }
            return list;
        });

        // GET business_city?categoryId&provinceId → [BusinessCityEntity {code, name}]: the cities
        // of the province that have markets of the industry.
        server.route("GET", "business_city", r -> {
            int industryId = r.intParam("categoryId", 0);
            int provinceId = r.intParam("provinceId", 0);
            JsonArray list = new JsonArray();
            for (Object[] c : CITIES) {
                if (!c[2].equals(provinceId) || !hasMarkets(industryId, (String) c[0])) continue;
                JsonObject o = new JsonObject();
                o.addProperty("code", (String) c[0]);
                o.addProperty("name", (String) c[1]);
                list.add(o);
            }
            return list;
        });

        // GET business_market?categoryId&code&start&limit → [BusinessMarketEntity {id, name}]: one
        // page of the city's markets of the industry.
        server.route("GET", "business_market", r -> {
            int industryId = r.intParam("categoryId", 0);
            String code = r.require("code", "请选择城市");
            int start = r.intParam("start", 0);
            int limit = r.intParam("limit", 10);
            JsonArray list = new JsonArray();
            int index = 0;
            for (Object[] m : MARKETS) {
                if (!m[2].equals(industryId) || !m[3].equals(code)) continue;
                if (index++ < start || list.size() >= limit) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", (Integer) m[0]);
                o.addProperty("name", (String) m[1]);
                list.add(o);
            }
            return list;
        });

        // POST shop {industryCategoryId, id, name, companyName, address, contactMobile,
        // contactPhone?, contacts, inviterShopMobile, marketId} → ShopEntity. Registers the
        // account's shop (or resubmits it after a rejection) and starts its audit: step 0.
        server.route("POST", "shop", r -> {
            Store.Account account = server.account(r);
            if (!account.primary) throw new ApiError(403, "子账号不能认证店铺");
            int industryId = r.intParam("industryCategoryId", 0);
            if (industryId < 1) throw new ApiError(400, "请先选择主营行业");
            Object[] industry = industry(industryId);
            String companyName = r.require("companyName", "公司名字不能为空");
            String name = r.require("name", "店铺名称不能为空");
            Object[] market = market(r.intParam("marketId", 0));
            if (!market[2].equals(industryId)) throw new ApiError(400, "专业市场不属于所选行业");
            String address = r.require("address", "店铺地址不能为空");
            String contactMobile = r.require("contactMobile", "移动电话不能为空");
            if (!AccountRoutes.MOBILE.matcher(contactMobile).matches()) throw new ApiError(400, "移动电话格式不正确");
            String contacts = r.require("contacts", "联系人不能为空");
            String inviter = r.param("inviterShopMobile");
            if (inviter != null && !inviter.isEmpty() && !AccountRoutes.MOBILE.matcher(inviter).matches()) {
                throw new ApiError(400, "推荐人手机号码格式错误");
            }
            if (account.audited) throw new ApiError(400, "店铺已认证");

            Store store = server.store();
            JsonObject shop = account.shop != null ? account.shop : new JsonObject();
            if (!shop.has("id")) shop.addProperty("id", store.nextId());
            String cityName = cityName((String) market[3]);
            shop.addProperty("name", name);
            shop.addProperty("companyName", companyName);
            shop.addProperty("mobile", account.mobile);
            shop.addProperty("contacts", contacts);
            shop.addProperty("contactMobile", contactMobile);
            shop.addProperty("contactPhone", r.param("contactPhone"));
            shop.addProperty("address", address);
            shop.addProperty("cityName", cityName);
            shop.addProperty("marketName", (String) market[1]);
            shop.addProperty("fullAddress", cityName + (String) market[1] + address);
            shop.addProperty("industryCategoryId", industryId);
            shop.addProperty("inviterShopMobile", inviter);
            account.shop = shop;
            account.selectedIndustryId = industryId;
            account.selectedIndustryName = (String) industry[1];
            addAuditStep(account, SUBMITTED, null, null);
            return shop;
        });

        // GET shop/audit_status → [AuditStatusEntity {status, optime, auditor?}], oldest first
        // (test hook StandInServer.auditShop adds the later steps).
        server.route("GET", "shop/audit_status", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject step : server.account(r).shopOwner().auditSteps) list.add(step);
            return list;
        });
    }

    /**
     * Adds an audit step to the owner's shop. PASSED audits it; until then the owner may submit
     * again (POST shop), which starts the steps afresh. An auditor comes with a visit (5).
     */
    static void addAuditStep(Store.Account owner, int status, String auditorName, String auditorMobile) {
        if (owner.shop == null) throw new IllegalStateException(owner.mobile + " has no shop to audit");
        JsonObject step = new JsonObject();
        step.addProperty("status", status);
        step.addProperty("optime", System.currentTimeMillis());
        if (auditorName != null || auditorMobile != null) {
            JsonObject auditor = new JsonObject();
            auditor.addProperty("name", auditorName);
            auditor.addProperty("mobile", auditorMobile);
            step.add("auditor", auditor);
        }
        if (status == SUBMITTED) owner.auditSteps.clear();
        owner.auditSteps.add(step);
        owner.audited = status == PASSED;
    }

    private static Object[] industry(int id) {
        for (Object[] i : INDUSTRIES) if (i[0].equals(id)) return i;
        throw new ApiError(400, "行业不存在");
    }

    private static Object[] market(int id) {
        for (Object[] m : MARKETS) if (m[0].equals(id)) return m;
        throw new ApiError(400, "店铺地址-专业市场不能为空");
    }

    private static boolean hasMarkets(int industryId, String cityCode) {
        for (Object[] m : MARKETS) if (m[2].equals(industryId) && m[3].equals(cityCode)) return true;
        return false;
    }

    private static String cityName(String code) {
        for (Object[] c : CITIES) if (c[0].equals(code)) return (String) c[1];
        return "";
    }
}
