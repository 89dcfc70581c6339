// Missing piece of the com.syrovia SDK (bluetooth), written from its callers for running under
// Robolectric: a thread that reads a socket's input stream byte by byte.
package com.syrovia.bluetooth;

import com.syrovia.common.DzLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取蓝牙连接输入流的线程：每读到一个字节，调用一次{@link #onReadData(byte)}；
 * 流结束或读取出错时线程结束。
 */
public abstract class SocketReader extends Thread {

	public static final DzLog Log = DzLog.getLog("Bluetooth.Reader");

	protected final InputStream mInputStream;

	public SocketReader(InputStream inputStream) {
		this(inputStream, Thread.NORM_PRIORITY);
	}

	/**
	 * @param priority 线程优先级，Thread.MIN_PRIORITY ~ Thread.MAX_PRIORITY
	 */
	public SocketReader(InputStream inputStream, int priority) {
		super("SocketReader");
		mInputStream = inputStream;
		setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
	}

	@Override
	public void run() {
		if (mInputStream == null) return;
		try {
			int b;
			while (!isInterrupted() && (b = mInputStream.read()) >= 0) {
				onReadData((byte) b);
			}
		} catch (IOException e) {
			Log.e("", "SocketReader.run() stopped for %s", e.toString());
		}
	}

	/**
	 * 读到一个字节时，在读取线程中调用。
	 */
	protected abstract void onReadData(byte leadByte);
}
