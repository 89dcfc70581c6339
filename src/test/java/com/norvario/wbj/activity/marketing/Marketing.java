/*
 * Static helpers shared by the marketing screen tests under Robolectric. They open activities,
 * type, click and read views, and walk the view tree to find lists, dialogs and pickers. They
 * drive the date and photo pickers by answering the intents the page starts. The server is reached
 * in two ways: call, ok, setSignInPoints and upload act as a logged-in User and prepend its userId
 * and token, while customer acts for a customer through Server.marketing. Both pass their
 * arguments as flat name, value pairs built with join.
 */
package com.norvario.wbj.activity.marketing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.server.Server;
import com.norvario.wbj.view.YYListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * 营销页面测试共用：打开页面、读列表的行、选日期、选图片、以登录用户调接口、客户那一边的操作
 */
final class Marketing {

    /** 1x1 的 PNG */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private Marketing() {
    }

    /**
     * Builds the activity from an explicit intent for its own class, and setup takes it through
     * create, start and resume before it is returned.
     */
    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** 页面里的列表（包括 ViewPager 各页的），按视图树的顺序 */
    static List<YYListView> lists(Activity activity) {
        return all(activity.getWindow().getDecorView(), YYListView.class);
    }

    /** 列表的数据行数（不含刷新头和加载更多） */
    static int rows(ListView list) {
        // The adapter count includes the header and footer views, so both are subtracted; e.g. an
        // adapter count of 12 with one header and one footer gives 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** 第 i 个数据行的视图 */
    static View row(ListView list, int i) {
        // Data row i sits after the header views in the adapter, so with one header, row 0 is
        // adapter position 1. Passing null as convertView asks the adapter for a new view rather
        // than a recycled one.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static void clickRow(ListView list, int i) {
        // Uses the same header-shifted position as row and passes 0 as the item id.
        list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), 0);
    }

    static String text(Activity activity, int id) {
        // Searches from the window's decor view, so views anywhere in the window are found,
        // including those inside fragments.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** 在打开的日期时间框里选 date，点确定 */
    static void pickDate(LocalDate date) {
        // Takes the most recently shown AlertDialog, so call this right after the click that opens
        // the date dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker picker = all(dialog.getWindow().getDecorView(), DatePicker.class).get(0);
        // DatePicker months count from 0 while LocalDate months count from 1; e.g. month value 3
        // (March) is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // Confirming through the positive button runs the dialog's own listener, as a tap would.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * 点图片框，在选择框里选“从相册选择”，从相册选回一张 PNG；crop 时再像裁剪程序那样把图片写到它的输出文件
     */
    static void pickPhoto(Activity activity, int imageId, boolean crop) throws IOException {
        activity.findViewById(imageId).performClick();
        // Checks every TextView in the latest dialog and clicks each one whose text matches;
        // contentEquals compares against the CharSequence directly.
        for (TextView item : all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            if ("从相册选择".contentEquals(item.getText())) {
                item.performClick();
            }
        }
        // The image has to be on disk before the result is delivered, because the returned URI
        // points at this temp file.
        File file = File.createTempFile("photo", ".png");
        Files.write(file.toPath(), PNG);
        // The first activity started for result after the click has to be the gallery pick, or the
        // assertion fails.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        if (crop) {
            // With crop, delivering the pick result leads the page to start a second activity for
            // result; its EXTRA_OUTPUT URI names the file to write the cropped image to.
            Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
            File out = new File(((Uri) cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            // The output's parent directory may not exist yet, and Files.write does not create
            // directories.
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), PNG);
            // Returns RESULT_OK with an empty intent, so the image exists only in the output file
            // written above.
            shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, new Intent());
        }
    }

    /** 把 started 作为 caller 用 startActivityForResult 打开的页面交回的结果交给 caller */
    static void returnResult(Activity caller, Intent request, Activity started) {
        // Fails unless the started page has called finish, so its result code and intent are final
        // before they are forwarded.
        assertEquals(true, started.isFinishing());
        // receiveResult matches request against the intents the caller started for result, so
        // request has to be that same intent.
        shadowOf(caller).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** 以登录用户调接口（像 app 那样带 userId、token） */
    static JsonObject call(String url, User user, String... namesAndValues) throws IOException {
        // The user's id and token come first, then the caller's pairs; e.g. one companyId pair
        // sends userId, token and companyId with their values, six strings in all.
        return TestSupport.post(url, join(new String[]{"userId", user.getUser_id(), "token", user.getToken()}, namesAndValues));
    }

    /** 调接口，须成功，返回应答 */
    static JsonObject ok(String url, User user, String... namesAndValues) throws IOException {
        JsonObject answer = call(url, user, namesAndValues);
        // A ret of 0 means success; on failure, the whole response becomes the assertion message.
        assertEquals(answer.toString(), 0, answer.get("ret").getAsInt());
        return answer;
    }

    /** 像积分规则页那样把每天签到的积分设为 points（其余各项随意） */
    static void setSignInPoints(User boss, int points) throws IOException {
        // Takes the first entry of the company's rule list, whose points_rule_id names the rule to
        // update.
        JsonObject rule = ok(ActionURL.GET_POINTS_RULE, boss, "companyId", boss.getCompany_id())
                .getAsJsonArray("result").get(0).getAsJsonObject();
        // Every field is sent; only pointsSign comes from the argument, and the others are fixed
        // values.
        ok(ActionURL.UPDATA_POINTS_RULE, boss, "pointsRuleId", rule.get("points_rule_id").getAsString(),
                "companyId", boss.getCompany_id(), "pointsSign", String.valueOf(points), "pointsExchange", "100",
                "pointsShareLv1", "3", "pointsShareLv2", "2", "pointsShareLv3", "1");
    }

    /** 像商品页那样上传一张 PNG（文件放在 path 下），返回它的 files_id */
    static String upload(User user) throws IOException {
        // nanoTime gives a boundary string that is unlikely to occur inside the image bytes.
        String boundary = "----wbj" + System.nanoTime();
        // The user's id and token go in the query string because the body carries the multipart
        // form.
        HttpURLConnection conn = (HttpURLConnection) new URL(ActionURL.POST_GOODS_IMAGEVIEW + "?userId=" + user.getUser_id()
                + "&token=" + user.getToken()).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            // Writes a single form part named path that holds the PNG, then the closing boundary
            // with its two trailing dashes.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"path\"; filename=\"goods.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(PNG);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for an error status, so a failed upload fails the
        // test.
        try (InputStream in = conn.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Returns files_id from the first entry of result.
            return answer.getAsJsonArray("result").get(0).getAsJsonObject().get("files_id").getAsString();
        }
    }

    /** 客户在公司的小程序上的营销操作（customer 是客户手机号） */
    static String customer(User company, String customer, String action, String... namesAndValues) {
        // The customer's name is built from the mobile number after its first 7 characters; e.g.
        // 13800000001 gives 客户0001. A mobile number shorter than 7 characters throws.
        return Server.marketing(action, join(new String[]{"companyId", company.getCompany_id(), "mobile", customer,
                "name", "客户" + customer.substring(7)}, namesAndValues));
    }

    private static String[] join(String[] head, String[] tail) {
        // Copies head, then appends tail after it; e.g. 4 head strings and 2 tail strings give 6,
        // with head first.
        String[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    /**
     * Walks the tree depth first in view order. A matching root is added before its children, so
     * nested matches are returned as well, each parent before its descendants.
     */
    static <V extends View> List<V> all(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
