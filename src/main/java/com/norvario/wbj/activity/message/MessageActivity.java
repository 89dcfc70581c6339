/*
 * Hosts a two-tab message screen: tab 0 shows a ConversationListFragment and tab 1 a
 * ClientFragment, both in the contentlayout container. onCreate injects views, puts the
 * conversation list in place and positions the underline image centered under the first tab. Each
 * tab click calls setTab, which slides the underline from the current tab to the chosen one and
 * recolors the labels. The click then replaces the container's fragment with a fresh instance.
 */
package com.norvario.wbj.activity.message;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.fragment.ClientFragment;
import com.norvario.wbj.fragment.ConversationListFragment;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.text1)
	TextView text1;
	@ViewInject(R.id.text2)
	TextView text2;
	@ViewInject(R.id.tabLine)
	ImageView tabLine;
	private int bmpw = 0;// 动画图片宽度
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Width of one tab, half the screen width; setTab multiplies it by a tab index to get the
	 * underline's x translation.
	 */
	private int oneTabWid;
	private ConversationListFragment cFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		ViewUtils.inject(this);
		setImmersiveBar();
		initView();
		initCursorPos();// 动画初始化

	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		cFragment = new ConversationListFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// replace drops whatever fragment the container holds, so every tab click builds a new
		// fragment instead of reusing the old one.
		fragmentTransaction.replace(R.id.contentlayout, cFragment);
		fragmentTransaction.commit();
	}

	/**
	 * 初始化动画
	 */
	private void initCursorPos() {
		bmpw = BitmapFactory.decodeResource(getResources(), R.drawable.tab)
				.getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率宽度
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centers the underline bitmap within the first half of the screen, e.g. a 1080 px screen
		// and a 200 px bitmap give offset (540 - 200) / 2 = 170.
		offset = (screenW / 2 - bmpw) / 2;// 计算偏移量
		oneTabWid = screenW / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		tabLine.setImageMatrix(matrix);// 设置动画初始位置
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text1:
			// Tapping the tab that is already selected still rebuilds its fragment, and the
			// underline animates from and to the same spot.
			setTab(0);
			cFragment = new ConversationListFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.contentlayout, cFragment);
			fragmentTransaction.commit();
			break;
		case R.id.text2:
			setTab(1);
			ClientFragment fragment = new ClientFragment();
			FragmentTransaction fragmentsTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentsTransaction.replace(R.id.contentlayout, fragment);
			fragmentsTransaction.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * 切换选项卡：移动下划线并设置文字颜色 0：会话列表，1：客户
	 */
	private void setTab(int id) {
		// Translation is relative to the matrix offset set in initCursorPos, e.g. on a 1080 px
		// wide screen, moving from tab 0 to tab 1 animates x from 0 to 540.
		Animation animation = new TranslateAnimation(oneTabWid * currIndex,
				oneTabWid * id, 0, 0);
		// Updated only after the start point has been read, so the next switch starts from this
		// tab.
		currIndex = id;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		tabLine.startAnimation(animation);

		TextView[] textViews = { text1, text2 };
		int color;
		for (int i = 0; i < textViews.length; i++) {
			if (i == id) {
				color = R.color.system;
			} else {
				color = R.color.system_text;
			}
			// R.color values are resource ids, so they are resolved to actual colors through
			// getResources before use.
			textViews[i].setTextColor(getResources().getColor(color));
		}
	}

}
