// Missing piece of the com.syrovia SDK (barcode), written from its callers for running under
// Robolectric: the base of QRCodeEncoder and Barcode1DEncoder (zxing core does the encoding).
package com.syrovia.barcode.encode;

import com.google.zxing.EncodeHintType;

import java.util.EnumMap;
import java.util.Map;

/**
 * 条码编码器的基类
 */
public abstract class BarcodeEncoder {

	/**
	 * 根据要编码的文字，生成对应的编码结果。
	 *
	 * @param contentToEncode 要编码的文字。
	 * @param width           指定生成图片的宽度，可以为0（不限制宽度）。
	 * @param height          指定生成图片的高度。
	 */
	public abstract EncodeResult encode(String contentToEncode, int width, int height);

	/**
	 * 要编码的文字不能为null，null按空字符串编码。
	 */
	protected String getSafeContent(String contentToEncode) {
		return contentToEncode == null ? "" : contentToEncode;
	}

	/**
	 * 缺省的编码参数：文字按UTF-8编码（支持中文）。
	 */
	protected Map<EncodeHintType, Object> getDefaultHints() {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		return hints;
	}
}
