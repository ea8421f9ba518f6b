/* Stand-in for the Baidu search SDK's ReverseGeoCodeResult (not served by Maven Central): the point asked, named by its city and coordinates. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    private final String address;
    private final List<PoiInfo> poiList;
    private final int cityCode;

    ReverseGeoCodeResult(String address, List<PoiInfo> poiList, int cityCode) {
        this.address = address;
        this.poiList = poiList;
        this.cityCode = cityCode;
    }

    public String getAddress() {
        return address;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    /** The Baidu city code of the point's city (GeoCoder's table); 0 for an unknown city. */
    public int getCityCode() {
        return cityCode;
    }
}
