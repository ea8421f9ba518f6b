/*
 * Pairs one InviteRoleEntity with a list of InviteEntity values. Both are stored and returned by
 * reference, so the list read back is the very list set, and both are null until set.
 */
package com.torravex.model;

import java.util.List;

public final class InviteAndRoleEntity {

    private InviteRoleEntity srole;

    private List<InviteEntity> sellers;

    public InviteRoleEntity getSrole() {
        return srole;
    }

    public void setSrole(InviteRoleEntity srole) {
        this.srole = srole;
    }

    public List<InviteEntity> getSellers() {
        return sellers;
    }

    public void setSellers(List<InviteEntity> sellers) {
        this.sellers = sellers;
    }
}
