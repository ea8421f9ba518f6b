package com.torravex.model;

/**
 * Plain holder for a city and its province. All four fields start null and are set independently,
 * and nothing checks the province fields against the city code or against a MeProvinceEntity.
 */
public final class MeCityEntity {
    private String cityCode;
    private String cityName;
    private String provinceName;
    private String provinceCode;

    /**
     * @return the cityCode
     */
    public final String getCityCode() {
        return cityCode;
    }

    /**
     * @param cityCode the cityCode to set
     */
    public final void setCityCode(final String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * @return the cityName
     */
    public final String getCityName() {
        return cityName;
    }

    /**
     * @param cityName the cityName to set
     */
    public final void setCityName(final String cityName) {
        this.cityName = cityName;
    }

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
