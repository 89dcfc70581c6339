// Missing piece of the com.syrovia SDK (data), written from its callers for running under
// Robolectric: the binary package that a printer sends over Bluetooth.
package com.syrovia.data;

import java.io.InvalidObjectException;

/**
 * 设备发给主机的数据包，格式：
 * <pre>
 * [0x7F 起始字节] [命令] [数据长度N] [N个数据字节] [校验]
 * </pre>
 * 校验字节是命令、数据长度和数据各字节之和的低8位。
 * 起始字节在文本命令允许的首字节（0x00 ~ 0x7E）之外，所以不会和文本命令混淆。
 */
public class DataPackage {
	/** 设备发给主机的数据包的起始字节 */
	public static final byte DEVICE_TO_HOST_DATA_START = 0x7F;

	/** 起始字节、命令、长度、校验共4个字节 */
	protected static final int PACKAGE_OVERHEAD = 4;

	/** 命令 */
	public final int cmd;
	/** 数据（不含起始、命令、长度和校验字节） */
	public final byte[] data;

	protected DataPackage(int cmd, byte[] data) {
		this.cmd = cmd & 0xff;
		this.data = data == null ? new byte[0] : data;
	}

	/**
	 * 从{@code buffer}中{@code offset}开始的{@code length}个字节解析数据包。
	 *
	 * @return 数据包；数据还不完整时返回null。
	 * @throws InvalidObjectException 起始字节或校验字节不正确。
	 */
	public static DataPackage valueOf(byte[] buffer, int offset, int length) throws InvalidObjectException {
		if (buffer == null || offset < 0 || length <= 0 || offset + length > buffer.length) {
			return null;
		}
		if (buffer[offset] != DEVICE_TO_HOST_DATA_START) {
			throw new InvalidObjectException("Invalid package start byte");
		}
		if (length < 3) {
			return null;
		}

		int dataLen = buffer[offset + 2] & 0xff;
		int total = PACKAGE_OVERHEAD + dataLen;
		if (length < total) {
			return null;
		}

		int sum = 0;
		for (int i = offset + 1; i < offset + total - 1; ++i) {
			sum += buffer[i] & 0xff;
		}
		if ((byte) sum != buffer[offset + total - 1]) {
			throw new InvalidObjectException("Invalid package checksum");
		}

		byte[] data = new byte[dataLen];
		System.arraycopy(buffer, offset + 3, data, 0, dataLen);
		return new DataPackage(buffer[offset + 1], data);
	}
}
