// Plain stand-in for AMap's AMap map controller (com.amap.api.maps), for running under Robolectric:
// there are no map tiles here; it keeps the camera, markers and lines the app put on the map, so a
// test can read them, and draws nothing.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private LatLng cameraTarget;
    private float zoom = 10f;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** 地图上现有的标记点 */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> shown = new ArrayList<Marker>();
        for (Marker m : markers) {
            if (!m.isRemoved()) {
                shown.add(m);
            }
        }
        return shown;
    }

    /** 地图上现有的折线 */
    public List<Polyline> getPolylines() {
        List<Polyline> shown = new ArrayList<Polyline>();
        for (Polyline p : polylines) {
            if (!p.isRemoved()) {
                shown.add(p);
            }
        }
        return shown;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
    }

    /**
     * Applies at once, unlike AMap, which animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** 当前视角中心，未设置时为 null */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getZoom() {
        return zoom;
    }

    /** 清除地图上的全部标记点和折线 */
    public void clear() {
        markers.clear();
        polylines.clear();
    }
}
