/*
 * Holds one style template: its id, preview image, template and CSS paths, and whether it is in
 * use, each with a getter and setter.
 */
package com.torravex.model;

/**
 * A shop style template.
 */
public final class StyleEntity {
    private int id;
    private String image;
    private String tmplPath;
    private String cssPath;
    /**
     * Read with isUsed() and written with setUsed(); the flag stays false until set.
     */
    private boolean isUsed;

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

    public String getTmplPath() {
        return tmplPath;
    }

    public void setTmplPath(String tmplPath) {
        this.tmplPath = tmplPath;
    }

    public String getCssPath() {
        return cssPath;
    }

    public void setCssPath(String cssPath) {
        this.cssPath = cssPath;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean used) {
        this.isUsed = used;
    }
}
