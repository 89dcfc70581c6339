/*
 * Robolectric tests for outlets and their coverage areas. They drive the outlet list, the add/edit
 * screen, the area picker and the coverage screens, and they call the server directly through
 * LineTest's post and addOutlet. Each screen is built by hand from the intent its parent started,
 * and results are passed back with receiveResult, so the tests perform the steps the framework
 * would do. choose waits until an area name is listed and then taps it, and indexOf looks a name
 * up among the adapter's Area items.
 */
package com.norvario.wbj.activity.route;

import static com.norvario.wbj.activity.route.LineTest.addOutlet;
import static com.norvario.wbj.activity.route.LineTest.post;
import static com.norvario.wbj.activity.route.LineTest.row;
import static com.norvario.wbj.activity.route.LineTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.bean.Area;
import com.norvario.wbj.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 网点：逐级选城市、带多个联系人添加、列出、删除；辐射区域的设置；服务器对地区和联系人的规则
 */
@RunWith(RobolectricTestRunner.class)
public class OutletTest {

    @Test
    public void addedOutletWithContactsIsListed() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        NetdotListActivity outlets = openOutlets();
        // A new user has no outlets yet, so the empty view is shown first.
        TestSupport.waitFor(() -> outlets.findViewById(R.id.view_load_null).getVisibility() == View.VISIBLE);
        outlets.findViewById(R.id.addline_txt).performClick();
        Intent addIntent = shadowOf(outlets).getNextStartedActivity();
        AddNetdotActivity add = Robolectric.buildActivity(AddNetdotActivity.class, addIntent).setup().get();

        add.findViewById(R.id.city_lin).performClick();
        Intent areaIntent = shadowOf(add).getNextStartedActivity();
        AreaListActivity area = Robolectric.buildActivity(AreaListActivity.class, areaIntent).setup().get();
        ListView areas = area.findViewById(R.id.area_listview);
        // Each choose waits for the next level to load, so province, city and district are tapped
        // in order.
        choose(areas, "广东省");
        choose(areas, "广州市");
        choose(areas, "天河区");
        // 区没有下一级：带着所选的地区返回
        TestSupport.waitFor(area::isFinishing);
        // The ids follow the order in which the levels were picked, joined by commas.
        assertEquals("440000,440100,440106", shadowOf(area).getResultIntent().getStringExtra("ids"));
        // Passes the picker's result back to the add screen, as the framework would.
        shadowOf(add).receiveResult(areaIntent, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        assertEquals("广东省广州市天河区", text(add.getWindow().getDecorView(), R.id.tv_city));

        add.edtAddress.setText("天河路 88 号");
        // One click adds a second contact row, so rows 0 and 1 can both be filled.
        add.findViewById(R.id.add_linkman).performClick();
        ListView contacts = add.findViewById(R.id.listview);
        fillContact(row(contacts, 0), "王芳", "13800000001");
        fillContact(row(contacts, 1), "李强", "13800000002");
        add.findViewById(R.id.save_netdot_txt).performClick();
        TestSupport.waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // The RESULT_OK from the add screen makes the list load again from the server.
        shadowOf(outlets).receiveResult(addIntent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> outlets.mList.size() == 1);
        View row = row(outlets.listview, 0);
        assertEquals("王芳", text(row, R.id.item_tv1));
        assertEquals("广东省广州市天河区", text(row, R.id.item_city));
        assertEquals("详细地址：天河路 88 号", text(row, R.id.item_address));
        // A row shows the first contact and that contact's phone.
        assertEquals("电话：13800000001", text(row, R.id.phone));
        JsonObject saved = post(user, ActionURL.NETDOTLIST).getAsJsonArray("result").get(0).getAsJsonObject();
        // The server keeps the contacts and phones as comma-joined strings, in the order they were
        // entered.
        assertEquals("王芳,李强", saved.get("contacts").getAsString());
        assertEquals("13800000001,13800000002", saved.get("contact_phone").getAsString());
    }

    @Test
    public void areaPickerSavesOnlyFromCityLevel() throws Exception {
        TestSupport.loginNewUser("顺达物流");
        AreaListActivity area = Robolectric.buildActivity(AreaListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AreaListActivity.class)).setup().get();
        ListView areas = area.findViewById(R.id.area_listview);
        choose(areas, "浙江省");
        TestSupport.waitFor(() -> indexOf(areas, "宁波市") >= 0);
        // At province level the picker refuses to save; from city level it saves two ids and the
        // joined name.
        area.findViewById(R.id.save_txt).performClick();
        assertEquals("至少选择城市", ShadowToast.getTextOfLatestToast());
        choose(areas, "宁波市");
        TestSupport.waitFor(() -> indexOf(areas, "鄞州区") >= 0);
        area.findViewById(R.id.save_txt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
        assertEquals("330000,330200", shadowOf(area).getResultIntent().getStringExtra("ids"));
        assertEquals("浙江省宁波市", shadowOf(area).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void deletedOutletIsGone() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        addOutlet(user, "330000", "330200", "330212", "钱程", "13700000001");
        NetdotListActivity outlets = openOutlets();
        TestSupport.waitFor(() -> outlets.mList.size() == 1);

        row(outlets.listview, 0).findViewById(R.id.delete_txt).performClick();
        // Deleting asks for confirmation in a dialog first.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestSupport.waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
        // The outlet is gone both from the local list and from the server.
        assertEquals(0, outlets.mList.size());
        assertEquals(0, post(user, ActionURL.NETDOTLIST).getAsJsonArray("result").size());
    }

    @Test
    public void searchWithoutMatchEmptiesTheList() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        addOutlet(user, "330000", "330200", "330212", "钱程", "13700000001");
        NetdotListActivity outlets = openOutlets();
        TestSupport.waitFor(() -> outlets.mList.size() == 1);
        EditText search = outlets.findViewById(R.id.netdot_search);
        search.setText("拉萨");
        // The search runs on the IME send action. With no match, the list becomes empty and the
        // empty view is shown.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TestSupport.waitFor(() -> outlets.findViewById(R.id.view_load_null).getVisibility() == View.VISIBLE);
        assertEquals(0, outlets.mList.size());
    }

    @Test
    public void collapsingTheLastCityKeepsTheProvincesBelow() throws Exception {
        TestSupport.loginNewUser("顺达物流");
        AddRadiationActivity pick = Robolectric.buildActivity(AddRadiationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddRadiationActivity.class)).setup().get();
        ListView areas = pick.findViewById(R.id.area_listview);
        choose(areas, "广东省");
        choose(areas, "深圳市");
        TestSupport.waitFor(() -> indexOf(areas, "宝安区") >= 0);
        // Tapping the open city again removes its districts, and the last province returns to the
        // last index.
        choose(areas, "深圳市");
        assertEquals(-1, indexOf(areas, "宝安区"));
        assertEquals(areas.getAdapter().getCount() - 1, indexOf(areas, "四川省"));
    }

    @Test
    public void cityNamedLikeItsProvinceOpensOnFirstTap() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        AddRadiationActivity pick = Robolectric.buildActivity(AddRadiationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddRadiationActivity.class)).setup().get();
        ListView areas = pick.findViewById(R.id.area_listview);
        choose(areas, "北京市");
        // Waits for the province to expand to 5 rows.
        TestSupport.waitFor(() -> areas.getAdapter().getCount() == 5);
        // 省、市都叫北京市：点第二行的市
        areas.performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> indexOf(areas, "东城区") == 2);

        // 已保存的辐射区域里也一样
        addOutlet(user, "110000", "110100", "110105", "赵磊", "13900000003");
        String outletId = post(user, ActionURL.NETDOTLIST).getAsJsonArray("result").get(0).getAsJsonObject()
                .get("institution_id").getAsString();
        // Stores the coverage directly on the server, so the screen loads the same names from
        // saved data.
        post(user, ActionURL.ADDRADIATION, "institutionId", outletId, "regionId", "110000,110100,110101");
        RadiationActivity radiation = Robolectric.buildActivity(RadiationActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), RadiationActivity.class).putExtra("institutionId", outletId)).setup().get();
        TestSupport.waitFor(() -> radiation.listview.getAdapter() != null && radiation.listview.getAdapter().getCount() == 1);
        // Expands the province in row 0 first, then the city in row 1.
        radiation.listview.performItemClick(null, 0, 0);
        radiation.listview.performItemClick(null, 1, 1);
        assertEquals(2, indexOf(radiation.listview, "东城区"));
    }

    @Test
    public void radiationAreasAreSavedAndShownAgain() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        addOutlet(user, "330000", "330100", "330106", "钱程", "13700000001");
        NetdotListActivity outlets = openOutlets();
        TestSupport.waitFor(() -> outlets.mList.size() == 1);
        row(outlets.listview, 0).findViewById(R.id.edit_txt).performClick();
        AddNetdotActivity edit = Robolectric.buildActivity(AddNetdotActivity.class, shadowOf(outlets).getNextStartedActivity()).setup().get();
        assertEquals("编辑网点", text(edit.getWindow().getDecorView(), R.id.title_tv));

        edit.findViewById(R.id.tv_redio_city).performClick();
        Intent radiationIntent = shadowOf(edit).getNextStartedActivity();
        RadiationActivity radiation = Robolectric.buildActivity(RadiationActivity.class, radiationIntent).setup().get();
        // Waits for tv_hide to show, which confirms the screen has loaded before areas are added.
        TestSupport.waitFor(() -> radiation.findViewById(R.id.tv_hide).getVisibility() == View.VISIBLE);
        radiation.findViewById(R.id.add_txt).performClick();
        Intent pickIntent = shadowOf(radiation).getNextStartedActivity();
        AddRadiationActivity pick = Robolectric.buildActivity(AddRadiationActivity.class, pickIntent).setup().get();
        ListView areas = pick.findViewById(R.id.area_listview);
        choose(areas, "广东省");
        choose(areas, "广州市");
        TestSupport.waitFor(() -> indexOf(areas, "天河区") >= 0);
        // 勾选区时其市、省一并选中
        row(areas, indexOf(areas, "天河区")).findViewById(R.id.xuan_cb).performClick();
        // 画出已勾选的行不会再改动列表（否则列表一直重画）
        int[] changes = {0};
        areas.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        row(areas, indexOf(areas, "广州市"));
        assertEquals(0, changes[0]);
        pick.findViewById(R.id.add_txt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());

        // The picker's result carries no data, and the coverage screen reloads its list.
        shadowOf(radiation).receiveResult(pickIntent, Activity.RESULT_OK, null);
        assertEquals("广东省", text(row(radiation.listview, 0), R.id.item_area_name));
        radiation.findViewById(R.id.submit_btn).performClick();
        String outletId = radiationIntent.getStringExtra("institutionId");
        // Waits until the server lists one province, then walks province, city and area to find
        // the district name.
        TestSupport.waitFor(() -> radiationOf(user, outletId).size() == 1);
        assertEquals("天河区", radiationOf(user, outletId).get(0).getAsJsonObject().getAsJsonArray("city").get(0)
                .getAsJsonObject().getAsJsonArray("area").get(0).getAsJsonObject().get("name").getAsString());

        // A second screen built from the same intent shows the saved tree again.
        RadiationActivity again = Robolectric.buildActivity(RadiationActivity.class, radiationIntent).setup().get();
        TestSupport.waitFor(() -> again.listview.getAdapter() != null && again.listview.getAdapter().getCount() == 1);
        again.listview.performItemClick(null, 0, 0);
        assertEquals("广州市", text(row(again.listview, 1), R.id.item_area_name));
        again.listview.performItemClick(null, 1, 1);
        assertEquals("天河区", text(row(again.listview, 2), R.id.item_area_name));
    }

    @Test
    public void wholeCityRadiationIsKeptWhenSavedAgain() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        addOutlet(user, "330000", "330100", "330106", "钱程", "13700000001");
        NetdotListActivity outlets = openOutlets();
        TestSupport.waitFor(() -> outlets.mList.size() == 1);
        String outletId = outlets.mList.get(0).getInstitution_id();
        // 辐射区域是整个广州市（没选区）
        post(user, ActionURL.ADDRADIATION, "institutionId", outletId, "regionId", "440000,440100");
        row(outlets.listview, 0).findViewById(R.id.edit_txt).performClick();
        AddNetdotActivity edit = Robolectric.buildActivity(AddNetdotActivity.class, shadowOf(outlets).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.tv_redio_city).performClick();
        RadiationActivity radiation = Robolectric.buildActivity(RadiationActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> radiation.listview.getAdapter() != null && radiation.listview.getAdapter().getCount() == 1);

        // 保存：广州市和它下面的区都在
        radiation.findViewById(R.id.submit_btn).performClick();
        TestSupport.waitFor(radiation::isFinishing);
        String ids = shadowOf(radiation).getResultIntent().getStringExtra("ids");
        // Saving again keeps both the city id and an id of a district under it.
        assertTrue(ids, ids.contains("440100") && ids.contains("440106"));
    }

    @Test
    public void serverChecksRegionsContactsAndOwner() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        // Keys and values alternate in this array, so index 7 is the city value and index 9 is the
        // contacts value.
        String[] outlet = {"companyId", user.getCompany_id(), "address", "物流园", "provinceRegionId", "440000",
                "cityRegionId", "330100", "contacts", "王芳", "contactPhone", "13800000001"};
        // 杭州不在广东省下
        assertEquals("所选城市不正确", post(user, ActionURL.ADDINSTITUTION, outlet).get("message").getAsString());
        outlet[7] = "440100";
        outlet[9] = "王芳,李强";
        // Two contacts with one phone fail the count check; with one contact each, ret is 0.
        assertEquals("联系人和联系电话个数不一致", post(user, ActionURL.ADDINSTITUTION, outlet).get("message").getAsString());
        outlet[9] = "王芳";
        assertEquals(0, post(user, ActionURL.ADDINSTITUTION, outlet).get("ret").getAsInt());

        // 别的公司删不了这个网点
        JsonArray mine = post(user, ActionURL.NETDOTLIST).getAsJsonArray("result");
        User other = TestSupport.loginNewUser("远方物流");
        // Another company's delete is answered as if the outlet did not exist, and the owner's
        // outlet stays in place.
        assertEquals("网点不存在", post(other, ActionURL.DELETE_NETDOTLIST, "institutionId",
                mine.get(0).getAsJsonObject().get("institution_id").getAsString()).get("message").getAsString());
        assertEquals(1, post(user, ActionURL.NETDOTLIST).getAsJsonArray("result").size());
        assertEquals(0, post(other, ActionURL.NETDOTLIST).getAsJsonArray("result").size());
    }

    /** 服务器上网点的辐射区域（省的数组） */
    private static JsonArray radiationOf(User user, String outletId) {
        try {
            return post(user, ActionURL.GETRACITY, "institutionId", outletId).getAsJsonArray("result");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static NetdotListActivity openOutlets() {
        return Robolectric.buildActivity(NetdotListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NetdotListActivity.class)).setup().get();
    }

    /** 等地区列表里出现 name，点它 */
    private static void choose(ListView areas, String name) {
        TestSupport.waitFor(() -> indexOf(areas, name) >= 0);
        int position = indexOf(areas, name);
        areas.performItemClick(null, position, position);
    }

    /**
     * Returns -1 while the adapter is null or the name is missing. The adapter is read on every
     * pass, so a replaced adapter is seen. Each item must be an Area.
     */
    private static int indexOf(ListView areas, String name) {
        for (int i = 0; areas.getAdapter() != null && i < areas.getAdapter().getCount(); i++) {
            if (name.equals(((Area) areas.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    private static void fillContact(View row, String name, String phone) {
        ((EditText) row.findViewById(R.id.edt_linkman)).setText(name);
        ((EditText) row.findViewById(R.id.edt_phone)).setText(phone);
    }
}
