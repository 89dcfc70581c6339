/*
 * Static helpers for Android bitmaps. They decode a file, retrying with a growing sample size
 * until memory suffices, and save to a format chosen from the extension. They also rotate by
 * quarter turns, copy into a new pixel config or size, and compute gray levels. The adjustBitmap
 * overloads chain: the rotated variant calls rotateBitmap and then the config-only copy, and the
 * sized variant falls back to the config-only copy when the size is unchanged. Rotation and
 * copying return null when a bitmap cannot be allocated, and the config-only copy can return its
 * input unchanged, so callers that recycle must compare references.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 说明：图片操作的帮助类
 */
public abstract class DzBitmap {
	/**
	 * 说明：角度值
	 */
	public static enum Direction implements DzEnum.ValueEnum {
	    Normal(0),
	    Right90(90),
	    Rotate180(180),
	    Left90(270);
	    
		/**
		 * Degrees handed to Matrix.setRotate by rotateBitmap.
		 */
		private final int mValue;

		private Direction(int value) {
			mValue = value;
		}
		
		public int value() {
			return mValue;
		}
		
		/** 根据1/90/2/180/3/270获取对应角度值，{@code degree}先按360取模转换到0~360，其它值返回{@link #Normal}。 */
		public static Direction valueOf(int degree) {
			// 先转换到 0 ~ 360
			degree = (degree < 0 ? 360 - (-degree % 360) : degree % 360);
			// Small values 1 to 3 count quarter turns, so 2 and 180 both give Rotate180; the
			// default label shares the Normal branch.
			switch (degree) {
			default:
			case 0:
				return Normal;
			case 1:
			case 90:
				return Right90;
			case 2:
			case 180:
				return Rotate180;
			case 3:
			case 270:
				return Left90;
			}
		}
	}

	/**
	 * 根据角度对位图进行变换
	 */
	public static final Bitmap rotateBitmap(Bitmap bmp, Direction direction) {
		if (bmp == null) return null;
		//
		Matrix matrix = new Matrix();
		// The rotation is about the centre, and createBitmap sizes the result to the rotated
		// bounds, so a 90 or 270 turn swaps width and height.
		matrix.setRotate(direction.value(), bmp.getWidth() / 2f, bmp.getHeight() / 2f);
		Bitmap rotBmp = null;
		try {
			// If allocation runs out of memory, rotBmp stays null and null is returned.
			rotBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return rotBmp;
	}

	/**
	 * 说明：将{@code size1}在比例不变的情况下，缩放到{@code size2}的范围内。 获取{@code size1}在{@code size2}范围内能显示的最大的尺寸。 
	 */
	public static Point getSameRateSize(Point size1, Point size2) {
		// The cross-multiplied test asks whether size1 is relatively wider. If so, the width is
		// pinned to size2.x, otherwise the height to size2.y. For example, 400x200 into 100x100
		// gives 100x50 and 200x400 gives 50x100; integer division truncates the scaled side.
		return size1.x * size2.y > size1.y * size2.x ? 
				new Point(size2.x, size1.y * size2.x / size1.x)
			:	new Point(size1.x * size2.y / size1.y, size2.y);	
	}
	
	/**
	 * 从本地文件加载位图
	 */
	public static Bitmap loadFile(String file) {
		Bitmap bmp = null;
		if (DzFile.exists(file)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Scratch buffer for the decoder, reused across every retry.
			opts.inTempStorage = new byte[4096];
			// 以下代码很容易出现OOM，如果出现，则不断的尝试放大sampleSize，直到OOM消失 //
			for (int sampleSize = 1; ; sampleSize++) {
				try {
					opts.inSampleSize = sampleSize;
					bmp = BitmapFactory.decodeFile(file, opts);
					break;
				} catch (OutOfMemoryError e) {
					
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
		return bmp;
	}
	
	/**
	 * 保存到本地文件，会根据扩展名选择对应的保存格式
	 * <p>
	 * Android4.0之前，只有JPG/PNG支持
	 * <p>
	 * Android4.0之后，增加了WEBP支持
	 */
	@SuppressLint("NewApi")
	public static boolean saveFile(Bitmap bmp, String file) {
		boolean rc = false;
		if (bmp != null && !TextUtils.isEmpty(file)) {
			Bitmap.CompressFormat cf = Bitmap.CompressFormat.JPEG;
			int q = 95;
			// Extensions are compared with their leading dot, as in ".png".
			String ext = DzFile.getExtName(file);
			if (TextUtils.isEmpty(ext)) {
				// A name without an extension gets ".jpg" and keeps the JPEG default. An
				// unrecognised extension such as ".bmp" also writes JPEG bytes under the given
				// name, as does ".webp" below API 14.
				file += ".jpg";
			} else {
				if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg")) {
					cf = Bitmap.CompressFormat.JPEG;
				} else if (ext.equalsIgnoreCase(".png")) {
					cf = Bitmap.CompressFormat.PNG;
				} else if (Build.VERSION.SDK_INT >= 14 && ext.equalsIgnoreCase(".webp")) {
					cf = Bitmap.CompressFormat.WEBP;
				}
			}
			try {
				FileOutputStream out = new FileOutputStream(new File(file));
				try {
					// rc takes compress's own result. The finally closes the stream even when
					// compress throws, and any exception leaves rc false.
					rc = bmp.compress(cf, q, out);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rc;
	}

	/**
	 * 根据{@code cfg}创建一个和{@code bmp}同等大小的bitmap，并拷贝{@code bmp}的图像内容。 
	 */
	public static final Bitmap adjustBitmap(Bitmap bmp, Bitmap.Config cfg) {
		if (bmp == null) return null;
		// A matching config returns the very same object, not a copy.
		if (bmp.getConfig() == cfg) return bmp;
		try {
			// 分配和描画缓冲区 //
			Bitmap adjBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), cfg);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setDither(false); // 不使用抖动 //
			paint.setFilterBitmap(true); // 采用滤波 //
			Canvas canvas = new Canvas(adjBmp);
			// 描画传递过来的原始图像 //
			canvas.drawBitmap(bmp, 0, 0, paint);
			//
			return adjBmp;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 根据{@code cfg}创建一个指定大小{@code width}x{@code height}的bitmap，并拷贝{@code bmp}的图像内容。 
	 */
	public static final Bitmap adjustBitmap(Bitmap bmp, int width, int height, Bitmap.Config cfg) {
		if (bmp == null) return null;
		// A size that is not positive keeps the source dimension, so (0, 100) on a 200x300 bitmap
		// gives 200x100. The source is stretched to dst, not kept in proportion.
		width = width > 0 ? width : bmp.getWidth();
		height = height > 0 ? height : bmp.getHeight();
		if (width == bmp.getWidth() && height == bmp.getHeight())
			return adjustBitmap(bmp, cfg);
		try {
			// 分配和描画缓冲区 //
			Bitmap adjBmp = Bitmap.createBitmap(width, height, cfg);

			Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			Rect dst = new Rect(0, 0, width, height);

			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setDither(false); // 不使用抖动 //
			paint.setFilterBitmap(true); // 缩放时采用滤波 //
			Canvas canvas = new Canvas(adjBmp);
			// 描画传递过来的原始图像 //
			canvas.drawBitmap(bmp, src, dst, paint);
			//
			return adjBmp;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 根据角度对位图进行变换，并根据{@code cfg}创建一个同等大小的位图，拷贝变换后的图像内容。 
	 */
	public static final Bitmap adjustBitmap(Bitmap bmp, Direction direction, Bitmap.Config cfg) {
		Bitmap rotBmp = rotateBitmap(bmp, direction);
		Bitmap adjBmp = adjustBitmap(rotBmp, cfg);
		// rotBmp can be bmp itself, and adjBmp can be rotBmp when the config already matches, so
		// only a distinct intermediate is recycled. A null bmp yields null throughout.
		if (rotBmp != null && rotBmp != bmp && rotBmp != adjBmp)
			rotBmp.recycle();
		return adjBmp;
	}
	
	/**
	 * 获取颜色{@code color}的灰度值 color是ARGB 8位格式
	 */
	public static int toGray(int color) {
		int a = Color.alpha(color);
		// Fully transparent pixels count as white 0xff whatever their RGB.
		return a == 0 ? 0xff : toGray(Color.red(color), Color.green(color), Color.blue(color));
	}
	
	/**
	 * 获取RGB颜色{@code r} {@code g} {@code b}的灰度值 8位格式
	 */
	public static int toGray(int r, int g, int b) {
		// The weights sum to 65536, roughly 0.30, 0.59 and 0.11 in 16-bit fixed point, so >>16
		// rescales to 0..255. White 255,255,255 gives 255*65536>>16 = 255.
		int gray = (r * 19661 + g * 38666 + b * 7209);  
		return (gray >> 16) & 0xFF;
	}
}
