/*
 * Shows a non-cancelable update dialog and downloads an APK to a fixed path with xUtils HttpUtils,
 * but only when external storage is mounted. It then passes the downloaded file to the system
 * package installer. The dialog and the progress listener are static fields shared by every call,
 * so the listener must be set before downloadAPK to receive start and progress events. A second
 * download replaces the dialog that the first download's callbacks dismiss. deleteAPK removes the
 * file at the same fixed path.
 */
package com.norvario.wbj.utils.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.norvario.wbj.dialog.UpdateAlertDialog;
import com.norvario.wbj.utils.MyConstant;
import com.norvario.wbj.utils.Toasty;

import java.io.File;

public class DownloadUtil {
    public interface OnLoadingCallBack {
        void onStart();
        void onUpdate(long total, long current, boolean isUploading);
    }
    /**
     * Optional listener that stays in place until replaced, and is used by every later download.
     */
    private static OnLoadingCallBack onLoadingCallBack;
    private static String path;// 文件下载保存路径
    private static UpdateAlertDialog dialog;
    public static void setOnLoadingCallBack(OnLoadingCallBack onLoadingCallBack) {
        DownloadUtil.onLoadingCallBack = onLoadingCallBack;
    }
    public static void downloadAPK(final Context context, String content, String mDownloadUrl) {
        // Built here but shown only in onStart, and setCancelable(false) keeps the user from
        // closing it mid-download.
        dialog = new UpdateAlertDialog(context)
                .builder()
                .setTitle("升级提示")
                .setMsg(content)
                .setCancelable(false);
        // 判断SD卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            path = MyConstant.ApkPath;
            // 开始下载
            HttpUtils httpUtils = new HttpUtils();
            // The two flags are xUtils autoResume (true) and autoRename (false), so a partial file
            // at path can be resumed.
            httpUtils.download(mDownloadUrl, path, true, false, new RequestCallBack<File>() {
                 // 下载成功
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    File file = responseInfo.result;
                    // Dismissed before installing so the dialog is not left over the installer
                    // screen.
                    dialog.dismiss();
                    installAPK(context, file);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Failure also closes the dialog, since it cannot be cancelled by the user.
                    dialog.dismiss();
                    Toasty.error(context, "下载失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // 下载开始时候，提示用户

                    dialog.show();
                    // Null check because the listener is optional and may never have been set.
                    if(onLoadingCallBack != null){
                        onLoadingCallBack.onStart();
                    }
                }

                // 下载进度回调
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    if(onLoadingCallBack != null){
                        // Passes byte counts straight through, for example total 2000 and current
                        // 500 means a quarter done.
                        onLoadingCallBack.onUpdate(total, current, isUploading);
                    }
                }
            });
        } else {
            Toasty.error(context, "SD卡不可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 安装APK 开启意图,安装新版本
     *
     * @param context
     */
    public static void installAPK(final Context context, File file) {
        // The context must be an Activity, because it is cast to start the installer with request
        // code 666.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A file-scheme URI plus the APK MIME type routes the intent to the package installer.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        ((Activity) context).startActivityForResult(intent, 666);
    }

    /**
     * 删除apk文件
     */
    public static void deleteAPK() {
        File files = new File(MyConstant.ApkPath);
        // isFile skips the delete when nothing is there or the path is a directory.
        if (files.isFile()) {
            Log.e("file", "success");
            files.delete();
        }
    }

}
