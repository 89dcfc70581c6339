/*
 * Fetches up to MAX_POINTS position records for one order vehicle and draws them on an AMap map.
 * onActivityCreated reads the vehicle id from the arguments and takes the logged-in user, then
 * loadData posts the request. Its success handler passes the parsed list to showTrack, which sorts
 * it by time, draws the line and markers and moves the camera. The MapView works only because this
 * fragment forwards its lifecycle calls to it, from onCreateView through onDestroyView.
 */
package com.norvario.wbj.activity.driver;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Track;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.CommonUtil;
import com.norvario.wbj.utils.DateUtils;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 位置历史的地图页：把订单车辆的定位点按时间连成轨迹，标出起点和最新位置，并把视角移到最新位置
 */
public class PositionMapFragment extends Fragment {

	@ViewInject(R.id.map)
	MapView mapView;

	/**
	 * 地图一次取的定位点数量
	 */
	private static final int MAX_POINTS = 1000;

	private Context context;
	private AMap aMap;
	private String orderVehicleId;
	private User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_position_map, container, false);
		ViewUtils.inject(this, view);
		// The map must receive onCreate before getMap is used; the saved state lets it restore its
		// own view state.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		// Without arguments the id is null and is still put into the request.
		orderVehicleId = getArguments() != null ? getArguments().getString("orderVehicleId") : null;
		user = MyApplication.getInstance().getUser_2();
		loadData();
	}

	private void loadData() {
		// When no one is logged in, no request is sent and the map stays blank.
		if (user == null) {
			return;
		}
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("orderVehicleId", orderVehicleId);
		requestMap.put("userId", user.getUser_id());
		requestMap.put("token", user.getToken());
		requestMap.put("pageNumber", MAX_POINTS);
		HttpUtil.post(context, ActionURL.POSITIONHISTORY, requestMap, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				YYResponseData responseData = YYResponseData.parseJsonString(content);
				// ret 0 means success; any other code shows the server's message and leaves the
				// map as it was.
				if (responseData.getRet() == 0) {
					List<Track> tracks = responseData.parseData("result", new TypeToken<List<Track>>() {
					});
					showTrack(tracks);
				} else {
					BaseActivity.showInfoToast(responseData.getMessage());
				}
			}
		});
	}

	/**
	 * 画轨迹：按定位时间从早到晚连线，第一个点标“起点”，最后一个点标“当前位置”
	 */
	private void showTrack(List<Track> tracks) {
		if (aMap == null) {
			return;
		}
		// Clears earlier overlays so a second load does not draw over the first.
		aMap.clear();
		if (tracks == null || tracks.isEmpty()) {
			BaseActivity.showInfoToast("暂无位置信息");
			return;
		}
		// Sorts a copy, so the caller's list keeps its order.
		List<Track> sorted = new ArrayList<Track>(tracks);
		Collections.sort(sorted, new Comparator<Track>() {
			@Override
			public int compare(Track a, Track b) {
				// Ascending by creation time; equal times keep their response order because
				// Collections.sort is stable.
				return a.getCreate_time() < b.getCreate_time() ? -1 : (a.getCreate_time() == b.getCreate_time() ? 0 : 1);
			}
		});
		List<LatLng> points = new ArrayList<LatLng>();
		for (Track track : sorted) {
			points.add(new LatLng(track.getLatitude(), track.getLongitude()));
		}
		// A single point gets no line and no start marker, only the current-position marker. With
		// 3 points, the line runs through all 3, the start marker sits on the earliest and the
		// current marker on the latest.
		if (points.size() > 1) {
			aMap.addPolyline(new PolylineOptions().addAll(points).width(10).color(Color.argb(255, 26, 156, 232)));
			Track first = sorted.get(0);
			aMap.addMarker(new MarkerOptions().position(points.get(0)).title("起点")
					.snippet(DateUtils.convert(first.getCreate_time()) + " " + CommonUtil.handleNullText(first.getAddress())));
		}
		Track last = sorted.get(sorted.size() - 1);
		LatLng lastPoint = points.get(points.size() - 1);
		aMap.addMarker(new MarkerOptions().position(lastPoint).title("当前位置")
				.snippet(DateUtils.convert(last.getCreate_time()) + " " + CommonUtil.handleNullText(last.getAddress())));
		// Zoom level 15, centred on the newest point.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 15));
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mapView.onDestroy();
	}
}
