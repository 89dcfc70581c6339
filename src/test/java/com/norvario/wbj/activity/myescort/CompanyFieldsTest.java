/*
 * Robolectric tests for the company-profile screens, run against a live server through
 * TestSupport. Each test logs in a new user, opens a screen, types into fields or taps views, and
 * then checks three things: the toast, the screen it returns to, and the COMPANYDETAIL record on
 * the server. openHub fetches the company detail and puts it in MyApplication before building
 * MyescortActivity, because the hub and the editors read that cached company. The helpers next and
 * save consume the started-activity queue of the page that launched the next screen, so each page
 * must be advanced in the order it navigates. CompanyImagesTest imports openHub, next and text.
 */
package com.norvario.wbj.activity.myescort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.CompanyUtil;
import com.norvario.wbj.webview.LoadH5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 我的镖局：企业资料各项的编辑（保存后回到主页显示、公司详情里有），标签，分享，网页预览
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyFieldsTest {

    @Test
    public void companyNameShowsOnHubAndInDetail() throws Exception {
        User user = TestSupport.loginNewUser("旧名物流");
        MyescortActivity hub = openHub(user);
        // The hub shows the name from the company cached by openHub.
        assertEquals("旧名物流", text(hub, R.id.middle_company_name));

        hub.findViewById(R.id.company_name_rel).performClick();
        CompanyNameActivity editor = next(hub, CompanyNameActivity.class);
        assertEquals("旧名物流", text(editor, R.id.company_name_edt));
        // save types the new name, taps the finish view, and builds the hub that the editor starts
        // when it finishes.
        MyescortActivity back = save(editor, R.id.company_name_edt, R.id.ncomplete_tv, "新名物流", MyescortActivity.class);

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新名物流", text(back, R.id.middle_company_name));
        // Checks the server copy as well as the screen, so a change kept only in the cache would
        // fail here.
        assertEquals("新名物流", detail(user).get("name").getAsString());
    }

    @Test
    public void refusedNameKeepsEditorOpen() throws Exception {
        User user = TestSupport.loginNewUser("稳达物流");
        openHub(user);
        // Built straight from a bare intent, not through the hub; openHub above has already cached
        // the company the editor needs.
        CompanyNameActivity editor = Robolectric.buildActivity(CompanyNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CompanyNameActivity.class)).setup().get();
        ((EditText) editor.findViewById(R.id.company_name_edt)).setText("   ");
        editor.findViewById(R.id.ncomplete_tv).performClick();
        assertEquals("请填写企业名称", ShadowToast.getTextOfLatestToast());
        // A whitespace-only name is rejected on the page, so no activity is started.
        assertNull(shadowOf(editor).getNextStartedActivity());

        // 服务器同样不收空名称，也不收什么都没传的保存
        JsonObject blank = TestSupport.post(ActionURL.ADDCOMPANY, "userId", user.getUser_id(), "token", user.getToken(), "name", "");
        assertEquals("企业名称不能为空", blank.get("message").getAsString());
        JsonObject nothing = TestSupport.post(ActionURL.ADDCOMPANY, "userId", user.getUser_id(), "token", user.getToken());
        // A save with no fields returns ret 1 and, as the next assertion shows, leaves the name
        // unchanged.
        assertEquals(1, nothing.get("ret").getAsInt());
        assertEquals("稳达物流", detail(user).get("name").getAsString());

        // 登录已失效：显示服务器的话，留在本页，缓存的公司名不变
        TestSupport.post(ActionURL.LOGOUT, "userId", user.getUser_id(), "token", user.getToken());
        ((EditText) editor.findViewById(R.id.company_name_edt)).setText("新稳达物流");
        editor.findViewById(R.id.ncomplete_tv).performClick();
        TestSupport.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // On a refused save the editor stays open, unlike a successful save, which finishes it.
        assertFalse(editor.isFinishing());
        assertEquals("稳达物流", MyApplication.getInstance().getCompany().getName());
    }

    @Test
    public void longTextsShowAsSetOnHubAndAreSaved() throws Exception {
        User user = TestSupport.loginNewUser("远航物流");
        MyescortActivity hub = openHub(user);
        // Each row holds, in order: the hub entry to tap, the editor's text field, its save view,
        // and the hub status line. The three editors differ only in these ids.
        int[][] rows = {{R.id.profile_rel, R.id.company_profile_edt, R.id.profile_save, R.id.middle_profile},
                {R.id.civilization_rel, R.id.company_civilization_edt, R.id.ccomplete_tv, R.id.middle_civilization},
                {R.id.notice_rel, R.id.company_notice_edt, R.id.btn_notice_complete, R.id.middle_notice}};
        // These are the detail keys the server returns for each row, in the same order as rows.
        String[] keys = {"profile", "civilization", "notice"};
        for (int i = 0; i < rows.length; i++) {
            // For these fields the hub shows only whether a value is set, not the text.
            assertEquals("未设置", text(hub, rows[i][3]));
            hub.findViewById(rows[i][0]).performClick();
            // Each row opens a different editor class, so the intent is taken raw and its class is
            // resolved with activityClass instead of next.
            Intent intent = shadowOf(hub).getNextStartedActivity();
            Activity editor = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            // The hub is reassigned each pass because save builds a fresh hub from the editor's
            // outgoing intent.
            hub = save(editor, rows[i][1], rows[i][2], keys[i] + "：诚信为本", MyescortActivity.class);
            assertEquals("已设置", text(hub, rows[i][3]));
            assertEquals(keys[i] + "：诚信为本", detail(user).get(keys[i]).getAsString());
        }

        // 经营理念、微信号没有主页入口，页面直接打开
        OperateActivity operate = Robolectric.buildActivity(OperateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OperateActivity.class)).setup().get();
        save(operate, R.id.company_operate_edt, R.id.btn_operate_complete, "客户第一", MyescortActivity.class);
        MicrosignalActivity microsignal = Robolectric.buildActivity(MicrosignalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MicrosignalActivity.class)).setup().get();
        // The save control here is the title bar's secondary right button, not a separate finish
        // view.
        save(microsignal, R.id.company_microsignal_edt, R.id.title_btn_right_secondary, "yuanhang56", MyescortActivity.class);
        JsonObject company = detail(user);
        assertEquals("客户第一", company.get("operate").getAsString());
        assertEquals("yuanhang56", company.get("microsignal").getAsString());
        // Editing other fields must leave the company name as it was registered.
        assertEquals("远航物流", company.get("name").getAsString());
    }

    @Test
    public void contactShowsOnCompanyInfoPage() throws Exception {
        User user = TestSupport.loginNewUser("顺心物流");
        MyescortActivity hub = openHub(user);
        hub.findViewById(R.id.my_logo_rel).performClick();
        MyActivity info = next(hub, MyActivity.class);
        // The contact fields live on MyActivity, which the hub opens from its logo row.
        assertEquals("未填写", text(info, R.id.middle_linkman));

        info.findViewById(R.id.linkman_rel).performClick();
        // The contact editors return to MyActivity, not to the hub, so info is rebuilt from each
        // editor's outgoing intent.
        info = save(next(info, LinkmanActivity.class), R.id.company_linkman_edt, R.id.lcomplete_tv, "张三", MyActivity.class);
        info.findViewById(R.id.linkman_mobile_rel).performClick();
        info = save(next(info, LinkmanMobileActivity.class), R.id.company_mobile_edt, R.id.lmcomplete_tv, "0571-8888666", MyActivity.class);

        assertEquals("张三", text(info, R.id.middle_linkman));
        assertEquals("0571-8888666", text(info, R.id.middle_linkman_mobile));
        JsonObject company = detail(user);
        assertEquals("张三", company.get("linkman").getAsString());
        assertEquals("0571-8888666", company.get("linkman_mobile").getAsString());
        // A hub built fresh after the edits also shows the contact, so the new value was stored
        // where the hub reads it.
        MyescortActivity again = Robolectric.buildActivity(MyescortActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyescortActivity.class)).setup().get();
        assertEquals("张三", text(again, R.id.middle_linkman));
    }

    @Test
    public void labelsArePickedAddedRemovedAndSaved() throws Exception {
        User user = TestSupport.loginNewUser("宏达物流");
        MyescortActivity hub = openHub(user);
        assertEquals("未设置", text(hub, R.id.middle_label));
        hub.findViewById(R.id.label_rel).performClick();
        LabelActivity label = next(hub, LabelActivity.class);
        // The recommended tags are nested: the rows of this layout each hold tag TextViews;
        // recommendTag searches both levels.
        ViewGroup recommend = label.findViewById(R.id.layout_recommend_tab);
        recommendTag(recommend, "负责").performClick();
        recommendTag(recommend, "认真").performClick();
        // Picking the same tag again is refused with a toast, so the selection still holds two
        // tags.
        recommendTag(recommend, "认真").performClick();
        assertEquals("你已经选择过该标签", ShadowToast.getTextOfLatestToast());

        // 自己写一个：点“+”，在对话框里填写
        label.findViewById(5002).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.hint_edt)).setText("准时");
        // Confirming the dialog adds the typed tag after the two picked ones.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // 去掉“负责”
        label.findViewById(5000).performClick();
        // The selected tags are joined with commas, in the order they were added, minus the
        // removed first one.
        assertEquals("认真,准时", label.getLabelString());

        label.findViewById(R.id.label_complete_tv).performClick();
        // The save is asynchronous, so the test waits on peek, which leaves the intent in place
        // for next to consume.
        TestSupport.waitFor(() -> shadowOf(label).peekNextStartedActivity() != null);
        MyescortActivity back = next(label, MyescortActivity.class);
        assertEquals("已设置", text(back, R.id.middle_label));
        // The server key is spelled "lable", exactly as written here.
        assertEquals("认真,准时", detail(user).get("lable").getAsString());

        // 再打开时显示已存的标签
        LabelActivity reopened = Robolectric.buildActivity(LabelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LabelActivity.class)).setup().get();
        // The reopened page loads the saved labels from the cached company that the save updated.
        assertEquals("认真,准时", reopened.getLabelString());

        // 全部去掉再保存：标签清空
        reopened.findViewById(5000).performClick();
        // The first chosen tag is at id 5000 and the rest shift forward, so two clicks remove 认真
        // and then 准时.
        reopened.findViewById(5000).performClick();
        // 全部去掉后“+”还在，点它可以自己写
        reopened.findViewById(5000).performClick();
        // With no tags left, id 5000 is the "+" view, so this third click opens the input dialog
        // instead of removing a tag.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        reopened.findViewById(R.id.label_complete_tv).performClick();
        TestSupport.waitFor(() -> shadowOf(reopened).peekNextStartedActivity() != null);
        assertEquals("未设置", text(next(reopened, MyescortActivity.class), R.id.middle_label));
        // An empty label list removes the key from the company detail instead of storing an empty
        // string.
        assertFalse(detail(user).has("lable"));
    }

    @Test
    public void completeBeforePickingALabelSavesNone() throws Exception {
        User user = TestSupport.loginNewUser("宏达物流");
        MyescortActivity hub = openHub(user);
        hub.findViewById(R.id.label_rel).performClick();
        LabelActivity label = next(hub, LabelActivity.class);
        // Saving with no tags chosen still finishes and returns to the hub.
        label.findViewById(R.id.label_complete_tv).performClick();
        TestSupport.waitFor(() -> shadowOf(label).peekNextStartedActivity() != null);
        assertEquals("未设置", text(next(label, MyescortActivity.class), R.id.middle_label));
    }

    @Test
    public void shareEndsCancelled() throws Exception {
        User user = TestSupport.loginNewUser("快捷物流");
        MyescortActivity hub = openHub(user);
        hub.findViewById(R.id.share_layout).performClick();
        // The share flow runs asynchronously; the test passes once the cancel toast appears.
        TestSupport.waitFor(() -> "分享已取消".equals(ShadowToast.getTextOfLatestToast()));

        // 二维码分享框：选 QQ 分享，分享平台报告取消
        hub.showQrcodeDialog();
        GridView platforms = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_gridView);
        // The position and the id are both 2; the view argument is null because only the
        // listener's position matters here.
        platforms.performItemClick(null, 2, 2);
        TestSupport.waitFor(() -> "取消分享".equals(ShadowToast.getTextOfLatestToast()));
        // Choosing a platform also dismisses the share dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void previewOpensCompanyPage() throws Exception {
        User user = TestSupport.loginNewUser("万里物流");
        MyescortActivity hub = openHub(user);
        hub.findViewById(R.id.profile_rel).performClick();
        // The angle brackets in the profile text check that the served company page escapes HTML.
        save(next(hub, ProfileActivity.class), R.id.company_profile_edt, R.id.profile_save, "专线直达<全国>", MyescortActivity.class);

        hub.findViewById(R.id.preview_layout).performClick();
        LoadH5WebView h5 = next(hub, LoadH5WebView.class);
        String link = MyApplication.getInstance().getCompany().getQr_link();
        // The preview WebView loads the company's qr_link exactly as it is cached.
        assertEquals(link, shadowOf((WebView) h5.findViewById(R.id.webView)).getLastLoadedUrl());
        // The H5 page's title bar shows the company name.
        assertEquals("万里物流", text(h5, R.id.tv_title));
        String page;
        // Fetches the same page over HTTP to check the rendered content itself.
        try (InputStream in = new URL(link).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("<h1>万里物流</h1>"));
        // The server must write < and > as entities, or the profile text would be parsed as a tag.
        assertTrue(page.contains("专线直达&lt;全国&gt;"));
        // 分享用的网页二维码可以取到
        try (InputStream in = new URL(ActionURL.URL + MyApplication.getInstance().getCompany().getQr_code()).openStream()) {
            // Reads only the first byte. 0x89 opens every PNG file signature, so this checks that
            // the QR image is served as PNG.
            assertEquals((byte) 0x89, in.readAllBytes()[0]);
        }
    }

    /** 像首页那样取公司详情存起来，再打开我的镖局，等各项图片状态取到 */
    static MyescortActivity openHub(User user) throws Exception {
        // Sends companyId, unlike detail, because this answer must be parseable by CompanyUtil
        // into the app's Company bean.
        JsonObject answer = TestSupport.post(ActionURL.COMPANYDETAIL, "companyId", user.getCompany_id(),
                "userId", user.getUser_id(), "token", user.getToken());
        // The hub and every editor read this cached company, so it must be set before the hub is
        // built.
        MyApplication.getInstance().setCompany(CompanyUtil.parseCompany(answer.toString()));
        MyescortActivity hub = Robolectric.buildActivity(MyescortActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyescortActivity.class)).setup().get();
        // The identify status text stays empty until the hub's asynchronous image-status lookup
        // returns; waiting here means later text checks see the final state.
        TestSupport.waitFor(() -> text(hub, R.id.middle_identify).length() > 0);
        return hub;
    }

    /**
     * Returns the first entry of the result array, without a companyId. It throws if the server
     * returns no result.
     */
    static JsonObject detail(User user) throws Exception {
        return TestSupport.post(ActionURL.COMPANYDETAIL, "userId", user.getUser_id(), "token", user.getToken())
                .getAsJsonArray("result").get(0).getAsJsonObject();
    }

    /** from 刚打开的页面（须是 type），照这个 Intent 建起来 */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be taken only once. If none was started, this is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names first turns a wrong navigation into a clear assertion failure
        // instead of a failure inside buildActivity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        // Works only for views that are TextViews (EditText included); a missing id throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The class name comes from an intent started by the app, so the unchecked cast holds for
        // any activity it launched.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** 在编辑页填写并点保存，等它回到 back 页，建起回到的页面 */
    private static <T extends Activity> T save(Activity editor, int edtId, int btnId, String value, Class<T> back) {
        ((EditText) editor.findViewById(edtId)).setText(value);
        editor.findViewById(btnId).performClick();
        // peek leaves the intent queued so that next, called below, can consume it.
        TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        // A successful save must close the editor as well as start the return page.
        assertTrue(editor.isFinishing());
        return next(editor, back);
    }

    private static View recommendTag(ViewGroup recommend, String text) {
        // Returns the first tag whose text matches, searching row by row and then across each row.
        // Row children are assumed to be ViewGroups and tags TextViews.
        for (int row = 0; row < recommend.getChildCount(); row++) {
            ViewGroup rel = (ViewGroup) recommend.getChildAt(row);
            for (int i = 0; i < rel.getChildCount(); i++) {
                if (text.equals(((TextView) rel.getChildAt(i)).getText().toString())) {
                    return rel.getChildAt(i);
                }
            }
        }
        // Failing loudly here stops the test from tapping nothing when a recommended tag is
        // renamed or removed.
        throw new AssertionError("no tag " + text);
    }
}
