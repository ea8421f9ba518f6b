/*
 * Bundles a list of column entities with one store search result so both travel together. Neither
 * field is initialized, so each getter returns null until its setter runs, and the list is stored
 * and returned as the same reference.
 */
package com.torravex.model;

import java.util.List;

public final class StoreSearchTitlleAndResultEntity
{
    private List<ColumnsEntity> columnsEntities;

    private StoreSearchResultEntity storeSearchResultEntity;

    public final List<ColumnsEntity> getColumnsEntities()
    {
        return columnsEntities;
    }

    public final void setColumnsEntities(final List<ColumnsEntity> columnsEntities)
    {
        this.columnsEntities = columnsEntities;
    }

    public final StoreSearchResultEntity getStoreSearchResultEntity()
    {
        return storeSearchResultEntity;
    }

    public final void setStoreSearchResultEntity(final StoreSearchResultEntity storeSearchResultEntity)
    {
        this.storeSearchResultEntity = storeSearchResultEntity;
    }
}
