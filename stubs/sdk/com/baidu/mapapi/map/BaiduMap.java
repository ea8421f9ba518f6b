/* Stand-in for the Baidu map SDK (not served by Maven Central): no map is drawn; the objects keep the state they are given. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus;
    private final UiSettings uiSettings = new UiSettings();
    private OnMapStatusChangeListener mapStatusChangeListener;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;

    /** Told of camera moves, those made through the API too (no one moves this map by hand). */
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void clear() {
        for (Overlay overlay : overlays) overlay.map = null;
        overlays.clear();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.status != null) {
            // A status built without a target keeps the current one.
            mapStatus = update.status.target != null || mapStatus == null ? update.status
                    : new MapStatus(mapStatus.target, update.status.zoom);
        } else if (update.bounds != null) {
            mapStatus = new MapStatus(update.bounds.getCenter(), mapStatus != null ? mapStatus.zoom : 12);
        } else if (update.zoom != null) {
            mapStatus = new MapStatus(mapStatus != null ? mapStatus.target : null, update.zoom);
        }
        if (mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChangeStart(mapStatus);
            mapStatusChangeListener.onMapStatusChange(mapStatus);
            mapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.mapStatusChangeListener = listener;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        this.myLocationConfiguration = configuration;
    }

    /** No projection is drawn here: callers fall back to moving the camera directly. */
    public Projection getProjection() {
        return null;
    }
}
