/*
 * Menu screen whose two click handlers open NetdotListActivity and LineListActivity.
 */
package com.norvario.wbj.activity.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;

public class RouteActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		// Injection binds the @OnClick handlers below, so it runs after setContentView has created
		// their views.
		ViewUtils.inject(this);
		setImmersiveBar();
	}

	@OnClick(R.id.route_wangdian)
	public void wangdianOnClick(View v){

		startActivity(new Intent(mContext,NetdotListActivity.class));

	}

	@OnClick(R.id.route_luxian)
	public void luxianOnClick(View v){

		startActivity(new Intent(mContext,LineListActivity.class));

	}
}
