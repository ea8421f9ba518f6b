package com.torravex.model;

/**
 * A bank sub-branch; payBankNo is its interbank number, which withdrawal needs.
 */
public final class SubBranchEntity {
    private String branchName;
    private String payBankNo;

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getPayBankNo() {
        return payBankNo;
    }

    public void setPayBankNo(String payBankNo) {
        this.payBankNo = payBankNo;
    }
}
