/*
 * Holds an invitation code string and an isSub flag, exposed as isSub() and setSub(), which stay
 * null and false until set.
 */
package com.torravex.model;

public final class InviteInfoEntity {

    private String invitationCode;

    private boolean isSub;

    public boolean isSub() {
        return isSub;
    }

    public void setSub(boolean sub) {
        isSub = sub;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }
}
