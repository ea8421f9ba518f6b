package com.torravex.model;

/**
 * Plain holder for a province name and code. Both start null and are not checked against each
 * other.
 */
public final class MeProvinceEntity {

    private String provinceName;
    private String provinceCode;

    /**
     * @return the provinceName
     */
    public final String getProvinceName() {
        return provinceName;
    }
    /**
     * @param provinceName the provinceName to set
     */
    public final void setProvinceName(final String provinceName) {
        this.provinceName = provinceName;
    }

    /**
     * @return the provinceCode
     */
    public final String getProvinceCode() {
        return provinceCode;
    }

    /**
     * @param provinceCode the provinceCode to set
     */
    public final void setProvinceCode(final String provinceCode) {
        this.provinceCode = provinceCode;
    }
}
