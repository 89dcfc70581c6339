/*
 * Drives taking, picking and cropping a picture through other apps, and keeps the file being
 * worked on in one static field. takePhoto and copyImageUri each create a fresh timestamped file
 * and point currentUri at it; the crop then writes back over that same uri. Results arrive in the
 * calling activity's onActivityResult, which after an album pick calls copyImageUri with the
 * returned uri before cropping. currentUri is shared by every caller and is cleared when a copy
 * fails or that file is deleted.
 */
package com.norvario.wbj.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.norvario.wbj.widget.ActionSheetDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、相册选图、裁剪工具。结果由调用方的onActivityResult按请求码处理：
 * 5001拍照，5002相册，5003裁剪；当前处理的图片始终是getCurrentUri()所指的本地文件。
 */
public class ImageUtil {

	private static final int REQUEST_CAMERA = 5001;
	private static final int REQUEST_ALBUM = 5002;
	private static final int REQUEST_CROP = 5003;

	/** 当前图片（拍照输出、相册复制件、裁剪输出都是这一个文件） */
	private static Uri currentUri;

	public static Uri getCurrentUri() {
		return currentUri;
	}

	/**
	 * 弹出选择框：拍照 / 从相册选择
	 */
	public static void showImagePickDialog(final Activity activity) {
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

	/** 拍照，照片写入新建的本地文件 */
	private static void takePhoto(Activity activity) {
		File file = createImageFile(activity);
		// currentUri is set before the camera starts, so it already names the output file when the
		// result comes back.
		currentUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, currentUri);
		startForResult(activity, intent, REQUEST_CAMERA, "无法打开相机");
	}

	/** 从相册选择 */
	private static void pickPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// setDataAndType sets the same uri again and adds an image type filter.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startForResult(activity, intent, REQUEST_ALBUM, "无法打开相册");
	}

	/**
	 * 把相册选中的图片复制为本地文件，之后的裁剪只修改这份复制件；复制失败时当前图片为空
	 */
	public static void copyImageUri(Activity activity, Uri sourceUri) {
		// Every pick creates a new file, so earlier copies stay in the folder unless
		// deleteImageUri removes them.
		File file = createImageFile(activity);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = activity.getContentResolver().openInputStream(sourceUri);
			// openInputStream can return null; in that case nothing is written and the current
			// image is cleared.
			if (in == null) {
				currentUri = null;
				return;
			}
			out = new FileOutputStream(file);
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			// currentUri changes only after the whole copy succeeds.
			currentUri = Uri.fromFile(file);
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is removed on error.
			file.delete();
			currentUri = null;
		} finally {
			// Both streams are closed on every path, including the early return.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * 裁剪图片，裁剪结果覆盖原文件
	 *
	 * @param outputX 输出宽度
	 * @param outputY 输出高度
	 */
	public static void cropImageUri(Activity activity, Uri uri, int outputX, int outputY) {
		// A null uri, for example after a failed copy, does nothing.
		if (uri == null) {
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The read and write grants let the crop app read the source and write its output to the
		// same uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// An aspect of 1:1 asks for a square crop, which is then scaled to outputX by outputY.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false and EXTRA_OUTPUT set, the result goes to the file rather than
		// into the intent as a bitmap.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startForResult(activity, intent, REQUEST_CROP, "无法裁剪图片");
	}

	/**
	 * 删除图片文件；删除的是当前图片时，当前图片置空
	 */
	public static void deleteImageUri(Context context, Uri uri) {
		if (uri == null) {
			return;
		}
		// If the uri cannot be resolved to a path, no file is deleted, but currentUri is still
		// cleared when it matches.
		String path = UriUtil.getRealFilePath(context, uri);
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
		if (uri.equals(currentUri)) {
			currentUri = null;
		}
	}

	/** 在应用的图片目录下新建一个以时间命名的jpg文件 */
	private static File createImageFile(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Falls back to internal storage when no external files directory is available.
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	private static void startForResult(Activity activity, Intent intent,
			int requestCode, String failHint) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// When no app can handle the intent, a short toast shows the hint and onActivityResult
			// is not called.
			Toast.makeText(activity, failHint, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Close errors are only printed, so they do not change the outcome of the copy.
	 */
	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
