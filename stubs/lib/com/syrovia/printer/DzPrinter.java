// Plain stand-in for the com.syrovia label printer (DzPrinter), for running under Robolectric:
// no Bluetooth connection is made. Connecting succeeds, and each printed job (its page bitmaps,
// copies and direction) is kept in DzPrinter.printedJobs so that a test can read what would have
// been printed. Callbacks come on the main thread.
package com.syrovia.printer;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.common.DzConfig;
import com.syrovia.lpapi.IAtBitmap;
import com.syrovia.view.DzHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 标签打印机
 */
public class DzPrinter implements IDzPrinter {

	/** 一次打印的内容 */
	public static class PrintJob {
		/** 打印到的打印机 */
		public final PrinterAddress printer;
		/** 各页位图 */
		public final List<Bitmap> pages;
		/** 份数 */
		public final int copies;
		/** 打印方向（角度） */
		public final int direction;

		PrintJob(PrinterAddress printer, List<Bitmap> pages, int copies, int direction) {
			this.printer = printer;
			this.pages = pages;
			this.copies = copies;
			this.direction = direction;
		}
	}

	/** 打印过的任务，按打印的先后顺序 */
	public static final List<PrintJob> printedJobs = Collections.synchronizedList(new ArrayList<PrintJob>());

	private static DzPrinter sInstance = null;

	static synchronized DzPrinter getInstance() {
		if (sInstance == null) {
			sInstance = new DzPrinter();
		}
		return sInstance;
	}

	/**
	 * 是否支持旧包传输的蓝牙打印机（res: DzPrinter_support_old_package）
	 */
	public static boolean getSupportOldPackage() {
		return DzConfig.getBool(R.string.DzPrinter_support_old_package, true);
	}

	private IDzPrinterCallback mCallback = null;
	private PrinterAddress mAddress = null;
	private volatile PrinterState mState = PrinterState.Disconnected;

	private DzPrinter() {
	}

	@Override
	public boolean init(Context context, IDzPrinterCallback callback) {
		mCallback = callback;
		return context != null;
	}

	@Override
	public boolean connect(final PrinterAddress address) {
		if (address == null || !BluetoothAdapter.checkBluetoothAddress(address.macAddress)) {
			return false;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			notifyProgressInfo(ProgressInfo.AdapterDisabled);
			return false;
		}

		mAddress = address;
		setState(PrinterState.Connecting);
		DzHandler.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// 连接期间又连接了其它打印机或者退出时，不再更新状态
				if (mAddress == address && mState == PrinterState.Connecting) {
					setState(PrinterState.Connected);
				}
			}
		});
		return true;
	}

	@Override
	public PrinterState getPrinterState() {
		return mState;
	}

	@Override
	public boolean print(final IAtBitmap api, Bundle param) {
		if (api == null || mState != PrinterState.Connected) {
			return false;
		}
		List<Bitmap> pages = api.getJobPages();
		if (pages == null || pages.isEmpty()) {
			return false;
		}
		int copies = param == null ? 1 : Math.max(1, param.getInt("PRINT_COPIES", 1));
		int direction = param == null ? 0 : param.getInt("PRINT_DIRECTION", 0);
		final PrinterAddress printer = mAddress;
		printedJobs.add(new PrintJob(printer, pages, copies, direction));

		setState(PrinterState.Printing);
		DzHandler.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				IDzPrinterCallback callback = mCallback;
				if (callback != null) {
					callback.onPrintProgress(printer, api, PrintProgress.Success, null);
				}
				if (mState == PrinterState.Printing) {
					setState(PrinterState.Connected);
				}
			}
		});
		return true;
	}

	@Override
	public void quit() {
		if (mState != PrinterState.Disconnected) {
			setState(PrinterState.Disconnected);
		}
		mAddress = null;
		mCallback = null;
	}

	/** 改变状态，并在主线程中通知回调 */
	private void setState(final PrinterState state) {
		mState = state;
		final IDzPrinterCallback callback = mCallback;
		final PrinterAddress address = mAddress;
		if (callback != null) {
			DzHandler.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					callback.onStateChange(address, state);
				}
			});
		}
	}

	private void notifyProgressInfo(final ProgressInfo info) {
		final IDzPrinterCallback callback = mCallback;
		if (callback != null) {
			DzHandler.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					callback.onProgressInfo(info, null);
				}
			});
		}
	}
}
