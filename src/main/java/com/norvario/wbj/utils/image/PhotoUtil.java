/*
 * Gets an image from the camera or the gallery, optionally runs it through the system crop
 * activity, and reports the resulting Uri to a listener. The host activity must forward its
 * onActivityResult here, where each request code is mapped to a Uri and then either cropped or
 * reported. The static photoUri and cropUri fields carry output file locations across each round
 * trip, so takePhoto or cropPhoto must run before the matching result arrives. Cancelled results
 * trigger no callback.
 */
package com.norvario.wbj.utils.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.norvario.wbj.utils.MyConstant;
import com.norvario.wbj.widget.ActionSheetDialog;

import java.io.File;

/**
 * 选择图片：拍照或从相册选取，可选裁剪。
 * 页面在 onActivityResult 里把结果交给 PhotoUtil.onActivityResult，
 * 得到图片后通过 OnPhotoListener.onPhotoSuccess 回调（取图失败时 uri 为 null）。
 */
public class PhotoUtil {

    /** 拍照 */
    public static final int REQUEST_TAKE_PHOTO = 7001;
    /** 相册 */
    public static final int REQUEST_PICK_PHOTO = 7002;
    /** 裁剪 */
    public static final int REQUEST_CROP_PHOTO = 7003;

    /** 裁剪比例：1:1 */
    public static final int CROP_SQUARE = 0;
    /** 裁剪比例：2:1（轮播图） */
    public static final int CROP_BANNER = 1;

    /**
     * Receives the chosen image Uri, or null when a gallery result carried no data.
     */
    public interface OnPhotoListener {
        void onPhotoSuccess(Uri uri);
    }

    /**
     * This field is static, so one listener serves every caller until it is replaced; an activity
     * that implements the interface still takes precedence in notifySuccess.
     */
    private static OnPhotoListener onPhotoListener;

    /** 拍照输出的文件 */
    private static Uri photoUri;
    /** 裁剪输出的文件 */
    private static Uri cropUri;

    private PhotoUtil() {
    }

    /**
     * 设置取图回调；传给 onActivityResult 的页面自己实现了 OnPhotoListener 时，以页面为准
     */
    public static void setOnPhotoListener(OnPhotoListener listener) {
        onPhotoListener = listener;
    }

    /**
     * 弹出选择框：拍照 / 从相册选择
     */
    public static void showImagePickDialog(final Activity activity) {
        // Each sheet item calls the matching public method with the same activity.
        new ActionSheetDialog(activity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                takePhoto(activity);
                            }
                        })
                .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                pickPhoto(activity);
                            }
                        }).show();
    }

    /**
     * 拍照，照片保存到 MyConstant.PhotoDir
     */
    public static void takePhoto(Activity activity) {
        // The camera writes to this file instead of returning image data, and the Uri is kept
        // statically so the later result can find it.
        photoUri = Uri.fromFile(newImageFile("IMG_"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startForResult(activity, intent, REQUEST_TAKE_PHOTO, "无法打开相机");
    }

    /**
     * 从相册选择
     */
    public static void pickPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setDataAndType sets the same Uri again and adds an image MIME type.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startForResult(activity, intent, REQUEST_PICK_PHOTO, "无法打开相册");
    }

    /**
     * 处理拍照、相册的结果，不裁剪
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Same as the full overload with crop set to false; cropType is then never used.
        onActivityResult(activity, requestCode, resultCode, data, false, CROP_SQUARE);
    }

    /**
     * 处理拍照、相册、裁剪的结果；其他请求码不处理
     *
     * @param crop     取到图片后是否先裁剪
     * @param cropType 裁剪比例：CROP_SQUARE 1:1，CROP_BANNER 2:1
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                        boolean crop, int cropType) {
        // An activity can forward every result unconditionally, because unrelated request codes
        // are ignored.
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_PICK_PHOTO
                && requestCode != REQUEST_CROP_PHOTO) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // 用户取消，不回调
            return;
        }
        Uri uri = null;
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // The result intent is not read here; the Uri saved by takePhoto is used.
                uri = photoUri;
                break;
            case REQUEST_PICK_PHOTO:
                // A null intent, or one without a data Uri, gives null, and that null is still
                // reported because cropping is skipped for null.
                uri = data == null ? null : data.getData();
                break;
            case REQUEST_CROP_PHOTO:
                // The saved cropUri is reported directly, so a crop result is never cropped a
                // second time.
                notifySuccess(activity, cropUri);
                return;
        }
        // With crop true and a gallery Uri, cropping starts and the listener fires only when
        // REQUEST_CROP_PHOTO returns; with crop false it fires right away.
        if (crop && uri != null) {
            cropPhoto(activity, uri, cropType);
        } else {
            notifySuccess(activity, uri);
        }
    }

    /**
     * 裁剪图片，结果写入新文件
     */
    private static void cropPhoto(Activity activity, Uri uri, int cropType) {
        cropUri = Uri.fromFile(newImageFile("CROP_"));
        // CROP_BANNER gives a 2:1 aspect and 720x360 output; any other value, CROP_SQUARE
        // included, gives 1:1 and 360x360.
        int aspectX = cropType == CROP_BANNER ? 2 : 1;
        int outputX = cropType == CROP_BANNER ? 720 : 360;
        int outputY = 360;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // These flags let the crop activity read the source Uri and write to the output Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // Setting return-data to false and passing EXTRA_OUTPUT asks for the image to be written
        // to cropUri instead of being returned in the intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startForResult(activity, intent, REQUEST_CROP_PHOTO, "无法裁剪图片");
    }

    private static void notifySuccess(Activity activity, Uri uri) {
        OnPhotoListener listener = onPhotoListener;
        // 页面自己实现了回调时以页面为准
        if (activity instanceof OnPhotoListener) {
            listener = (OnPhotoListener) activity;
        }
        // With neither an activity listener nor a static listener, the result is dropped without
        // notice.
        if (listener != null) {
            listener.onPhotoSuccess(uri);
        }
    }

    /**
     * Creates the photo directory when needed and names each file with the prefix, the current
     * time in milliseconds and ".jpg".
     */
    private static File newImageFile(String prefix) {
        File dir = new File(MyConstant.PhotoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    /**
     * When no activity can handle the intent, a short toast shows failHint and no result will
     * arrive; the Uri set just before the call stays stored.
     */
    private static void startForResult(Activity activity, Intent intent, int requestCode, String failHint) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, failHint, Toast.LENGTH_SHORT).show();
        }
    }
}
