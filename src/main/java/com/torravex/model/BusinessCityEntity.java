package com.torravex.model;

/**
 * A city of the business-market picker, keyed by its city code.
 */
public class BusinessCityEntity {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
