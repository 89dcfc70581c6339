/*
 * Splits a socket byte stream into binary data packages, text commands, or chunks claimed by an
 * optional callback, all collected in one 512-byte buffer. onReadData gates each byte by a timeout
 * and an ignore window. appendAndProcessData then offers the buffer to the callback before trying
 * to parse a package or a terminated command, passing results to the subclass hooks.
 */
package com.syrovia.bluetooth;

import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.data.DataPackage;

import java.io.InputStream;
import java.io.InvalidObjectException;

public abstract class SocketPackageReader extends SocketReader {

	protected static final int MAX_PACKAGE_SIZE = 512;
	protected final byte[] mPackageBuffer = new byte[MAX_PACKAGE_SIZE];
	protected int mPackageBufLen = 0;
	protected OnDataCallback mOnDataCallback = null;
	/**
	 * Zero means idle, a positive value is the deadline for finishing a partial unit, and a
	 * negative value is the negated end of an ignore window during which bytes are dropped.
	 */
	protected long mReadUptimeMillis = 0;
	protected static final long mReadTimeoutMillis = 1000 * 10;
	protected static final long mReadIgnoreMillis = 1000 * 1;

	public SocketPackageReader(InputStream inputStream) {
		super(inputStream);
	}

	public SocketPackageReader(InputStream inputStream, int priority) {
		super(inputStream, priority);
	}

	public void clearBuffer() {
		mPackageBufLen = 0;
	}

	public void setOnDataCallback(OnDataCallback callback) {
		mOnDataCallback = callback;
		// Offers bytes that are already buffered to the new callback right away.
		processOnDataCallback();
	}

	@Override
	protected void onReadData(byte leadByte) {
		long nowUpdateMillis = SystemClock.uptimeMillis();
		if (mReadUptimeMillis != 0) {
			if (mReadUptimeMillis > 0) {
				// At the deadline the partial unit is discarded. With a deadline of 10000, a byte
				// at 10500 is also dropped and starts an ignore window to 11500, while a byte at
				// 11100 starts a fresh unit.
				if (nowUpdateMillis >= mReadUptimeMillis) {
					if (mPackageBufLen != 0) {
						Log.e("Ignored data: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
						mPackageBufLen = 0;
					}
					if (nowUpdateMillis < mReadUptimeMillis + mReadIgnoreMillis) {
						Log.e("Ignored data: 0x" + DzInteger.toHexString(leadByte));
						mReadUptimeMillis = -(nowUpdateMillis + mReadIgnoreMillis);
						return;
					}
				}
			} else {
				// Each byte inside the window is dropped and pushes the window out by another
				// second, so input must pause for a full second before it is accepted again.
				if (nowUpdateMillis < -mReadUptimeMillis) {
					Log.e("Ignored data: 0x" + DzInteger.toHexString(leadByte));
					mReadUptimeMillis = -(nowUpdateMillis + mReadIgnoreMillis);
					return;
				}
			}
		}
		if (appendAndProcessData(leadByte)) {
			if (mPackageBufLen > 0) {
				mReadUptimeMillis = nowUpdateMillis + mReadTimeoutMillis;
			} else {
				mReadUptimeMillis = 0;
			}
		} else {
			// Any rejection clears the buffer and starts an ignore window, so the rest of the bad
			// input is skipped.
			mReadUptimeMillis = -(nowUpdateMillis + mReadIgnoreMillis);
			mPackageBufLen = 0;
		}
	}

	protected boolean appendAndProcessData(byte b) {
		if (mPackageBufLen >= MAX_PACKAGE_SIZE) {
			Log.e("Package exceeds max package size!");
			return false;
		}
		mPackageBuffer[mPackageBufLen++] = b;
		if (mOnDataCallback != null) {
			// If the callback returned a negative value or consumed every byte, handling of this
			// byte ends here; otherwise the leftover bytes are still parsed below.
			if (processOnDataCallback()) {
				return true;
			} else if (mPackageBufLen <= 0) {
				return true;
			}
		}
		if (mPackageBuffer[0] == DataPackage.DEVICE_TO_HOST_DATA_START) {
			try {
				final DataPackage pack = DataPackage.valueOf(mPackageBuffer, 0, mPackageBufLen);
				// A null result leaves the bytes buffered to wait for more. Exceptions from the
				// subclass are only printed, so the buffer is still cleared.
				if (pack != null) {
					if (Log.vEnabled()) Log.v("onReadPackage: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
					try {
						onReadPackage(pack);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mPackageBufLen = 0;
				}
			} catch (InvalidObjectException e) {
				Log.e("Invalid package: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
				return false;
			}
		} else if (mPackageBuffer[0] < 0 || mPackageBuffer[0] >= 127) { // Only accept 0x00~0x7E as command leading byte!
			Log.e("Invalid leading byte: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
			return false;
		} else if (b == 0 || b == 0x0A || b == 0x0D) {
			if (mPackageBufLen > 1) {
				final String command = DzString.createStringWithTailZero(mPackageBuffer, 0, mPackageBufLen);
				if (command == null) {
					Log.e("Invalid command: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
					return false;
				} else {
					final String trimedStr = command.trim();
					if (!TextUtils.isEmpty(trimedStr)) {
						if (Log.vEnabled()) Log.v("onReadCommand: " + trimedStr);
						try {
							onReadCommand(trimedStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			mPackageBufLen = 0;
		}
		return true;
	}

	protected boolean processOnDataCallback() {
		int result = 0;
		int j = 0;
		// The offset advances by each positive return, and zero or a negative result stops the
		// loop. For example, six bytes with returns of 4 and then 0 leave two bytes copied to the
		// front and return false.
		while (j < mPackageBufLen) {
			if (mOnDataCallback == null || (result = mOnDataCallback.onData(
				mPackageBuffer, j, mPackageBufLen)) <= 0)
					break;
			j += result;
		}
		if (j > 0) {
			if (j < mPackageBufLen) {
				DzArrays.copyTo(mPackageBuffer, 0, mPackageBuffer, j, mPackageBufLen);
				mPackageBufLen -= j;
			} else {
				mPackageBufLen = 0;
			}
		}
		// True only when the last callback result was negative; with no callback this returns
		// false.
		return result < 0;
	}

	protected abstract void onReadCommand(String command);

	protected abstract void onReadPackage(DataPackage pack);

	public static interface OnDataCallback {
		/**
		 * @return number of bytes consumed if positive; zero waits for more data;
		 *         a negative value ends callback processing.
		 */
		int onData(byte[] buffer, int offset, int length);
	}

}
