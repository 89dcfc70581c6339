/*
 * Runs repeated AMap location fixes for one order vehicle and forwards each successful fix, tagged
 * with that vehicle's ID, to a single callback. The constructor configures and starts the client
 * at once, so fixes can arrive before setOnLocationCallBack is called; those fixes are dropped.
 * stopTimer stops, destroys and nulls the client, so a second call does nothing and the instance
 * cannot restart.
 */
package com.norvario.wbj.bean;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 一个订单车辆的定时定位：创建后立即开始，按 period 分钟（公司请求定位时选的周期）的间隔连续定位，
 * 每次定位成功都回调 onLocationSuccess，直到 stopTimer。
 */
public class LocationTimer implements AMapLocationListener {

	private final String orderVehicleId;
	private AMapLocationClient locationClient;
	private OnLocationCallBack onLocationCallBack;

	public interface OnLocationCallBack {
		void onLocationSuccess(String orderVehicleId, AMapLocation amapLocation);
	}

	public LocationTimer(Context context, String orderVehicleId, int period) {
		this.orderVehicleId = orderVehicleId;
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setOnceLocation(false);
		// 间隔至少 1 分钟
		option.setInterval(Math.max(1, period) * 60 * 1000L);
		option.setNeedAddress(true);
		locationClient = new AMapLocationClient(context);
		locationClient.setLocationOption(option);
		locationClient.setLocationListener(this);
		locationClient.startLocation();
	}

	public void setOnLocationCallBack(OnLocationCallBack onLocationCallBack) {
		this.onLocationCallBack = onLocationCallBack;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// 定位失败的结果不上报，等下一次定位
		if (amapLocation != null && amapLocation.getErrorCode() == 0 && onLocationCallBack != null) {
			onLocationCallBack.onLocationSuccess(orderVehicleId, amapLocation);
		}
	}

	/**
	 * 停止定位并释放定位客户端
	 */
	public void stopTimer() {
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
	}
}
