/*
 * Stand-in backend, money area (see StandInServer; state in Money and Store.payables): wallet,
 * real-name identity and transaction password, bank cards and withdrawal, the bank/region
 * catalogue, transaction records, the cashier (pay methods, pay), face-to-face collection,
 * prepaid logistics cards, coupons and the message lists. Callers: api/AccountRepository.kt,
 * AccountApi.checkSellerIdentity, F2fOrderApi.kt, MessageRepository.kt.
 *
 * Payment is billing: payment/pay answers unpaid (payData or a QR code to pay with) and the
 * order stays unpaid until a test's StandInServer.markPaid; only the logistics card, whose
 * balance comes from a paid prepaid card order, pays at once.
 */
package com.torravex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torravex.standin.StandInServer.ApiError;
import com.torravex.standin.StandInServer.Reply;
import com.torravex.standin.StandInServer.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

final class MoneyRoutes {

    static final String CARD_AD = "购买物流卡，运费最高省8%";
    /** Withdrawal: at least 10 yuan; fee 0.1% of the amount, at least 1 and at most 25 yuan, on top. */
    static final double MIN_ENCASH = 10;
    static final double FEE_RATE = 0.001;
    static final double MIN_FEE = 1;
    static final double MAX_FEE = 25;

    /** Bank catalogue: name, code. */
    private static final String[][] BANKS = {
            {"中国工商银行", "102"}, {"中国农业银行", "103"}, {"中国银行", "104"}, {"中国建设银行", "105"}, {"招商银行", "308"}};
    /** Provinces: name, code, then its cities as name, code pairs. */
    private static final String[][] REGIONS = {
            {"北京市", "110000", "北京市", "1000"},
            {"上海市", "310000", "上海市", "2900"},
            {"广东省", "440000", "广州市", "5810", "深圳市", "5840", "东莞市", "6020"},
            {"浙江省", "330000", "杭州市", "3310", "宁波市", "3320"}};
    private static final String[] HOT_CITIES = {"1000", "2900", "5810", "5840", "3310"};
    private static final String[] BRANCH_SUFFIXES = {"营业部", "城东支行", "城西支行"};
    /** Prepaid logistics cards: id, name, price, credit, description. */
    private static final Object[][] PREPAID_CARDS = {
            {1, "物流卡100元", 95.0, 100.0, "运费抵扣，长期有效"},
            {2, "物流卡500元", 470.0, 500.0, "运费抵扣，长期有效"},
            {3, "物流卡1000元", 920.0, 1000.0, "运费抵扣，长期有效"}};

    private MoneyRoutes() {
    }

    static void register(final StandInServer server) {
        registerWallet(server);
        registerCatalogue(server);
        registerPayment(server);
        registerCoupons(server);
        registerMessages(server);
    }

    private static Money money(StandInServer server, Request r) {
        return server.store().money(server.account(r));
    }

    // ------------------------------------------------------------------ wallet, cards, password

    private static void registerWallet(final StandInServer server) {
        server.route("GET", "wallet", r -> money(server, r).walletJson(server.account(r)));

        server.route("GET", "shop/transInfo", r -> {
            Money m = money(server, r);
            JsonObject o = new JsonObject();
            o.addProperty("transName", m.holderName);
            o.addProperty("transIdCard", m.holderIdCard);
            return o;
        });

        server.route("GET", "bankcard", r -> {
            JsonArray a = new JsonArray();
            for (Money.Card c : money(server, r).cards) a.add(c.json());
            return a;
        });

        // POST bankcard: name, idCard, account and mobile come RSA-encrypted. The first card sets
        // the real-name identity; later cards must match it.
        server.route("POST", "bankcard", r -> {
            Money m = money(server, r);
            Money.Card c = new Money.Card();
            c.name = Rsa.decrypt(r.param("name"), "持卡人姓名");
            c.idCard = Rsa.decrypt(r.param("idCard"), "身份证号码");
            c.account = Rsa.decrypt(r.param("account"), "银行卡号");
            c.mobile = r.param("mobile") == null ? null : Rsa.decrypt(r.param("mobile"), "手机号码");
            if (!c.account.matches("\\d{12,19}")) throw new ApiError(400, "银行卡号输入有误");
            c.bank = r.require("bank", "请选择开户行");
            c.bankCode = r.param("bankCode");
            c.payBankNo = r.param("payBankNo");
            c.branchName = r.param("branchName");
            c.cityCode = r.param("cityCode");
            if (m.holderName.isEmpty()) {
                m.holderName = c.name;
                m.holderIdCard = c.idCard;
            } else if (!m.holderName.equals(c.name) || !m.holderIdCard.equalsIgnoreCase(c.idCard)) {
                throw new ApiError(400, "持卡人信息与实名信息不一致");
            }
            c.id = server.store().nextId();
            m.cards.add(c);
            return c.json();
        });

        server.route("PUT", "bankcard/{id}/delete", r -> {
            Money m = money(server, r);
            Money.Card card = card(m, r.intPathVar("id"));
            m.cards.remove(card);
            JsonObject o = new JsonObject();
            o.addProperty("isDeleted", true);
            return o;
        });

        server.route("POST", "bankcard/{id}/encashinfo", r -> {
            Money m = money(server, r);
            card(m, r.intPathVar("id"));
            double amount = Money.round2(r.doubleParam("amount", 0));
            double fee = checkEncash(m, amount);
            JsonObject o = new JsonObject();
            o.addProperty("description", "单笔最低" + (int) MIN_ENCASH + "元，手续费0.1%，最低1元，最高25元");
            o.addProperty("minAmount", MIN_ENCASH);
            o.addProperty("maxEncashAmount", Money.round2(Math.max(0, m.availableAssets - fee)));
            o.addProperty("curEncashAmount", amount);
            o.addProperty("curEncashFee", fee);
            o.addProperty("encashRate", FEE_RATE);
            o.addProperty("maxEncashFee", MAX_FEE);
            return o;
        });

        // POST bankcard/{id}/encash {amount, pinBlock (RSA password)} → EncashResultEntity; the
        // amount and fee leave the wallet and a withdrawal record (type 3) is kept.
        server.route("POST", "bankcard/{id}/encash", r -> {
            Money m = money(server, r);
            Money.Card card = card(m, r.intPathVar("id"));
            if (m.password == null) throw new ApiError(400, "请先设置交易密码");
            if (!m.password.equals(Rsa.decrypt(r.param("pinBlock"), "交易密码"))) throw new ApiError(400, "交易密码错误");
            double amount = Money.round2(r.doubleParam("amount", 0));
            double fee = checkEncash(m, amount);
            m.availableAssets = Money.round2(m.availableAssets - amount - fee);
            long now = System.currentTimeMillis();
            Money.Record rec = addRecord(server.store(), m, 3, 2, amount, "提现", "处理中", now);
            rec.fee = fee;
            rec.bankCard = card.bank + " " + card.maskedAccount();
            rec.step("提交申请", now).step("银行处理", now).step("到账", 0);
            JsonObject o = new JsonObject();
            o.addProperty("encashNo", rec.orderNo);
            o.addProperty("encashAmount", amount);
            o.addProperty("encashBankName", card.bank);
            o.addProperty("encashTime", now);
            o.addProperty("encashFee", fee);
            return o;
        });

        // POST verificationCode/verifytrade {mobile, code} → {result}: the SMS code last issued to
        // the mobile; a match is kept for setting the password, which uses it up.
        server.route("POST", "verificationCode/verifytrade", r -> {
            Store.Account account = server.account(r);
            Money m = server.store().money(account);
            String code = r.param("code");
            String issued = server.store().smsCodes.get(account.mobile);
            boolean ok = account.mobile.equals(r.param("mobile")) && issued != null && issued.equals(code);
            if (ok) {
                m.tradeCode = code;
                m.identityChecked = false;
            }
            JsonObject o = new JsonObject();
            o.addProperty("result", ok);
            return o;
        });

        // POST seller/checkUser {name, idCard} (RSA) → {status}: matches the real-name identity.
        server.route("POST", "seller/checkUser", r -> {
            Money m = money(server, r);
            String name = Rsa.decrypt(r.param("name"), "姓名");
            String idCard = Rsa.decrypt(r.param("idCard"), "身份证号码");
            boolean ok = !m.holderName.isEmpty() && m.holderName.equals(name) && m.holderIdCard.equalsIgnoreCase(idCard);
            m.identityChecked = ok && m.tradeCode != null;
            JsonObject o = new JsonObject();
            o.addProperty("status", ok);
            return o;
        });

        // PUT seller/transaction_password {code, password (RSA)}: needs the verified code and the
        // identity check since; the password is 6 digits.
        server.route("PUT", "seller/transaction_password", r -> {
            Money m = money(server, r);
            if (m.tradeCode == null || !m.tradeCode.equals(r.param("code")) || !m.identityChecked) {
                throw new ApiError(400, "验证已失效，请重新验证");
            }
            String password = Rsa.decrypt(r.param("password"), "交易密码");
            if (!password.matches("\\d{6}")) throw new ApiError(400, "交易密码须为6位数字");
            m.password = password;
            server.store().smsCodes.remove(server.account(r).mobile);
            m.tradeCode = null;
            m.identityChecked = false;
            return new JsonObject();
        });

        // GET transactionRecord?type&startTime&endTime (yyyy-MM-dd, both days included)&start&limit.
        server.route("GET", "transactionRecord", r -> {
            Money m = money(server, r);
            int type = r.intParam("type", 0);
            long from = day(r.param("startTime"), 0);
            long to = day(r.param("endTime"), 1);
            List<Money.Record> found = new ArrayList<Money.Record>();
            for (Money.Record rec : m.records) {
                if (type != 0 && rec.type != type) continue;
                if (from > 0 && rec.createDate < from) continue;
                if (to > 0 && rec.createDate >= to) continue;
                found.add(rec);
            }
            Collections.sort(found, (a, b) -> a.createDate != b.createDate
                    ? Long.compare(b.createDate, a.createDate) : b.id - a.id);
            JsonArray a = new JsonArray();
            int start = r.intParam("start", 0);
            int limit = r.intParam("limit", 10);
            for (int i = start; i < found.size() && i < start + limit; i++) a.add(found.get(i).json());
            return a;
        });

        server.route("GET", "transactionRecord/{id}", r -> {
            int id = r.intPathVar("id");
            for (Money.Record rec : money(server, r).records) if (rec.id == id) return rec.detailJson();
            throw new ApiError(404, "记录不存在");
        });
    }

    private static Money.Card card(Money m, int id) {
        for (Money.Card c : m.cards) if (c.id == id) return c;
        throw new ApiError(404, "银行卡不存在");
    }

    /** The fee of a withdrawal of amount; too small or more than the wallet holds answers 400. */
    static double checkEncash(Money m, double amount) {
        if (amount < MIN_ENCASH) throw new ApiError(400, "单笔提现金额不能低于" + (int) MIN_ENCASH + "元");
        double fee = Money.round2(Math.min(MAX_FEE, Math.max(MIN_FEE, amount * FEE_RATE)));
        if (amount + fee > m.availableAssets + 0.001) throw new ApiError(400, "可提现余额不足");
        return fee;
    }

    /** Midnight starting the given yyyy-MM-dd day plus days; 0 when none is given. */
    private static long day(String text, int days) {
        if (text == null || text.isEmpty()) return 0;
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(text));
            c.add(Calendar.DAY_OF_MONTH, days);
            return c.getTimeInMillis();
        } catch (ParseException e) {
            throw new ApiError(400, "日期格式错误");
        }
    }

    static Money.Record addRecord(Store store, Money m, int type, int direction, double amount, String name,
                                  String statName, long when) {
        Money.Record rec = new Money.Record();
        rec.id = store.nextId();
        rec.type = type;
        rec.direction = direction;
        rec.amount = amount;
        rec.name = name;
        rec.statName = statName;
        rec.createDate = when;
        rec.orderNo = "R" + when + rec.id;
        m.records.add(rec);
        return rec;
    }

    // ------------------------------------------------------------------ banks and regions

    private static void registerCatalogue(final StandInServer server) {
        server.route("GET", "shanglian/banks", r -> {
            JsonArray a = new JsonArray();
            for (String[] b : BANKS) {
                JsonObject o = new JsonObject();
                o.addProperty("bankName", b[0]);
                o.addProperty("bankCode", b[1]);
                a.add(o);
            }
            return a;
        });

        server.route("GET", "shanglian/provinces", r -> {
            JsonArray a = new JsonArray();
            for (String[] p : REGIONS) {
                JsonObject o = new JsonObject();
                o.addProperty("provinceName", p[0]);
                o.addProperty("provinceCode", p[1]);
                a.add(o);
            }
            return a;
        });

        server.route("GET", "shanglian/cities", r -> {
            String provinceCode = r.require("provinceCode", "请选择省份");
            JsonArray a = new JsonArray();
            for (String[] p : REGIONS) {
                if (!p[1].equals(provinceCode)) continue;
                for (int i = 2; i < p.length; i += 2) a.add(city(p, i));
            }
            return a;
        });

        server.route("GET", "shanglian/hotcities", r -> {
            JsonArray a = new JsonArray();
            for (String code : HOT_CITIES) a.add(city(code));
            return a;
        });

        // GET shanglian/branches/{bankId}?bankCode&cityCode → the bank's branches in the city.
        server.route("GET", "shanglian/branches/{bankId}", r -> {
            String bankCode = r.param("bankCode") != null ? r.param("bankCode") : r.pathVar("bankId");
            String bankName = null;
            for (String[] b : BANKS) if (b[1].equals(bankCode)) bankName = b[0];
            if (bankName == null) throw new ApiError(404, "银行不存在");
            JsonObject city = city(r.require("cityCode", "请选择城市"));
            JsonArray a = new JsonArray();
            for (int i = 0; i < BRANCH_SUFFIXES.length; i++) {
                JsonObject o = new JsonObject();
                o.addProperty("branchName", bankName + city.get("cityName").getAsString() + BRANCH_SUFFIXES[i]);
                o.addProperty("payBankNo", bankCode + city.get("cityCode").getAsString() + String.format("%05d", i + 1));
                a.add(o);
            }
            return a;
        });
    }

    private static JsonObject city(String[] province, int i) {
        JsonObject o = new JsonObject();
        o.addProperty("cityName", province[i]);
        o.addProperty("cityCode", province[i + 1]);
        o.addProperty("provinceName", province[0]);
        o.addProperty("provinceCode", province[1]);
        return o;
    }

    private static JsonObject city(String code) {
        for (String[] p : REGIONS) {
            for (int i = 2; i < p.length; i += 2) if (p[i + 1].equals(code)) return city(p, i);
        }
        throw new ApiError(404, "城市不存在");
    }

    // ------------------------------------------------------------------ cashier, F2F, prepaid cards

    private static void registerPayment(final StandInServer server) {
        // POST payment/getPayMethod {paymentType, orderId} → PayMethodResultEntity.
        server.route("POST", "payment/getPayMethod", r -> {
            Store.Account account = server.account(r);
            Money.Payable p = payable(server.store(), account, r.param("paymentType"), r.intParam("orderId", 0));
            JsonObject o = new JsonObject();
            o.addProperty("amount", p.amount);
            o.addProperty("needPay", !p.paid);
            o.addProperty("paymentType", p.paymentType);
            JsonArray methods = new JsonArray();
            if ("F2F".equals(p.paymentType)) {
                methods.add(method("WX_NATIVE", "微信收款"));
                methods.add(method("SHANGLIAN_EPAY", "银联收款"));
            } else {
                methods.add(method("WX_APP", "微信支付"));
            }
            o.add("payMethods", methods);
            o.addProperty("logisticsCardBalance", server.store().money(account).logisticsCardAssets);
            o.addProperty("canUseLogisticsCard", cardUsable(p.paymentType));
            o.addProperty("adContent", CARD_AD);
            return o;
        });

        // POST payment/pay {orderId, method, paymentType, productName, productDesc,
        // isUseLogisticsCard?} → PayMethodDataEntity. The logistics card pays at once when it
        // covers the amount; every other method answers unpaid with what to pay with.
        server.route("POST", "payment/pay", r -> {
            Store store = server.store();
            Store.Account account = server.account(r);
            Money.Payable p = payable(store, account, r.param("paymentType"), r.intParam("orderId", 0));
            if (p.paid) throw new ApiError(400, "订单已支付");
            String method = r.require("method", "请选择支付方式");
            Money m = store.money(account);
            p.method = method;
            if (p.description == null) p.description = r.param("productDesc");
            JsonObject o = new JsonObject();
            o.addProperty("method", method);
            o.addProperty("orderNo", p.orderNo);
            o.addProperty("paymentType", p.paymentType);
            if ("GHB_LOGISTICS_CARD".equals(method)) {
                if (!cardUsable(p.paymentType)) throw new ApiError(400, "该订单不能使用物流卡");
                if (m.logisticsCardAssets + 0.001 < p.amount) throw new ApiError(400, "物流卡余额不足");
                p.useCard = true;
                markPaid(store, p);
                o.addProperty("isPaySucc", true);
                o.addProperty("amount", 0);
                return o;
            }
            p.useCard = r.boolParam("isUseLogisticsCard", false) && cardUsable(p.paymentType);
            double due = p.useCard ? Money.round2(p.amount - Math.min(m.logisticsCardAssets, p.amount)) : p.amount;
            o.addProperty("isPaySucc", false);
            o.addProperty("amount", due);
            if ("WX_APP".equals(method)) {
                JsonObject pay = new JsonObject();
                pay.addProperty("appid", "wx0000000000000000");
                pay.addProperty("partnerid", "1900000109");
                pay.addProperty("prepayid", "wx" + p.orderNo);
                pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The appid and partnerid are fixed and the sign is only the hex hashCode of the
                // order number and amount, so this payData cannot open a real WeChat Pay session:
                // WeChat Pay accepts only a sign computed over the payment parameters with the
                // merchant's key.
                pay.addProperty("sign", Integer.toHexString((p.orderNo + due).hashCode()));
                o.addProperty("payData", pay.toString());
            } else if ("WX_NATIVE".equals(method)) {
                o.addProperty("payQrCode", "weixin://wxpay/bizpayurl?pr=" + p.orderNo);
            } else if ("SHANGLIAN_EPAY".equals(method)) {
                o.addProperty("payQrCode", StandInServer.BASE_URL + "epay/" + p.orderNo);
            } else if (!"CASH".equals(method)) {
                throw new ApiError(400, "不支持的支付方式");
            }
            return o;
        });

        // POST order/f2f {total, deliveryOrdern {description, listOfDeliveryOrdernImage}} → {"id"}.
        server.route("POST", "order/f2f", r -> {
            Store store = server.store();
            Store.Account account = server.account(r);
            double total = Money.round2(r.doubleParam("total", 0));
            if (total <= 0) throw new ApiError(400, "请输入收款金额");
            int id = store.nextId();
            final Money.Payable p = new Money.Payable(account, "F2F", id, total, "当面付收款");
            JsonObject delivery = r.body().has("deliveryOrdern") ? r.body().getAsJsonObject("deliveryOrdern") : new JsonObject();
            final JsonElement images = delivery.has("listOfDeliveryOrdernImage") ? delivery.get("listOfDeliveryOrdernImage") : new JsonArray();
            p.description = delivery.has("description") ? delivery.get("description").getAsString() : "";
            final String note = p.description;
            p.onPaid = () -> {
                Money m = store.money(account);
                m.availableAssets = Money.round2(m.availableAssets + p.amount);
                Money.Record rec = addRecord(store, m, 5, 1, p.amount, "当面付收款", "已到账", p.paidAt);
                rec.targetId = p.orderId;
                rec.memberOrderNo = p.orderNo;
                rec.description = note;
            };
            store.payables.put(Money.Payable.key("F2F", id), p);
            store.f2fImages.put(id, images);
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(id));
            return o;
        });

        server.route("GET", "order/f2f/p/polling", r -> {
            Money.Payable p = payable(server.store(), server.account(r), "F2F", r.intParam("oid", 0));
            JsonObject o = new JsonObject();
            o.addProperty("amount", p.amount);
            o.addProperty("paymentDate", p.paid ? p.paidAt : 0);
            if (p.paid) {
                o.addProperty("paymentNumber", p.paymentNumber());
                o.addProperty("payMethodName", p.methodName());
            }
            return o;
        });

        server.route("GET", "order/f2f/{id}", r -> {
            int id = r.intPathVar("id");
            Money.Payable p = payable(server.store(), server.account(r), "F2F", id);
            JsonObject delivery = new JsonObject();
            delivery.addProperty("description", p.description);
            delivery.add("listOfDeliveryOrdernImage", server.store().f2fImages.get(id));
            JsonObject payment = new JsonObject();
            payment.addProperty("amount", p.amount);
            payment.addProperty("payMethodName", p.paid ? p.methodName() : "未支付");
            payment.addProperty("paymentNumber", p.paid ? p.paymentNumber() : "");
            JsonObject o = new JsonObject();
            o.addProperty("orderTime", p.createdAt);
            o.add("deliveryOrdern", delivery);
            o.add("payment", payment);
            return o;
        });

        server.route("GET", "logistics/prepaidCard", r -> {
            server.account(r);
            JsonArray a = new JsonArray();
            for (Object[] c : PREPAID_CARDS) {
                JsonObject o = new JsonObject();
                o.addProperty("id", (Integer) c[0]);
                o.addProperty("name", (String) c[1]);
                o.addProperty("price", (Double) c[2]);
                o.addProperty("amount", (Double) c[3]);
                o.addProperty("description", (String) c[4]);
                a.add(o);
            }
            return a;
        });

        // POST logistics/createPrepaidCardOrder {prepaidCardId} → PrepaidCardOrderEntity; once
        // paid, the card's credit goes to the logistics card balance.
        server.route("POST", "logistics/createPrepaidCardOrder", r -> {
            Store store = server.store();
            Store.Account account = server.account(r);
            int cardId = r.intParam("prepaidCardId", 0);
            Object[] card = null;
            for (Object[] c : PREPAID_CARDS) if ((Integer) c[0] == cardId) card = c;
            if (card == null) throw new ApiError(404, "物流卡不存在");
            final double credit = (Double) card[3];
            final Money.Payable p = new Money.Payable(account, "GHB_LOGISTICS_CARD", store.nextId(), (Double) card[2], (String) card[1]);
            p.onPaid = () -> {
                Money m = store.money(account);
                m.logisticsCardAssets = Money.round2(m.logisticsCardAssets + credit);
                addRecord(store, m, 2, 2, p.amount, "购买" + p.name, "支付成功", p.paidAt).memberOrderNo = p.orderNo;
            };
            store.payables.put(Money.Payable.key(p.paymentType, p.orderId), p);
            JsonObject o = new JsonObject();
            o.addProperty("id", p.orderId);
            o.addProperty("orderNo", p.orderNo);
            o.addProperty("amount", p.amount);
            return o;
        });
    }

    private static JsonObject method(String method, String label) {
        JsonObject o = new JsonObject();
        o.addProperty("method", method);
        o.addProperty("label", label);
        return o;
    }

    /** The logistics card pays for logistics only (city delivery, express, their insurance). */
    private static boolean cardUsable(String paymentType) {
        return "ZPT".equals(paymentType) || "EXPRESS".equals(paymentType) || "ZPT_INSURANCE".equals(paymentType);
    }

    private static Money.Payable payable(Store store, Store.Account account, String paymentType, int orderId) {
        Money.Payable p = store.payables.get(Money.Payable.key(paymentType, orderId));
        if (p == null || p.owner != account) throw new ApiError(404, "订单不存在");
        return p;
    }

    /**
     * Marks p paid: the logistics card pays its part when the payer chose it, then the order does
     * its own work (onPaid), or else an expense record is kept.
     */
    static void markPaid(Store store, Money.Payable p) {
        Money m = store.money(p.owner);
        p.paid = true;
        p.paidAt = System.currentTimeMillis();
        if (p.method == null) p.method = "WX_APP";
        if (p.useCard) m.logisticsCardAssets = Money.round2(m.logisticsCardAssets - Math.min(m.logisticsCardAssets, p.amount));
        if (p.onPaid != null) {
            p.onPaid.run();
        } else {
            Money.Record rec = addRecord(store, m, 2, 2, p.amount, p.name, "支付成功", p.paidAt);
            rec.memberOrderNo = p.orderNo;
            rec.description = p.description;
        }
    }

    // ------------------------------------------------------------------ coupons

    private static void registerCoupons(final StandInServer server) {
        // GET coupon/listCouponByType?type= 1 unused, 2 expired, 3 used.
        server.route("GET", "coupon/listCouponByType", r -> {
            int type = r.intParam("type", 1);
            long now = System.currentTimeMillis();
            JsonArray a = new JsonArray();
            for (Money.Coupon c : money(server, r).coupons) {
                boolean match = type == 3 ? c.used
                        : type == 2 ? !c.used && c.expired(now)
                        : !c.used && !c.expired(now) && c.giving == null;
                if (match) a.add(c.json(now));
            }
            return a;
        });

        server.route("GET", "coupon/exchange/list", r -> {
            long now = System.currentTimeMillis();
            JsonArray a = new JsonArray();
            for (Money.Coupon c : money(server, r).coupons) if (giftable(c, now)) a.add(c.json(now));
            return a;
        });

        // PUT coupon/exchange {"codes": [...]} → {url}: the coupons wait on the share link.
        server.route("PUT", "coupon/exchange", r -> {
            Money m = money(server, r);
            JsonArray codes = r.body().has("codes") ? r.body().getAsJsonArray("codes") : new JsonArray();
            if (codes.size() == 0) throw new ApiError(400, "请选择优惠券");
            long now = System.currentTimeMillis();
            List<Money.Coupon> chosen = new ArrayList<Money.Coupon>();
            for (JsonElement code : codes) {
                Money.Coupon c = coupon(m, code.getAsString());
                if (c == null || !giftable(c, now)) throw new ApiError(400, "优惠券不可转赠");
                chosen.add(c);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            for (Money.Coupon c : chosen) c.giving = token;
            JsonObject o = new JsonObject();
            o.addProperty("url", StandInServer.BASE_URL + "coupon/receive/" + token);
            return o;
        });

        // DELETE coupon/exchange/{codes}: the pending gift is undone, the coupons come back.
        server.route("DELETE", "coupon/exchange/{codes}", r -> {
            Money m = money(server, r);
            for (String code : r.pathVar("codes").split(",")) {
                Money.Coupon c = coupon(m, code.trim());
                if (c != null) c.giving = null;
            }
            return new JsonObject();
        });
    }

    private static boolean giftable(Money.Coupon c, long now) {
        return c.exchangeable && !c.used && !c.expired(now) && c.giving == null;
    }

    static Money.Coupon coupon(Money m, String code) {
        for (Money.Coupon c : m.coupons) if (c.code.equals(code)) return c;
        return null;
    }

    // ------------------------------------------------------------------ messages

    private static void registerMessages(final StandInServer server) {
        // GET message/listByType?start&limit&type → [MsgEntity], newest first.
        server.route("GET", "message/listByType", r -> {
            server.account(r);
            int type = r.intParam("type", Store.Message.NOTICE);
            List<Store.Message> found = new ArrayList<Store.Message>();
            for (Store.Message msg : server.store().messages) if (msg.type == type) found.add(msg);
            Collections.reverse(found);
            JsonArray a = new JsonArray();
            int start = r.intParam("start", 0);
            int limit = r.intParam("limit", 10);
            for (int i = start; i < found.size() && i < start + limit; i++) a.add(found.get(i).json());
            return a;
        });

        server.route("PUT", "message/{id}/read", r -> {
            server.account(r);
            message(server.store(), r.intPathVar("id")).read = true;
            return new JsonObject();
        });

        // GET message/{id} → the message as a page (the app opens it in its web view).
        server.route("GET", "message/{id}", r -> {
            Store.Message msg = message(server.store(), r.intPathVar("id"));
            msg.read = true;
            return Reply.html("<html><body><h3>" + msg.title + "</h3><p>" + msg.shortDesc + "</p></body></html>");
        });
    }

    private static Store.Message message(Store store, int id) {
        for (Store.Message msg : store.messages) if (msg.id == id) return msg;
        throw new ApiError(404, "消息不存在");
    }
}
