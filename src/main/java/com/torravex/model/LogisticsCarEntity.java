/*
 * Describes one car type offered for logistics: name, icon, load and volume, pricing, a night
 * service window and fee, and a car template holding the forbidden-time result. Nearly all figures
 * are strings, so any arithmetic on price, load or volume needs parsing first. The nested classes
 * form a chain: car, template, forbidden-time result, then a list of time ranges. Every level is a
 * plain bean that may be null, so the chain must be checked step by step before status or the
 * ranges are read.
 */
package com.torravex.model;

import java.util.List;

/**
 * One car type of the logistics service. The night service times are "HH:mm:ss" strings.
 * isLimit is not sent by the server; the car list sets it while binding.
 */
public final class LogisticsCarEntity {
    /**
     * A wrapper that carries only the forbidden-time result, so reading status goes through
     * getCarTemplate().getCarForbiddenTimeResult().
     */
    public static final class CarTemplateEntity {
        /**
         * status 0: forbidden in diffMinute minutes; 10: forbidden now; 20: no restriction.
         */
        public static final class CarForbiddenTimeResultEntity {
            /**
             * One forbidden period as start and end strings; their format is not checked here.
             */
            public static final class CarForbiddenTimeListEntity {
                private String startTime;
                private String endTime;

                public String getStartTime() {
                    return startTime;
                }

                public void setStartTime(String startTime) {
                    this.startTime = startTime;
                }

                public String getEndTime() {
                    return endTime;
                }

                public void setEndTime(String endTime) {
                    this.endTime = endTime;
                }
            }

            private int status;
            /**
             * A string, not a number, so it must be parsed before use: Integer.parseInt("30")
             * gives 30, and a non-numeric or null value throws NumberFormatException.
             */
            private String diffMinute;
            /**
             * Null until set, and it may be empty even when status is not 20.
             */
            private List<CarForbiddenTimeListEntity> carForbiddenTimeList;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getDiffMinute() {
                return diffMinute;
            }

            public void setDiffMinute(String diffMinute) {
                this.diffMinute = diffMinute;
            }

            public List<CarForbiddenTimeListEntity> getCarForbiddenTimeList() {
                return carForbiddenTimeList;
            }

            public void setCarForbiddenTimeList(List<CarForbiddenTimeListEntity> carForbiddenTimeList) {
                this.carForbiddenTimeList = carForbiddenTimeList;
            }
        }

        private CarForbiddenTimeResultEntity carForbiddenTimeResult;

        public CarForbiddenTimeResultEntity getCarForbiddenTimeResult() {
            return carForbiddenTimeResult;
        }

        public void setCarForbiddenTimeResult(CarForbiddenTimeResultEntity carForbiddenTimeResult) {
            this.carForbiddenTimeResult = carForbiddenTimeResult;
        }
    }

    private int id;
    private String name;
    private String icon;
    /**
     * The load figure and its unit are separate strings, and neither is parsed or checked here.
     */
    private String load;
    private String loadUnit;
    private String volume;
    /**
     * startPrice, startRange and price are all strings; nothing here combines them into a fare.
     */
    private String startPrice;
    private String startRange;
    private String price;
    /**
     * The fee is a string like the other prices and is not tied to the window times by this class.
     */
    private String nightServiceFee;
    /**
     * If the window crosses midnight, as with "22:00:00" to "06:00:00", the end sorts before the
     * start. A time is then inside the window when it is at or after the start or before the end,
     * not between the two.
     */
    private String nightServiceStartTime;
    private String nightServiceEndTime;
    private boolean isLimit;
    private CarTemplateEntity carTemplate;

    /**
     * Plain getters and setters follow; none of them checks or converts the value.
     */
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLoad() {
        return load;
    }

    public void setLoad(String load) {
        this.load = load;
    }

    public String getLoadUnit() {
        return loadUnit;
    }

    public void setLoadUnit(String loadUnit) {
        this.loadUnit = loadUnit;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(String startPrice) {
        this.startPrice = startPrice;
    }

    public String getStartRange() {
        return startRange;
    }

    public void setStartRange(String startRange) {
        this.startRange = startRange;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNightServiceFee() {
        return nightServiceFee;
    }

    public void setNightServiceFee(String nightServiceFee) {
        this.nightServiceFee = nightServiceFee;
    }

    public String getNightServiceStartTime() {
        return nightServiceStartTime;
    }

    public void setNightServiceStartTime(String nightServiceStartTime) {
        this.nightServiceStartTime = nightServiceStartTime;
    }

    public String getNightServiceEndTime() {
        return nightServiceEndTime;
    }

    public void setNightServiceEndTime(String nightServiceEndTime) {
        this.nightServiceEndTime = nightServiceEndTime;
    }

    /**
     * The accessors are isLimit and setLimit, named for a boolean called limit, and setting the
     * flag does not touch carTemplate.
     */
    public boolean isLimit() {
        return isLimit;
    }

    public void setLimit(boolean limit) {
        this.isLimit = limit;
    }

    public CarTemplateEntity getCarTemplate() {
        return carTemplate;
    }

    public void setCarTemplate(CarTemplateEntity carTemplate) {
        this.carTemplate = carTemplate;
    }
}
