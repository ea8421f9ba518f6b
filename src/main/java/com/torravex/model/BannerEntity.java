/*
 * Carries one banner as a plain bean: an id, an image reference, a numeric target type with a
 * string target value, and a login flag. Each is read and written through its own getter and
 * setter, with no validation.
 */
package com.torravex.model;

/**
 * A banner image and the target a tap opens (targetType 1 is a web page at targetValue).
 */
public class BannerEntity {

    private int id;
    private String image;
    /**
     * Only the value 1 has a meaning given here; any other code is stored as it was set.
     */
    private int targetType;
    private String targetValue;
    /**
     * False until it is set, so a banner whose data leaves it out does not ask for login.
     */
    private boolean needLogin;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public boolean getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }
}
