// Missing piece of the com.syrovia SDK (common), written from its callers for running under
// Robolectric: byte array helpers (hex text and copying).
package com.syrovia.common;

/**
 * 数组帮助类
 */
public abstract class DzArrays {
	/**
	 * 说明：十六进制文本中每个数值前面的分隔方式
	 */
	public static enum HexSeperator {
		/** 无分隔 */
		None,
		/** 以空格分隔 */
		Space,
		/** 以0x开头 */
		WithOx
	}

	/**
	 * 把{@code data}中从{@code offset}开始的{@code length}个字节，转换为以空格分隔的十六进制文本，
	 * 例如 { 0x1E, 0x03 } 返回 "1E 03"；越界部分被忽略，{@code data}为null时返回 "(null)"。
	 */
	public static String toString(byte[] data, int offset, int length) {
		if (data == null) return "(null)";
		if (offset < 0) offset = 0;
		int end = Math.min(data.length, offset + Math.max(0, length));
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < end; ++i) {
			sb.append(DzInteger.toHexString(data[i], true, i == offset ? HexSeperator.None : HexSeperator.Space));
		}
		return sb.toString();
	}

	/**
	 * 把{@code src}中[{@code srcStart}, {@code srcEnd})的字节复制到{@code dst}的{@code dstOffset}位置，
	 * 源和目标可以是同一个数组（区域重叠时也能正确复制）。
	 *
	 * @return 实际复制的字节数
	 */
	public static int copyTo(byte[] dst, int dstOffset, byte[] src, int srcStart, int srcEnd) {
		if (dst == null || src == null || dstOffset < 0 || srcStart < 0) return 0;
		srcEnd = Math.min(srcEnd, src.length);
		int count = Math.min(srcEnd - srcStart, dst.length - dstOffset);
		if (count <= 0) return 0;
		System.arraycopy(src, srcStart, dst, dstOffset, count);
		return count;
	}
}
