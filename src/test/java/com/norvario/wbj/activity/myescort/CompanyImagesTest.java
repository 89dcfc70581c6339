/*
 * Robolectric tests for the company image screens (logo, album, carousel, certificates, partners,
 * WeChat QR code), run against the live server. The user's picks are simulated by answering the
 * pick and crop intents the page starts for a result, through Robolectric shadows. The tests then
 * list the stored images per imageType through DETAILIMG and compare the bytes fetched from
 * ActionURL.URL plus image_src with the generated PNG. Types used here: 1 album, 2 logo, 3 QR
 * code, 4 carousel, 5 partner, 6 certificate. Screen navigation and the cached company reuse
 * openHub, next and text from CompanyFieldsTest.
 */
package com.norvario.wbj.activity.myescort;

import static com.norvario.wbj.activity.myescort.CompanyFieldsTest.next;
import static com.norvario.wbj.activity.myescort.CompanyFieldsTest.openHub;
import static com.norvario.wbj.activity.myescort.CompanyFieldsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * 我的镖局的图片：logo、企业相册、轮播图、资质证件、合作伙伴、微信二维码（上传、列表、删除，服务器送回上传的图片）。
 * 上传成功后页面用 setImageURI 显示本地图片，这要真的解码图片（NATIVE 图形）
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanyImagesTest {

    @Test
    public void logoUploadIsServedBackAndReplaced() throws Exception {
        User user = TestSupport.loginNewUser("金盾物流");
        MyescortActivity hub = openHub(user);
        hub.findViewById(R.id.my_logo_rel).performClick();
        MyActivity info = next(hub, MyActivity.class);

        File first = png("logo1", 0xff0000);
        info.findViewById(R.id.my_logo_rel).performClick();
        pickFromAlbum(info, first);
        // The upload is asynchronous; the cached company gets a logo path only after the server
        // answers.
        TestSupport.waitFor(() -> MyApplication.getInstance().getCompany().getLogo() != null);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        Company company = MyApplication.getInstance().getCompany();
        // A byte-for-byte match shows the server stores and serves the file unchanged.
        assertArrayEquals(Files.readAllBytes(first.toPath()), fetch(company.getLogo()));

        // 再传一张：替换原来的 logo（同一个 logo_id），旧图不再送出
        File second = png("logo2", 0x00ff00);
        info.findViewById(R.id.my_logo_rel).performClick();
        pickFromAlbum(info, second);
        // company still holds the first logo path, so the wait ends once the cache holds a
        // different path.
        TestSupport.waitFor(() -> !company.getLogo().equals(MyApplication.getInstance().getCompany().getLogo()));
        Company replaced = MyApplication.getInstance().getCompany();
        assertEquals(company.getLogo_id(), replaced.getLogo_id());
        assertArrayEquals(Files.readAllBytes(second.toPath()), fetch(replaced.getLogo()));
        assertEquals(1, images(user, "2").size());
        // The earlier path now returns 404, so a replaced logo does not leave its old file served.
        assertEquals(404, status(company.getLogo()));
    }

    @Test
    public void albumImagesAreAddedAndDeleted() throws Exception {
        User user = TestSupport.loginNewUser("诚信物流");
        MyescortActivity hub = openHub(user);
        // Waits for the hub's asynchronous status lookup before reading it.
        TestSupport.waitFor(() -> text(hub, R.id.middle_album).equals("未设置"));
        hub.findViewById(R.id.company_img_rel).performClick();
        AlbumActivity album = next(hub, AlbumActivity.class);
        TestSupport.waitFor(() -> text(album, R.id.empty_tv).equals("暂无企业图片"));

        File photo = png("album", 0x3366cc);
        upload(album, R.id.upload_btn, photo);
        GridView grid = album.findViewById(R.id.album_gv);
        // Waits for two things: the grid becomes visible once an image exists, and the new image
        // is laid out as its single child.
        TestSupport.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 1);
        JsonArray saved = images(user, "1");
        assertEquals(1, saved.size());
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                fetch(saved.get(0).getAsJsonObject().get("image_src").getAsString()));
        // A freshly opened hub must report the album as set, so the status comes from the server's
        // list.
        MyescortActivity shown = openHub(user);
        TestSupport.waitFor(() -> text(shown, R.id.middle_album).equals("已设置"));

        deleteFirst(album, grid);
        TestSupport.waitFor(() -> album.findViewById(R.id.empty_tv).getVisibility() == View.VISIBLE);
        assertEquals(0, images(user, "1").size());
        // Checks that the deleted image no longer counts as selected after the list reloads.
        assertNothingChosenAfterReload(album);
    }

    @Test
    public void carouselImageIsCroppedUploadedAndDeleted() throws Exception {
        User user = TestSupport.loginNewUser("飞驰物流");
        MyescortActivity hub = openHub(user);
        hub.findViewById(R.id.carousel_img_rel).performClick();
        CarouselActivity carousel = next(hub, CarouselActivity.class);
        TestSupport.waitFor(() -> text(carousel, R.id.empty_tv).equals("暂无轮播图"));

        // 选图后先裁剪（2:1），上传的是裁剪出的图片
        carousel.findViewById(R.id.upload_btn).performClick();
        pickFromAlbum(carousel, png("carousel", 0x999999));
        // After the pick, the page asks for a crop; the intent requests a 2:1 ratio and names the
        // output file.
        Intent crop = shadowOf(carousel).getNextStartedActivityForResult().intent;
        assertEquals(2, crop.getIntExtra("aspectX", 0));
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A different image is written into the crop output, so the byte comparison below proves
        // the page uploads the cropped file, not the picked one.
        Files.copy(png("cropped", 0x123456).toPath(), cropped.toPath());
        // The crop result carries no data; the page reads the file it named in EXTRA_OUTPUT.
        shadowOf(carousel).receiveResult(crop, Activity.RESULT_OK, null);
        GridView grid = carousel.findViewById(R.id.album_gv);
        TestSupport.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 1);
        JsonArray saved = images(user, "4");
        assertArrayEquals(Files.readAllBytes(cropped.toPath()),
                fetch(saved.get(0).getAsJsonObject().get("image_src").getAsString()));

        deleteFirst(carousel, grid);
        TestSupport.waitFor(() -> carousel.findViewById(R.id.empty_tv).getVisibility() == View.VISIBLE);
        assertEquals(0, images(user, "4").size());
        assertNothingChosenAfterReload(carousel);
    }

    @Test
    public void certificatesAreSavedThenDeleted() throws Exception {
        User user = TestSupport.loginNewUser("安达物流");
        MyescortActivity hub = openHub(user);
        hub.findViewById(R.id.cert_identify_rel).performClick();
        // The hub opens the certificate page for imgType 6; the page is then built directly from a
        // bare intent.
        assertEquals("6", shadowOf(hub).peekNextStartedActivity().getStringExtra("imgType"));
        CertActivity cert = Robolectric.buildActivity(CertActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CertActivity.class)).setup().get();
        ViewGroup grid = cert.findViewById(R.id.layout_company_cert);
        // At first the grid holds only the add view with id 0, which addLocalImage taps.
        TestSupport.waitFor(() -> grid.getChildCount() == 1);
        cert.findViewById(R.id.cert_complete_tv).performClick();
        // With only the add view present, saving is refused on the page.
        assertEquals("请添加图片再保存", ShadowToast.getTextOfLatestToast());

        File licence = png("licence", 0x00aa00);
        addLocalImage(cert, licence);
        cert.findViewById(R.id.cert_complete_tv).performClick();
        TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // A saved certificate appears as view id 1. listing the server in the same condition
        // covers the asynchronous gap between the toast and the stored record.
        TestSupport.waitFor(() -> cert.findViewById(1) != null && images(user, "6").size() == 1);
        assertArrayEquals(Files.readAllBytes(licence.toPath()),
                fetch(images(user, "6").get(0).getAsJsonObject().get("image_src").getAsString()));
        MyescortActivity shown = openHub(user);
        TestSupport.waitFor(() -> text(shown, R.id.middle_identify).equals("已设置"));

        // Tapping a saved certificate deletes it on the server.
        cert.findViewById(1).performClick();
        TestSupport.waitFor(() -> cert.findViewById(1) == null);
        assertEquals(0, images(user, "6").size());
    }

    @Test
    public void partnersUploadTogetherAndUnsavedOneIsDroppedLocally() throws Exception {
        User user = TestSupport.loginNewUser("联运物流");
        PartnerActivity partner = Robolectric.buildActivity(PartnerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartnerActivity.class)).setup().get();
        TestSupport.waitFor(() -> ((ViewGroup) partner.findViewById(R.id.layout_company_partner)).getChildCount() == 1);
        addLocalImage(partner, png("partnerA", 0xaa0000));
        addLocalImage(partner, png("partnerB", 0x0000aa));
        // One tap uploads both locally added partners.
        partner.findViewById(R.id.btn_company_partner).performClick();
        TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, images(user, "5").size());
        TestSupport.waitFor(() -> ((ViewGroup) partner.findViewById(R.id.layout_company_partner)).getChildCount() == 2);

        // 新加一张未保存的再删掉：只在本页去掉，服务器上的两张不动
        addLocalImage(partner, png("partnerC", 0x00aaaa));
        // Id 3 is the third partner, added but not yet uploaded; removing it must not call the
        // server, as the next count shows.
        partner.findViewById(3).performClick();
        TestSupport.waitFor(() -> partner.findViewById(3) == null);
        assertEquals(2, images(user, "5").size());
        partner.findViewById(1).performClick();
        // Tapping a saved partner deletes it on the server; the test then waits for the page to
        // drop to a single numbered view before counting.
        TestSupport.waitFor(() -> partner.findViewById(2) == null);
        assertEquals(1, images(user, "5").size());
    }

    @Test
    public void qrcodeIsUploadedAndReplaced() throws Exception {
        User user = TestSupport.loginNewUser("鑫达物流");
        openHub(user);
        MyActivity info = Robolectric.buildActivity(MyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyActivity.class)).setup().get();
        TestSupport.waitFor(() -> "未上传".equals(text(info, R.id.middle_qrcode)));
        info.findViewById(R.id.qrcode_rel).performClick();
        QrcodeActivity qrcode = next(info, QrcodeActivity.class);

        // 等页面打开时的图片加载（“请稍候...”）结束：还没有二维码
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A user who never uploaded has an empty QR string, not null.
        assertEquals("", MyApplication.getInstance().getQrcode());
        String before = "";
        for (int round = 0; round < 2; round++) {
            // 0x111111 times 1 and 2 gives 0x111111 and 0x222222, so the two rounds upload
            // different bytes.
            File code = png("qrcode" + round, 0x111111 * (round + 1));
            qrcode.findViewById(R.id.modify_qrcode).performClick();
            pickFromAlbum(qrcode, code);
            // The lambda needs an effectively final copy of before.
            String old = before;
            TestSupport.waitFor(() -> !old.equals(MyApplication.getInstance().getQrcode()));
            // 第二次是替换：仍只有一张
            JsonArray saved = images(user, "3");
            assertEquals(1, saved.size());
            String src = saved.get(0).getAsJsonObject().get("image_src").getAsString();
            // The cached QR value is the full URL, ActionURL.URL plus image_src, unlike the logo,
            // which is cached as a relative path.
            assertEquals(ActionURL.URL + src, MyApplication.getInstance().getQrcode());
            assertArrayEquals(Files.readAllBytes(code.toPath()), fetch(src));
            // Stored in the same full-URL form as the cache, so the next round waits for a real
            // change.
            before = ActionURL.URL + src;
        }
        MyActivity again = Robolectric.buildActivity(MyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyActivity.class)).setup().get();
        TestSupport.waitFor(() -> "已上传".equals(text(again, R.id.middle_qrcode)));
    }

    @Test
    public void imageRulesOfTheServer() throws Exception {
        User owner = TestSupport.loginNewUser("甲物流");
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("imgType", "1")).setup().get();
        upload(album, R.id.upload_btn, png("owned", 0x445566));
        TestSupport.waitFor(() -> images(owner, "1").size() == 1);
        String imageId = images(owner, "1").get(0).getAsJsonObject().get("image_id").getAsString();

        User other = TestSupport.loginNewUser("乙物流");
        // A valid token for another user still cannot delete the owner's image.
        JsonObject refused = TestSupport.post(ActionURL.DELIMG, "userId", other.getUser_id(), "token", other.getToken(), "imageId", imageId);
        assertEquals("无权删除该图片", refused.get("message").getAsString());
        assertEquals(1, images(owner, "1").size());
        JsonObject noFile = TestSupport.post(ActionURL.MODIFYCOMPANY, "userId", other.getUser_id(), "token", other.getToken(), "imageType", "1");
        assertEquals("请选择要上传的图片", noFile.get("message").getAsString());
        JsonObject notLoggedIn = TestSupport.post(ActionURL.DETAILIMG, "userId", owner.getUser_id(), "token", "x", "imageType", "1");
        // A wrong token gives ret 2, which differs from the ret 1 seen for a save with no fields
        // in CompanyFieldsTest.
        assertEquals(2, notLoggedIn.get("ret").getAsInt());
    }

    /** 点 button 弹出“拍照 / 从相册选择”，从相册选 file */
    private static void upload(Activity page, int button, File file) {
        page.findViewById(button).performClick();
        pickFromAlbum(page, file);
    }

    private static void pickFromAlbum(Activity page, File file) {
        pickFromAlbum(page, Uri.fromFile(file));
    }

    private static void pickFromAlbum(Activity page, Uri picked) {
        // Some pages show the photo/album chooser first and some start the picker directly, so the
        // chooser is handled only when it is showing. Entry 1 must read 从相册选择.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            assertEquals("从相册选择", ((TextView) items.getChildAt(1)).getText().toString());
            items.getChildAt(1).performClick();
        }
        // Consumes the queued for-result intent; it must be a pick, and the reply carries the
        // chosen file's URI as its data.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** 证件、合作伙伴页：点加号从相册选图，裁剪后加在本页（还未上传） */
    private static void addLocalImage(Activity page, File file) {
        // Id 0 is the add view on these pages; afterwards the crop request is answered OK with no
        // data, so the page uses its own output file.
        page.findViewById(0).performClick();
        pickFromAlbum(page, file);
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** 编辑模式下勾选第一张，删除 */
    private static void deleteFirst(Activity page, GridView grid) {
        page.findViewById(R.id.toggle_tv).performClick();
        // The check mark becomes visible only in edit mode; tapping the image before that would
        // not select it.
        TestSupport.waitFor(() -> grid.getChildAt(0).findViewById(R.id.toggle_img).getVisibility() == View.VISIBLE);
        grid.getChildAt(0).findViewById(R.id.img_album).performClick();
        page.findViewById(R.id.delete_btn).performClick();
        TestSupport.waitFor(() -> "成功删除".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 删除后重新加载：再进编辑、没勾选就点删除，提示先选图片（删掉的那张不再算选中） */
    private static void assertNothingChosenAfterReload(Activity page) {
        page.findViewById(R.id.toggle_tv).performClick();
        // The toast count is taken first, so a toast with the same text shown earlier cannot
        // satisfy the wait.
        int shown = ShadowToast.shownToastCount();
        page.findViewById(R.id.delete_btn).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("请选择要删除的图片", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The checked IOException becomes an AssertionError so this can be called inside waitFor
     * lambdas, which cannot throw checked exceptions.
     */
    private static JsonArray images(User user, String type) {
        try {
            return TestSupport.post(ActionURL.DETAILIMG, "userId", user.getUser_id(), "token", user.getToken(),
                    "imageType", type).getAsJsonArray("result");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static File png(String name, int rgb) throws IOException {
        // A solid 8×8 image; the colour alone makes each test file's bytes distinct. The file is
        // written to the app cache directory, and the same name overwrites the earlier file.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private static byte[] fetch(String src) throws IOException {
        // Image paths are relative and get the server base prefixed, so a full URL from the cache
        // must not be passed here.
        try (InputStream in = new URL(ActionURL.URL + src).openStream()) {
            return in.readAllBytes();
        }
    }

    private static int status(String src) throws IOException {
        // getResponseCode is read instead of opening the stream, because for an HttpURLConnection
        // opening the stream on a 404 throws rather than returning the code.
        return ((java.net.HttpURLConnection) new URL(ActionURL.URL + src).openConnection()).getResponseCode();
    }
}
