/*
 * Collects what binding a bank card needs: the holder's name and identity number, the card account
 * and mobile, payBankNo, the branch name, and the bank, province and city, each held as a name
 * paired with a code. All fields are set one by one through setters, with no checks on format or
 * on which ones are filled.
 */
package com.torravex.model;

/**
 * A bank card being bound to the account.
 */
public final class PersonBankCardEntity {
    private int type;
    private String name;
    private String idCard;
    /**
     * Account and identity numbers are Strings, which keeps leading zeros that a numeric type
     * would drop and avoids any numeric overflow for long card numbers.
     */
    private String account;
    private String mobile;
    /**
     * Each code travels with its display name (bank and bankCode, province and provinceCode, city
     * and cityCode); set both together so the name and the code describe the same thing.
     */
    private String bank;
    private String bankCode;
    private String payBankNo;
    private String branchName;
    private String province;
    private String provinceCode;
    private String city;
    private String cityCode;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getPayBankNo() {
        return payBankNo;
    }

    public void setPayBankNo(String payBankNo) {
        this.payBankNo = payBankNo;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
