// Plain stand-in for the com.syrovia label printer API (IDzPrinter), for running under
// Robolectric: no printer is reached; DzPrinter keeps the jobs it was given (see DzPrinter).
package com.syrovia.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.lpapi.IAtBitmap;

import java.util.ArrayList;

/**
 * 标签打印机接口
 */
public interface IDzPrinter {

	/** 打印机的连接状态 */
	enum PrinterState {
		/** 未连接 */
		Disconnected,
		/** 正在连接 */
		Connecting,
		/** 已连接 */
		Connected,
		/** 正在打印 */
		Printing
	}

	/** 打印进度 */
	enum PrintProgress {
		/** 打印成功 */
		Success,
		/** 打印失败 */
		Failed
	}

	/** 打印过程中的提示信息 */
	enum ProgressInfo {
		/** 蓝牙适配器不可用（不存在或未开启） */
		AdapterDisabled
	}

	/** 打印机地址 */
	class PrinterAddress {
		/** 显示的名称（蓝牙设备名） */
		public final String shownName;
		/** 蓝牙MAC地址 */
		public final String macAddress;

		public PrinterAddress(String shownName, String macAddress) {
			this.shownName = shownName;
			this.macAddress = macAddress;
		}

		public PrinterAddress(BluetoothDevice device) {
			this(device.getName(), device.getAddress());
		}

		@Override
		public String toString() {
			return shownName + " (" + macAddress + ")";
		}
	}

	/** 搜索到的打印机的信息（本替身不搜索打印机，不带具体信息） */
	class PrinterInfo {
	}

	/** 打印机事件的回调，都在主线程中调用 */
	interface IDzPrinterCallback {
		void onPrinterDiscovery(PrinterAddress address, PrinterInfo info);

		void onStateChange(PrinterAddress address, PrinterState state);

		void onPrintProgress(PrinterAddress address, Object tag, PrintProgress progress, Object addi);

		void onProgressInfo(ProgressInfo info, Object data);
	}

	/** 初始化，之后的事件通过{@code callback}通知 */
	boolean init(Context context, IDzPrinterCallback callback);

	/** 开始连接打印机，连接结果通过onStateChange通知；无法开始连接时返回false */
	boolean connect(PrinterAddress address);

	/** 当前的连接状态 */
	PrinterState getPrinterState();

	/**
	 * 打印{@code api}已结束的任务的各页；{@code param}可带 PRINT_DIRECTION（打印方向，角度）和
	 * PRINT_COPIES（份数）。未连接或没有页面时返回false。
	 */
	boolean print(IAtBitmap api, Bundle param);

	/** 断开连接并释放资源 */
	void quit();

	/** 获取打印机实例 */
	class Factory {
		public static IDzPrinter getInstance() {
			return DzPrinter.getInstance();
		}

		/** 已配对的蓝牙打印机 */
		public static ArrayList<PrinterAddress> getAllPrinters() {
			ArrayList<PrinterAddress> printers = new ArrayList<>();
			for (BluetoothDevice device : BluetoothUtils.getBondedPrinters()) {
				printers.add(new PrinterAddress(device));
			}
			return printers;
		}
	}
}
