/*
 * Holds visit and phone-call counters for one shop, together with a list of access-source entries
 * that each carry an integer value, a color string, a hinglight string and a label. All counters
 * are ints that default to 0, and the list defaults to null. Nothing here computes or checks the
 * values, so they are only as consistent as what a caller sets.
 */
package com.torravex.model;

import java.util.List;

public final class VisitCountEntity
{
    /**
     * A separate identifier from shopId below; the two are set independently.
     */
    private int id;
    /**
     * Day and total visits are separate fields, and nothing here keeps dayVisits at or below
     * totalVisits.
     */
    private int dayVisits;
    private int totalVisits;
    private int collectionNum;
    private int weeklyPhoneCalls;
    private int totalPhoneCalls;
    private int shopId;
    /**
     * Null until setAccessSources is called; the getter hands back the stored list itself, so
     * changes made through it show up here.
     */
    private List<AccessSourcesEntity> accessSources;

    public final int getId()
    {
        return id;
    }

    public final void setId(final int id)
    {
        this.id = id;
    }

    public final int getDayVisits()
    {
        return dayVisits;
    }

    public final void setDayVisits(final int dayVisits)
    {
        this.dayVisits = dayVisits;
    }

    public final int getTotalVisits()
    {
        return totalVisits;
    }

    public final void setTotalVisits(final int totalVisits)
    {
        this.totalVisits = totalVisits;
    }

    public final int getCollectionNum()
    {
        return collectionNum;
    }

    public final void setCollectionNum(final int collectionNum)
    {
        this.collectionNum = collectionNum;
    }

    public final int getWeeklyPhoneCalls()
    {
        return weeklyPhoneCalls;
    }

    public final void setWeeklyPhoneCalls(final int weeklyPhoneCalls)
    {
        this.weeklyPhoneCalls = weeklyPhoneCalls;
    }

    public final int getTotalPhoneCalls()
    {
        return totalPhoneCalls;
    }

    public final void setTotalPhoneCalls(final int totalPhoneCalls)
    {
        this.totalPhoneCalls = totalPhoneCalls;
    }

    public final int getShopId()
    {
        return shopId;
    }

    public final void setShopId(final int shopId)
    {
        this.shopId = shopId;
    }

    public final List<AccessSourcesEntity> getAccessSources()
    {
        return accessSources;
    }

    public final void setAccessSources(final List<AccessSourcesEntity> accessSources)
    {
        this.accessSources = accessSources;
    }

    /**
     * Static nested, so entries can be created without a VisitCountEntity instance.
     */
    public static final class AccessSourcesEntity
    {
        private int value;
        /**
         * Kept as the raw string given; no format is parsed or checked here.
         */
        private String color;
        private String hinglight;
        private String label;

        public final int getValue()
        {
            return value;
        }

        public final void setValue(final int value)
        {
            this.value = value;
        }

        public final String getColor()
        {
            return color;
        }

        public final void setColor(final String color)
        {
            this.color = color;
        }

        public final String getHinglight()
        {
            return hinglight;
        }

        public final void setHinglight(final String hinglight)
        {
            this.hinglight = hinglight;
        }

        public final String getLabel()
        {
            return label;
        }

        public final void setLabel(final String label)
        {
            this.label = label;
        }
    }
}
