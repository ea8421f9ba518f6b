package com.torravex.model;

/**
 * Answer to an SMS code request; code is set only when the server returns it directly.
 */
public final class SmsCodeEntity {
    private boolean showInvite;
    private String code;

    public boolean getShowInvite() {
        return showInvite;
    }

    public void setShowInvite(boolean showInvite) {
        this.showInvite = showInvite;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
