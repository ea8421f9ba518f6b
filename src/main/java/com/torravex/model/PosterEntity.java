package com.torravex.model;

/**
 * A poster shown in a dialog. type 1 opens the tickets, type 2 is a text announcement
 * (targetId), any other type opens targetUrl; type 3 is a local image-only poster.
 */
public final class PosterEntity {
    private int type;
    private String title;
    private String description;
    private String image;
    private String targetUrl;
    private int targetId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }
}
