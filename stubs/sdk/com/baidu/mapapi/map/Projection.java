/* Stand-in for the Baidu map SDK (not served by Maven Central): no map is drawn; the objects keep the state they are given. */
package com.baidu.mapapi.map;

import android.graphics.Point;
import com.baidu.mapapi.model.LatLng;

public abstract class Projection {
    public abstract Point toScreenLocation(LatLng latLng);
}
