/*
 * The stand-in backend's money state of one account (see MoneyRoutes): wallet, real-name
 * identity, transaction password, bank cards, transaction records and coupons; and the orders the
 * cashier can pay (Payable), which any area may add to Store.payables.
 */
package com.torravex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

final class Money {

    double availableAssets;
    double lockedAssets;
    double logisticsCardAssets;

    /** Real-name identity, set by the first bank card; shop/transInfo reads it. */
    String holderName = "";
    String holderIdCard = "";

    /** The 6-digit transaction password, null until set. */
    String password;
    /** The SMS code verifytrade accepted, and whether checkUser matched the identity since. */
    String tradeCode;
    boolean identityChecked;

    final List<Card> cards = new ArrayList<Card>();
    final List<Record> records = new ArrayList<Record>();
    final List<Coupon> coupons = new ArrayList<Coupon>();

    static double round2(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** WalletEntity JSON. */
    JsonObject walletJson(Store.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("lockedAssets", lockedAssets);
        o.addProperty("availableAssets", availableAssets);
        o.addProperty("isSetTranPwd", password != null);
        o.addProperty("logisticsCardAssets", logisticsCardAssets);
        o.addProperty("shopId", a.shopId());
        o.addProperty("appLoginId", a.mobile);
        o.addProperty("adContent", MoneyRoutes.CARD_AD);
        return o;
    }

    /** A bound settlement card; the number is kept in full, shown masked. */
    static final class Card {
        int id;
        String name, idCard, account, mobile, bank, bankCode, payBankNo, branchName, cityCode;

        String maskedAccount() {
            return "**** **** **** " + account.substring(Math.max(0, account.length() - 4));
        }

        /** BankCardEntity JSON. */
        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("payBankNo", payBankNo);
            o.addProperty("bank", bank);
            o.addProperty("bankCode", bankCode);
            o.addProperty("branchName", branchName);
            o.addProperty("account", maskedAccount());
            return o;
        }
    }

    /**
     * A transaction record. Types: 1 deposit, 2 bookkeeping (order payments), 3 withdrawal,
     * 5 face-to-face collection (targetId = the order). direction 1 income, 2 expense.
     */
    static final class Record {
        int id, type, direction, targetId;
        double amount, fee;
        String name, statName, orderNo, memberOrderNo, bankCard, description;
        long createDate;
        /** Status steps: name and date (0 while not reached). */
        final List<String> stepNames = new ArrayList<String>();
        final List<Long> stepDates = new ArrayList<Long>();

        Record step(String name, long date) {
            stepNames.add(name);
            stepDates.add(date);
            return this;
        }

        /** RecordEntity JSON. */
        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("type", type);
            o.addProperty("targetId", targetId);
            o.addProperty("direction", direction);
            o.addProperty("amount", amount);
            o.addProperty("name", name);
            o.addProperty("statName", statName);
            o.addProperty("createDate", createDate);
            return o;
        }

        /** RecordDetailEntity JSON; total is what moved in or out of the wallet. */
        JsonObject detailJson() {
            JsonObject o = json();
            o.addProperty("memberOrderId", type == 5 ? targetId : 0);
            o.addProperty("memberOrderNo", memberOrderNo);
            o.addProperty("bankCard", bankCard);
            o.addProperty("orderNo", orderNo);
            o.addProperty("description", description);
            o.addProperty("fee", fee);
            o.addProperty("total", round2(direction == 1 ? amount - fee : amount + fee));
            JsonArray steps = new JsonArray();
            for (int i = 0; i < stepNames.size(); i++) {
                JsonObject s = new JsonObject();
                s.addProperty("isShow", stepDates.get(i) > 0);
                s.addProperty("name", stepNames.get(i));
                s.addProperty("createDate", stepDates.get(i));
                steps.add(s);
            }
            o.add("statFlowVos", steps);
            return o;
        }
    }

    /** A coupon of the account; giving holds the share token while a gift is pending. */
    static final class Coupon {
        int id;
        String code, name, introduction, termOfUse, giving;
        double priceValue, startPrice;
        long beginDate, endDate, usedDate;
        boolean used, exchangeable;

        boolean expired(long now) {
            return endDate < now;
        }

        /** CouponEntity JSON. */
        JsonObject json(long now) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("code", code);
            o.addProperty("name", name);
            o.addProperty("priceValue", priceValue);
            o.addProperty("startPrice", startPrice);
            o.addProperty("beginDate", beginDate);
            o.addProperty("endDate", endDate);
            o.addProperty("usedDate", usedDate);
            o.addProperty("isUsed", used);
            o.addProperty("isExpire", expired(now));
            o.addProperty("isActivate", true);
            o.addProperty("introduction", introduction);
            o.addProperty("termOfUse", termOfUse);
            return o;
        }
    }

    /**
     * An order the cashier can pay: the face-to-face collection, a prepaid card, or another
     * area's order (register it in Store.payables under key(paymentType, orderId)). It is paid
     * only by the logistics card (when its balance covers it) or by a test's StandInServer.markPaid;
     * onPaid then does the order's own work.
     */
    static final class Payable {
        final Store.Account owner;
        final String paymentType;
        final int orderId;
        final double amount;
        final String name;
        final String orderNo;
        final long createdAt = System.currentTimeMillis();
        /** What the last payment/pay asked for. */
        String method;
        boolean useCard;
        boolean paid;
        long paidAt;
        String description;
        Runnable onPaid;

        Payable(Store.Account owner, String paymentType, int orderId, double amount, String name) {
            this.owner = owner;
            this.paymentType = paymentType;
            this.orderId = orderId;
            this.amount = amount;
            this.name = name;
            this.orderNo = paymentType + orderId;
        }

        static String key(String paymentType, int orderId) {
            return paymentType + ":" + orderId;
        }

        String paymentNumber() {
            return "P" + createdAt + orderId;
        }

        String methodName() {
            if ("SHANGLIAN_EPAY".equals(method)) return "银联支付";
            if ("GHB_LOGISTICS_CARD".equals(method)) return "物流卡支付";
            return "微信支付";
        }
    }
}
