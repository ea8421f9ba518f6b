package com.torravex.model;

/**
 * A menu entry of the account status; a locked entry carries the image shown instead.
 */
public class AppMenuEntity {

    private int menuId;
    private boolean locked;
    private String lockedHint;

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getLockedHint() {
        return lockedHint;
    }

    public void setLockedHint(String lockedHint) {
        this.lockedHint = lockedHint;
    }
}
