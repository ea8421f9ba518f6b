/*
 * Describes one home page promotion: a title and short description, a PromotionTypeEntity whose id
 * chooses the layout, and a list of ListOfPromotionImageEntity tiles. Each tile points somewhere
 * through targetType and targetValue and says whether login is needed first.
 */
package com.torravex.model;

import java.util.List;

/**
 * One promotion block of the home page.
 */
public final class PromotionEntity {
    /**
     * id 1, 2 or 3 picks the home page template.
     */
    public static final class PromotionTypeEntity {
        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * One tile; targetValue is always a String whatever targetType is, so any number it carries
     * has to be parsed before use.
     */
    public static final class ListOfPromotionImageEntity {
        private int id;
        private String thumbnail;
        private int targetType;
        private String targetValue;
        /**
         * Defaults to false, so a tile whose value was never set reads as not needing login.
         */
        private boolean needLogin;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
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

    private String title;
    private String shortDesc;
    /**
     * Both promotionType and listOfPromotionImage are null until set, so reading
     * getPromotionType().getId() needs a null check first.
     */
    private PromotionTypeEntity promotionType;
    private List<ListOfPromotionImageEntity> listOfPromotionImage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public PromotionTypeEntity getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(PromotionTypeEntity promotionType) {
        this.promotionType = promotionType;
    }

    public List<ListOfPromotionImageEntity> getListOfPromotionImage() {
        return listOfPromotionImage;
    }

    public void setListOfPromotionImage(List<ListOfPromotionImageEntity> listOfPromotionImage) {
        this.listOfPromotionImage = listOfPromotionImage;
    }
}
