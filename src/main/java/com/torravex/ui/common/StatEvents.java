/*
 * Names of the statistics events the screens report, held as static strings and read through
 * getters on one shared instance. Each getter returns a static field, so all callers get the same
 * value whichever instance they use. The fields are private, so a name reaches callers only
 * through a getter; names without a getter stay inside this class. Callers normally go through
 * StatEvents.instance, because the constructor is private.
 */
package com.torravex.ui.common;

/**
 * 界面触发统计事件.
 */
public final class StatEvents {
    // 获取验证码
    private static String codeEvent = "GetCode";
    // 广告
    private static final String advertisementEvent = "Advertisement";
    // 登录成功
    private static String loginEvent = "Login";
    // 登录失败
    private static String loginFailureEvent = "LoginFaiure";
    // 计算货运价格
    private static String priceCalculateEvent = "PriceCalculate";
    // 银行账单
    private static String bankBillEvent = "BankBill";
    // 分享应用
    private static String shareAppEvent = "ShareApp";
    // 开启推送服务
    private static String pushOpenEvent = "PushOpen";
    // 关闭推送服务
    private static String pushCloseEvent = "PushClose";

    /**
     * Event name for updating the app version, returned by getUpdateVersionEvent.
     */
    private static String updateVersionEvent = "UpdateVersion";

    private static final String orderFilterEvent = "OrderFilter"; // 按状态过滤订单列表
    private static final String orderCancelEvent = "OrderCancel"; // 取消订单
    private static final String orderStoreOutEvent = "OrderStoreOut"; // 出库

    // 商店头像
    private static String shopHeadEvent = "ShopHead";
    // 商店背景
    private static String shopBgEvent = "ShopBg";

    /**
     * Event names for choosing between logistics and express; read through getSelectLogisticsEvent
     * and getSelectExpressEvent.
     */
    private static String selectLogisticsEvent = "SelectLogistics";
    private static String selectExpressEvent = "SelectExpress";

    // 物流-车型
    private static final String selectSmallCarEvent = "SelectSmallCar";//小轿车
    private static final String selectMiddleCarEvent = "SelectMiddleCar";//中型车
    private static final String selectMiddleBigCarEvent = "SelectMiddleBigCar";//中大型车

    // 物流查询价格
    private static final String expressPriceQueryEvent = "ExpressPriceQuery";
    // 物流开始测算价格
    private static final String expressPriceReckonQueryEvent = "ExpressPriceReckonQuery";
    // 下物流订单-选择地址
    private static final String expressCreateSelectAddressEvent = "ExpressCreateSelectAddress";
    //下物流订单-新建地址
    private static final String expressCreateNameAddressEvent = "ExpressCreateNameAddress";
    // 下物流订单-确认下单
    private static final String expressCreateSureOrderEvent = "ExpressCreateSureOrder";
    // 物流-取消订单
    private static final String expressOrderCancelEvent = "ExpressOrderCancel";
    // 物流-去支付
    private static final String expressOrderPayEvent = "ExpressOrderPay";

    /**
     * Created once, when the class is first initialized; the private constructor stops any other
     * code from making more instances.
     */
    public static StatEvents instance = new StatEvents();

    private StatEvents() {
        // Stores the object under construction, which is the same object the initializer above
        // then assigns, so the field ends up holding that single object.
        instance = this;
    }


    /**
     * Instance method over a static field, so it returns "GetCode" for any instance.
     */
    public String getCodeEvent() {
        return codeEvent;
    }

    public String getLoginEvent() {
        return loginEvent;
    }

    public String getLoginFailureEvent() {
        return loginFailureEvent;
    }

    public String getPriceCalculateEvent() {
        return priceCalculateEvent;
    }

    public String getBankBillEvent() {
        return bankBillEvent;
    }

    public String getShareAppEvent() {
        return shareAppEvent;
    }
    /**
     * Compact getters following the same pattern: each returns its static event name unchanged.
     */
    public String getPushOpenEvent() {return pushOpenEvent;}
    public String getPushCloseEvent() {return pushCloseEvent;}
    public String getUpdateVersionEvent() {return updateVersionEvent;}

    public String getShopHeadEvent() {
        return shopHeadEvent;
    }
    public String getShopBgEvent() {
        return shopBgEvent;
    }

    public String getSelectLogisticsEvent() {
        return selectLogisticsEvent;
    }
    public String getSelectExpressEvent() {
        return selectExpressEvent;
    }

}
