/*
 * Describes one shop found by an image search, with its id, name, address, logo and distance, and
 * a list of TopRelevantProductEntity items, each an id with the URL of its first image.
 */
package com.torravex.model;

import java.util.List;

/**
 * One shop found by an image search, with its best matching products.
 */
public final class SearchImageEntity {
    /**
     * One matching product; both fields are 0 or null until set, and firstImageUrl is the only
     * picture kept per product.
     */
    public static final class TopRelevantProductEntity {
        private int id;
        private String firstImageUrl;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getFirstImageUrl() {
            return firstImageUrl;
        }

        public void setFirstImageUrl(String firstImageUrl) {
            this.firstImageUrl = firstImageUrl;
        }
    }

    private int id;
    private String name;
    private String address;
    private String logo;
    /**
     * A double whose unit this class does not fix.
     */
    private double distance;
    /**
     * Null until set rather than empty, so check it for null before reading.
     */
    private List<TopRelevantProductEntity> topRelevantProducts;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public List<TopRelevantProductEntity> getTopRelevantProducts() {
        return topRelevantProducts;
    }

    public void setTopRelevantProducts(List<TopRelevantProductEntity> topRelevantProducts) {
        this.topRelevantProducts = topRelevantProducts;
    }
}
