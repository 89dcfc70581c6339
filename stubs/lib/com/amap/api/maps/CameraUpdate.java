// Plain stand-in for AMap's CameraUpdate (com.amap.api.maps), for running under Robolectric.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * 地图视角的变化：新的中心点和缩放级别（null 表示不变）
 */
public class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
