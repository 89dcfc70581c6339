/*
 * Guides the user toward one fixed point. The destination from the intent gets a marker, then a
 * continuous location client reports a fix every two seconds. Each successful fix moves the
 * current-position marker, redraws a straight line to the destination and recentres the camera. It
 * also shows the address and the remaining distance, and once within 50 metres it stops the
 * client. The activity forwards its lifecycle calls to the map view.
 */
package com.norvario.wbj.activity.order;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;

/**
 * 导航到接货地址：地图上标出目的地，连续定位，标出当前位置、连线并显示剩余距离，到达后停止定位。
 * 目的地的纬度、经度由 OrderDetailActivity 放在 "lat"、"lng" 里传来。
 */
public class GPSNaviActivity extends BaseActivity implements AMapLocationListener {

	/** 距目的地小于该距离（米）视为到达 */
	private static final float ARRIVE_DISTANCE = 50;

	@ViewInject(R.id.navi_view)
	MapView mapView;
	@ViewInject(R.id.tv_length)
	TextView lengthTv;
	@ViewInject(R.id.tv_location)
	TextView locationTv;

	private AMap aMap;
	private LatLng endLatLng;
	/**
	 * Created on the first successful fix and only moved after that.
	 */
	private Marker myMarker;
	/**
	 * Replaced on every fix, so the map holds one line at a time.
	 */
	private Polyline routeLine;
	private AMapLocationClient locationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_navi);
		ViewUtils.inject(this);
		setImmersiveBar();
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();

		try {
			// A missing extra makes parseDouble throw NullPointerException and a non-numeric one
			// NumberFormatException; both close the page.
			double latitude = Double.parseDouble(getIntent().getStringExtra("lat"));
			double longitude = Double.parseDouble(getIntent().getStringExtra("lng"));
			endLatLng = new LatLng(latitude, longitude);
		} catch (NullPointerException | NumberFormatException e) {
			showErrorToast("目的地坐标有误");
			finish();
			// Returning here leaves locationClient null, hence the null check in onDestroy.
			return;
		}
		aMap.addMarker(new MarkerOptions().position(endLatLng).title("目的地"));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(endLatLng, 15));
		lengthTv.setText("正在定位...");

		locationClient = new AMapLocationClient(mContext);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// Continuous mode with a 2000 ms interval; the address is requested because each fix shows
		// it in locationTv.
		option.setOnceLocation(false);
		option.setInterval(2000);
		option.setNeedAddress(true);
		locationClient.setLocationOption(option);
		locationClient.setLocationListener(this);
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location == null) {
			return;
		}
		// A failed fix only reports the error; the client keeps running, so a later fix can still
		// succeed.
		if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
			lengthTv.setText("定位失败：" + location.getErrorInfo());
			return;
		}
		LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		if (myMarker == null) {
			myMarker = aMap.addMarker(new MarkerOptions().position(myLatLng).title("我的位置"));
		} else {
			myMarker.setPosition(myLatLng);
		}
		// 每次定位重画当前位置到目的地的连线
		if (routeLine != null) {
			// Removing the old line first stops lines from piling up on the map, one per fix.
			routeLine.remove();
		}
		routeLine = aMap.addPolyline(new PolylineOptions().add(myLatLng, endLatLng).width(10).color(Color.BLUE));
		// Follows the user without changing the zoom level set in onCreate.
		aMap.moveCamera(CameraUpdateFactory.newLatLng(myLatLng));
		locationTv.setText("当前位置：" + location.getAddress());

		float[] results = new float[1];
		// results[0] receives the distance in metres between the two points.
		Location.distanceBetween(myLatLng.latitude, myLatLng.longitude, endLatLng.latitude, endLatLng.longitude, results);
		float distance = results[0];
		// For example 30 m counts as arrived, 1234 m shows as 1.2 km, and 876.6 m shows as 876 m
		// because the cast truncates.
		if (distance < ARRIVE_DISTANCE) {
			lengthTv.setText("已到达目的地");
			showSuccessToast("已到达目的地");
			// Ends further callbacks; the marker, line and texts stay as last drawn.
			locationClient.stopLocation();
		} else if (distance >= 1000) {
			lengthTv.setText(String.format("距目的地约 %.1f 公里", distance / 1000));
		} else {
			lengthTv.setText(String.format("距目的地约 %d 米", (int) distance));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each activity lifecycle call forwarded to it, here and in the overrides
		// below.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.onDestroy();
		}
		mapView.onDestroy();
	}
}
