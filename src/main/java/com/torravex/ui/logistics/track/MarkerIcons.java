/*
 * Loads five map marker bitmaps from the app's mipmap resources into shared static fields. The
 * fields stay null until loadIcons has run, so it must be called before any code reads them.
 */
package com.torravex.ui.logistics.track;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.torravex.R;

public class MarkerIcons {
    public static BitmapDescriptor pointIcon = null;
    public static BitmapDescriptor startIcon = null;
    public static BitmapDescriptor endIcon = null;
    public static BitmapDescriptor geoIcon = null;
    public static BitmapDescriptor geocodingIcon = null;

    /**
     * Each call builds new descriptors and replaces the ones stored before.
     */
    public static void loadIcons() {
        pointIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point);
        startIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
        endIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
        geoIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_geo);
        geocodingIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
    }
}
