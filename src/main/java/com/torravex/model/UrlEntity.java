/*
 * Holds a single URL string, null until setUrl stores one.
 */
package com.torravex.model;

public final class UrlEntity {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
