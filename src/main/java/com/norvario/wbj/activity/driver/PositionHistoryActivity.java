/*
 * Hosts the position history of one order vehicle in two swipeable tabs, a map and a list, with a
 * styled tab strip above them. The vehicle id comes from the intent under ID and is passed to each
 * fragment as its "orderVehicleId" argument when the adapter first creates that fragment. An
 * optional integer extra under currentItem chooses the tab shown first.
 */
package com.norvario.wbj.activity.driver;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import com.lidroid.xutils.ViewUtils;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.view.PagerSlidingTabStrip;
import com.norvario.wbj.widget.ViewPagerCompat;

import java.lang.reflect.Field;

public class PositionHistoryActivity extends BaseActivity {
    /**
     * 订单ID
     */
    public final static String ID = "orderVehicleId";
    /**
     * Intent extra key for the starting tab index; 0 or a missing extra keeps the map tab.
     */
    public static String currentItem = "currentItem";

    private PositionMapFragment positionMapFragment;
    private PositionDetailFragment positionDetailFragment;

    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;

    private String orderVehicleId;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_positionhistory);
        ViewUtils.inject(this);
        // Null when the extra is missing; that null is then passed on to both fragments.
        orderVehicleId = (String) getIntent().getStringExtra(ID);
        setImmersiveBar();
        setOverflowShowingAlways();
        // Must be set before setTabsValue, which converts its dp and sp sizes with these metrics.
        // For example, the 3 dp indicator becomes 6 px at density 2.0.
        dm = getResources().getDisplayMetrics();
        ViewPagerCompat pager = (ViewPagerCompat) findViewById(R.id.pager);
        pager.setOffscreenPageLimit(0);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);
        setTabsValue();
        // 1 opens the list tab; the title array has two entries, so only 0 and 1 match a page.
        int pageItem = getIntent().getIntExtra(currentItem, 0);
        if (pageItem != 0)
            pager.setCurrentItem(pageItem);
    }

    /**
     * 对PagerSlidingTabStrip的各项属性进行赋值。
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(getResources().getColor(R.color.system));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColor(getResources().getColor(R.color.system));
        // 取消点击Tab时的背景色
        tabs.setTabBackground(0);
    }

    /**
     * 强制显示overflow
     */
    private void setOverflowShowingAlways() {
        try {
            // Reflectively sets ViewConfiguration's private sHasPermanentMenuKey flag to false, so
            // the overflow menu button is shown even on devices reporting a hardware menu key. If
            // the field is absent or inaccessible, the exception is only printed and the default
            // behaviour stays.
            ViewConfiguration config = ViewConfiguration.get(mContext);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * The number of titles sets getCount, and their order must match the cases in getItem:
         * index 0 is the map, 1 the list.
         */
        private final String[] titles = { "地图", "列表" };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Instances are cached in the activity's fields, so a repeated call for the same
            // position returns the same fragment with its arguments set only once.
            Fragment fragment = null;
            switch (position) {
            case 0:
                if (positionMapFragment == null) {
                    positionMapFragment = new PositionMapFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("orderVehicleId", orderVehicleId);
                    positionMapFragment.setArguments(bundle);
                }
                fragment = positionMapFragment;
                break;
            case 1:
                if (positionDetailFragment == null) {
                    positionDetailFragment = new PositionDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("orderVehicleId", orderVehicleId);
                    positionDetailFragment.setArguments(bundle);
                }
                fragment = positionDetailFragment;
                break;
            }
            return fragment;
        }

    }
}
