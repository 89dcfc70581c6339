/*
 * Checks that the mini program screen shows the company's QR code. It logs in a new company, opens
 * MiniProActivity, and waits until the ImageView holds a bitmap. It then decodes that bitmap with
 * ZXing and compares the text with the page path for that company's id. NATIVE graphics mode is
 * needed so that the bitmap holds real pixels to decode.
 */
package com.norvario.wbj.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 小程序页：显示本公司的小程序码（GET_COMPANY_QR_CODE_URL 给出的图片）
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniProActivityTest {

    @Test
    public void showsTheCompanyQrCode() throws Exception {
        User user = TestSupport.loginNewUser("小程序物流");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniProActivity.class);
        MiniProActivity mini = Robolectric.buildActivity(MiniProActivity.class, intent).setup().get();
        ImageView image = mini.findViewById(R.id.iv);
        // The image arrives asynchronously, and a BitmapDrawable appears only once it has been
        // set.
        TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        // 读出画面上的二维码：指向本公司的小程序首页
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Pixels are copied row by row with stride equal to the width, which is the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // decode throws if no code is found, so a blank or wrong image fails the test.
        assertEquals("pages/index/index?companyId=" + user.getCompany_id(), new QRCodeReader().decode(binary).getText());
    }
}
