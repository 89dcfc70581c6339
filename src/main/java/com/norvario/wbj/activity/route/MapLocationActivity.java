/*
 * Lets the user pick the address of a service point. It takes one location fix on open, and
 * another each time the relocate button is tapped. A successful fix places or moves a single
 * marker, zooms to it and copies the address into the editable field. The confirm button returns
 * the trimmed text of that field to the caller. If locating fails or gives no address, the user
 * can still type one.
 */
package com.norvario.wbj.activity.route;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;

/**
 * 地图定位选择网点地址：定位到当前位置并在地图上标出，地址填入输入框，可修改后确定。
 * 确定时把地址放在 "address" 里返回（AddNetdotActivity 用 1450 打开本页）。
 */
public class MapLocationActivity extends BaseActivity implements AMapLocationListener {

	@ViewInject(R.id.map)
	MapView mapView;
	@ViewInject(R.id.search_edt)
	EditText addressEdt;
	@ViewInject(R.id.tv_location)
	TextView locationTv;

	private AMap aMap;
	private Marker marker;
	private AMapLocationClient locationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_location);
		ViewUtils.inject(this);
		setImmersiveBar();
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// The client must be set up before startLocation uses it.
		initLocation();
		startLocation();
	}

	private void initLocation() {
		locationClient = new AMapLocationClient(mContext);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// One-shot mode: each startLocation call delivers a single fix, so relocating simply
		// starts the client again.
		option.setOnceLocation(true);
		option.setNeedAddress(true);
		locationClient.setLocationOption(option);
		locationClient.setLocationListener(this);
	}

	private void startLocation() {
		locationTv.setText("正在定位...");
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location == null) {
			return;
		}
		// A failed fix only updates the hint; any marker and text from an earlier fix stay.
		if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
			locationTv.setText("定位失败：" + location.getErrorInfo() + "，可直接输入地址");
			return;
		}
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		// Only one marker exists; later fixes move it.
		if (marker == null) {
			marker = aMap.addMarker(new MarkerOptions().position(latLng).title("当前位置"));
		} else {
			marker.setPosition(latLng);
		}
		// Zoom 16 is closer than the default camera.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		String address = location.getAddress();
		if (!TextUtils.isEmpty(address)) {
			locationTv.setText("当前位置：" + address);
			// Overwrites whatever was typed, including on a relocate; the cursor is then placed at
			// the end of the text.
			addressEdt.setText(address);
			addressEdt.setSelection(address.length());
		} else {
			// 取不到地址描述时只提示经纬度，由用户填写地址
			locationTv.setText("已定位到 " + location.getLatitude() + "," + location.getLongitude() + "，请填写地址");
		}
	}

	@OnClick(R.id.search_img)
	public void relocateOnClick(View v) {
		// Shows the locating hint again and requests one more fix.
		startLocation();
	}

	@OnClick(R.id.btn_location_send)
	public void sendOnClick(View v) {
		// The field's text is returned whether it was located or typed.
		String address = addressEdt.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			showInfoToast("请输入或定位地址");
			return;
		}
		Intent data = new Intent();
		data.putExtra("address", address);
		// The caller reads the chosen address from the "address" extra when the result is
		// RESULT_OK.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		// initLocation runs unconditionally in onCreate, so the client exists by the time this
		// runs.
		locationClient.onDestroy();
		mapView.onDestroy();
	}
}
