/* Stand-in for the Baidu map SDK (not served by Maven Central): no map is drawn; the objects keep the state they are given. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    /** No bitmap is held here, so there is nothing to free. */
    public void recycle() {
    }
}
