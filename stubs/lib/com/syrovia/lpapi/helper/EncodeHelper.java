// Missing piece of the com.syrovia SDK (lpapi), written from its callers for running under
// Robolectric: turns a text into a barcode bitmap for AtBitmap (zxing core does the encoding).
package com.syrovia.lpapi.helper;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.syrovia.barcode.encode.Barcode1DEncoder;
import com.syrovia.barcode.encode.EncodeResult;
import com.syrovia.barcode.encode.QRCodeEncoder;
import com.syrovia.lpapi.AtBitmap;

import java.util.EnumMap;
import java.util.Map;

/**
 * 条码图片生成帮助类
 * <p>
 * 条码类型取值与LPAPI一致：一维码 24(CODE39)、25(ITF25)、26(CODABAR)、28(CODE128)、60(自动选择)；
 * 二维码见{@link AtBitmap.BarcodeType2D}。
 */
public class EncodeHelper {
	/** 一维码类型 */
	private static final int BARCODE_CODE39 = 24;
	private static final int BARCODE_ITF25 = 25;
	private static final int BARCODE_CODABAR = 26;
	private static final int BARCODE_CODE128 = 28;
	private static final int BARCODE_AUTO = 60;

	private final String mContent;
	private int mBarcodeFormat = BARCODE_AUTO;
	/** 为true时背景为白色，否则背景透明 */
	private boolean mWhiteBackground = false;

	public EncodeHelper(String content) {
		mContent = content;
	}

	public void setBarcodeFormat(int barcodeFormat) {
		mBarcodeFormat = barcodeFormat;
	}

	public void setBackgroundColor(boolean white) {
		mWhiteBackground = white;
	}

	/**
	 * 生成不超过{@code width}x{@code height}的条码图片，每个模块占整数个像素；
	 * 指定的尺寸放不下条码时返回null。
	 */
	public Bitmap encodeAsBitmap(int width, int height) {
		if (width <= 0 || height <= 0) return null;
		try {
			switch (mBarcodeFormat) {
				case AtBitmap.BarcodeType2D.QR_CODE: {
					EncodeResult result = new QRCodeEncoder().encode(mContent, width, height);
					return result == null ? null : toBitmap(result.matrix, 0);
				}
				case AtBitmap.BarcodeType2D.PDF_417: {
					Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
					hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
					hints.put(EncodeHintType.MARGIN, 0);
					BitMatrix matrix = new PDF417Writer().encode(mContent == null ? "" : mContent,
							BarcodeFormat.PDF_417, width, height, hints);
					// PDF417Writer按比例放大，可能超出指定范围
					return matrix.getWidth() > width || matrix.getHeight() > height ? null : toBitmap(matrix, 0);
				}
				default: {
					EncodeResult result = new Barcode1DEncoder(get1DFormat(mBarcodeFormat)).encode(mContent, width, height);
					// 一维码只生成一行，按指定高度拉伸
					return result == null ? null : toBitmap(result.matrix, height);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 自动选择（及不支持的类型）返回null，由Barcode1DEncoder选择 */
	private static BarcodeFormat get1DFormat(int barcodeFormat) {
		switch (barcodeFormat) {
			case BARCODE_CODE39:
				return BarcodeFormat.CODE_39;
			case BARCODE_ITF25:
				return BarcodeFormat.ITF;
			case BARCODE_CODABAR:
				return BarcodeFormat.CODABAR;
			case BARCODE_CODE128:
				return BarcodeFormat.CODE_128;
			default:
				return null;
		}
	}

	/**
	 * 把{@code matrix}转换为黑白位图；{@code height}大于0时，把第一行拉伸到该高度（用于一维码）。
	 */
	private Bitmap toBitmap(BitMatrix matrix, int height) {
		if (matrix == null) return null;
		int w = matrix.getWidth();
		int h = height > 0 ? height : matrix.getHeight();
		int background = mWhiteBackground ? Color.WHITE : Color.TRANSPARENT;
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; ++y) {
			int srcY = height > 0 ? 0 : y;
			for (int x = 0; x < w; ++x) {
				pixels[y * w + x] = matrix.get(x, srcY) ? Color.BLACK : background;
			}
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
		return bmp;
	}
}
