/*
 * Holds four path strings for one image: source, thumbnail, medium and large. Each path has its
 * own setter, so nothing keeps them in step, and changing one leaves the others as they were.
 */
package com.torravex.model;

/**
 * An uploaded image in its sizes. Before upload all four hold the local path.
 */
public final class UploadImageEntity {
    private String source;
    private String thumbnail;
    private String medium;
    private String large;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }
}
