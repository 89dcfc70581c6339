/*
 * Binds the boss's company to a logistics software system on the settings screen and checks the
 * stored binding through GETSYSCOMPANY and the company's is_union flag through COMPANYDETAIL. The
 * first test binds, reopens, and edits the same record. The second shows that a first binding
 * needs a chosen, known system, and that an unknown binding id is refused. Both use
 * InternalUserTest.login, so the company has been parsed before the screen opens.
 */
package com.norvario.wbj.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.view.SmoothCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 绑定物流系统：选物流软件、填系统ID（网点）、是否联合集团；再次打开时显示已绑定的，修改同一条绑定记录
 */
@RunWith(RobolectricTestRunner.class)
public class LogisticsBindingTest {

    @Test
    public void bindASystemThenSeeAndChangeTheBinding() throws Exception {
        User boss = InternalUserTest.login();
        LogisticsSysSettingActivity setting = open();
        setting.findViewById(R.id.logistics_name_tv).performClick();
        // The system picker appears only once it is shown; confirming without scrolling takes the
        // entry it opened on.
        TestSupport.waitFor(() -> setting.findViewById(R.id.picker_rel).getVisibility() == View.VISIBLE);
        setting.findViewById(R.id.picker_yes).performClick();
        assertEquals("镖局通物流系统", ((TextView) setting.findViewById(R.id.logistics_name_tv)).getText().toString());
        ((EditText) setting.findViewById(R.id.system_id_et)).setText("WEB-001");
        ((SmoothCheckBox) setting.findViewById(R.id.isUnion_cb)).setChecked(true);
        // The binding stores the chosen system's name and the web id, and checking the union box
        // sets is_union to 1 both in the app's company and on the server.
        assertEquals("提交成功", submit(setting));
        JsonObject binding = sysCompany(boss);
        assertEquals("镖局通物流系统", binding.get("name").getAsString());
        assertEquals("WEB-001", binding.get("web_id").getAsString());
        assertEquals(1, MyApplication.getInstance().getCompany().getIs_union());
        assertEquals(1, company(boss).get("is_union").getAsInt());

        // 再次打开：显示已绑定的；改网点、取消联合集团，改的是同一条记录
        LogisticsSysSettingActivity again = open();
        EditText webId = again.findViewById(R.id.system_id_et);
        // The reopened screen loads the existing binding after setup, so the test waits for the
        // stored web id.
        TestSupport.waitFor(() -> "WEB-001".equals(webId.getText().toString()));
        assertEquals("镖局通物流系统", ((TextView) again.findViewById(R.id.logistics_name_tv)).getText().toString());
        webId.setText("WEB-002");
        ((SmoothCheckBox) again.findViewById(R.id.isUnion_cb)).setChecked(false);
        assertEquals("提交成功", submit(again));
        JsonObject changed = sysCompany(boss);
        // The binding id is the same before and after, so the second submit updated the record
        // rather than adding one.
        assertEquals(binding.get("logistics_system_company_id"), changed.get("logistics_system_company_id"));
        assertEquals("WEB-002", changed.get("web_id").getAsString());
        // Unchecking the box stores -1, not 0, in the company's is_union.
        assertEquals(-1, company(boss).get("is_union").getAsInt());
    }

    @Test
    public void firstBindingNeedsAKnownSystem() throws Exception {
        User boss = InternalUserTest.login();
        LogisticsSysSettingActivity setting = open();
        ((EditText) setting.findViewById(R.id.system_id_et)).setText("WEB-001");
        // With no system picked the screen refuses before sending anything.
        assertEquals("请选择物流软件", submit(setting));
        // The server also refuses an unknown systemId, and an unknown logisticsId that would name
        // the binding to change.
        assertEquals("物流系统不存在", TestSupport.post(ActionURL.ADDSYSCOMPANY, "userId", boss.getUser_id(), "token", boss.getToken(),
                "companyId", boss.getCompany_id(), "systemId", "nosuchsystem", "webId", "WEB-001").get("message").getAsString());
        assertEquals("绑定记录不存在", TestSupport.post(ActionURL.ADDSYSCOMPANY, "userId", boss.getUser_id(), "token", boss.getToken(),
                "companyId", boss.getCompany_id(), "logisticsId", "nosuchbinding", "webId", "WEB-001").get("message").getAsString());
        // After these refusals the company still has no binding: the result is JSON null.
        assertTrue(TestSupport.post(ActionURL.GETSYSCOMPANY, "userId", boss.getUser_id(), "token", boss.getToken())
                .get("result").isJsonNull());
    }

    private static LogisticsSysSettingActivity open() {
        return Robolectric.buildActivity(LogisticsSysSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LogisticsSysSettingActivity.class)).setup().get();
    }

    private static String submit(LogisticsSysSettingActivity setting) {
        // Taking the count first makes the wait end on the toast for this submit only.
        int shown = ShadowToast.shownToastCount();
        setting.findViewById(R.id.btn_sumbit).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static JsonObject sysCompany(User user) throws Exception {
        return TestSupport.post(ActionURL.GETSYSCOMPANY, "userId", user.getUser_id(), "token", user.getToken())
                .getAsJsonObject("result");
    }

    private static JsonObject company(User user) throws Exception {
        // COMPANYDETAIL returns its result as an array, and the company is its first element.
        return TestSupport.post(ActionURL.COMPANYDETAIL, "userId", user.getUser_id(), "token", user.getToken())
                .getAsJsonArray("result").get(0).getAsJsonObject();
    }
}
