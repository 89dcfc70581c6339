/*
 * Turns a JSON response into the app's User and stores it on the application singleton. It also
 * loads an avatar into an ImageView with rounded corners. parseUser takes the user from the
 * response's result field, and setAvatar configures the shared image loader before each display.
 */
package com.norvario.wbj.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.norvario.wbj.R;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUtil {
    private UserUtil() {
    }

    /**
     * Malformed content throws JSONException. A missing or empty result field yields null and
     * leaves the stored user unchanged. optString turns a nested JSON object under result into its
     * text, which JsonUtil then maps to User.
     */
    public static User parseUser(String content) throws JSONException {
        JSONObject joResult = new JSONObject(content);
        String result = joResult.optString("result");
        User user = null;
        if (!TextUtils.isEmpty(result)) {
            user = JsonUtil.fromJson(result, User.class);
            MyApplication instance = MyApplication.getInstance();
            instance.setUser(user);
        }
        return user;
    }


    public static void setAvatar(Context context, ImageView img, String headUrl) {

        // The global ImageLoader is initialised with this configuration on every call, before
        // getInstance is used for the display below.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        ImageLoader.getInstance().init(config);

        float density = context.getResources().getDisplayMetrics().density;
        // Converts forty density-independent pixels to device pixels: a density of 2.0 gives a
        // corner radius of 80 px.
        int cornerRadiusPixels = (int) (density * 40);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The view's current drawable stays visible while loading, and head_icon replaces it on
        // failure. RGB_565 uses two bytes per pixel instead of the four used by ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                // 在正在加载时显示的图片
                .showImageOnLoading(img.getDrawable())
                // 加载失败时显示的图片
                .showImageOnFail(R.drawable.head_icon).resetViewBeforeLoading(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).displayer(new RoundedBitmapDisplayer(cornerRadiusPixels)).build();
        imageLoader.displayImage(headUrl, img, options);
    }


}
