// Plain stand-in for AMap's AMapLocationListener (com.amap.api.location), for running under Robolectric.
package com.amap.api.location;

/**
 * 定位结果回调
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
