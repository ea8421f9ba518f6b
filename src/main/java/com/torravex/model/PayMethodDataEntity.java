/*
 * Mutable holder for one payment method's data: a success flag defaulting to false, a double
 * amount defaulting to 0, QR code and payload strings, an untyped extension object, a method name,
 * an order number and a payment type string, all set and read through plain accessors. The nested
 * PaymentType keeps fixed code strings and exposes them only through getters on the single
 * instance that its static initializer creates.
 */
package com.torravex.model;

public final class PayMethodDataEntity
{

    private boolean isPaySucc = false;
    private double amount = 0;
    private String payQrCode;
    private String payData;
    /**
     * Stored as a plain Object with no type check, so readers must cast it to whatever type the
     * writer put in; it is null until set.
     */
    private Object typeExtend;
    private String method;
    private String orderNo;
    private String paymentType;

    public final boolean isPaySucc()
    {
        return isPaySucc;
    }

    public final void setPaySucc(final boolean paySucc)
    {
        this.isPaySucc = paySucc;
    }

    public final double getAmount()
    {
        return amount;
    }

    public final void setAmount(final double amount)
    {
        this.amount = amount;
    }

    public final String getPayQrCode()
    {
        return payQrCode;
    }

    public final void setPayQrCode(final String payQrCode)
    {
        this.payQrCode = payQrCode;
    }

    public final String getPayData()
    {
        return payData;
    }

    public final void setPayData(final String payData)
    {
        this.payData = payData;
    }

    public final Object getTypeExtend()
    {
        return typeExtend;
    }

    public final void setTypeExtend(final Object typeExtend)
    {
        this.typeExtend = typeExtend;
    }

    public final String getMethod()
    {
        return method;
    }

    public final void setMethod(final String method)
    {
        this.method = method;
    }

    public final String getOrderNo()
    {
        return orderNo;
    }

    public final void setOrderNo(final String orderNo)
    {
        this.orderNo = orderNo;
    }

    public final String getPaymentType()
    {
        return paymentType;
    }

    public final void setPaymentType(final String paymentType)
    {
        this.paymentType = paymentType;
    }

    /**
     * Fixed code strings reached through INSTANCE; for example, PaymentType.INSTANCE.getDEPOSIT()
     * returns "DEPOSIT".
     */
    public static final class PaymentType
    {
        /**
         * The codes are static, have no setters and are not reassigned in this class, so every
         * getter returns the value written here whatever instance it is called on.
         */
        private static String All = "ALL";
        private static String DEPOSIT = "DEPOSIT";
        private static String BALANCE = "BALANCE";
        private static String F2F = "F2F";
        private static String EXPRESS = "EXPRESS";
        private static String ZPT = "ZPT";
        private static String ZPT_INSURANCE = "ZPT_INSURANCE";
        private static String GHB_LOGISTICS_CARD = "GHB_LOGISTICS_CARD";

        public static PaymentType INSTANCE = null;

        static
        {
            // The new object is discarded here because the constructor itself stores it in
            // INSTANCE.
            new PaymentType();
        }

        /**
         * Private, and its only call is in the static block above, so INSTANCE is non-null once
         * the class has been initialized.
         */
        private PaymentType()
        {
            INSTANCE = this;
        }

        /**
         * 全部
         */
        public final String getAll()
        {
            return All;
        }

        /**
         * 押金
         */
        public final String getDEPOSIT()
        {
            return DEPOSIT;
        }

        /**
         * 余额
         */
        public final String getBALANCE()
        {
            return BALANCE;
        }

        /**
         * 当面付
         */
        public final String getF2F()
        {
            return F2F;
        }


        public final String getEXPRESS()
        {
            return EXPRESS;
        }

        public final String getZPT()
        {
            return ZPT;
        }

        public final String getZPT_INSURANCE()
        {
            return ZPT_INSURANCE;
        }

        public final String getGHB_LOGISTICS_CARD()
        {
            return GHB_LOGISTICS_CARD;
        }
    }


}
