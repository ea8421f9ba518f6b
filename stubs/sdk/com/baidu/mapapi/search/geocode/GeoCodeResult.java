/* Stand-in for the Baidu search SDK's GeoCodeResult (not served by Maven Central): no forward geocoding is asked here. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
