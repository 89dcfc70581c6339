/*
 * Static helpers around the default BluetoothAdapter: checking its state, listing bonded devices,
 * looking devices up by MAC, driving pairing through reflective calls, closing sockets and
 * stopping discovery. Devices are classed as printers by name alone, either by whole-name match
 * against a legacy list or by a "model-serial" form whose digit serial carries an optional check
 * digit and two digits choosing the transport. isNameMatched and decodeScannedURL check and split
 * scanned codes against those names. The device and pairing helpers catch failures and return
 * false, null, an empty string or BOND_NONE instead of throwing.
 */
package com.syrovia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;

import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.R;
import com.syrovia.view.DzResource;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 用于识别蓝牙打印机的辅助类
 */
@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
public class BluetoothUtils {

    // Transport inferred from the device name by getPrinterType; None marks devices not recognised
    // as printers.
    public enum PrinterType {
        None,   // 非打印设备
        LSPP,   // 旧包方式传输
        SPP,    // 使用SPP传输的新包
        BLE,    // 使用BLE传输的新包
        Dual,   // 同时支持SPP传输和BLE传输的新包
    };

    public static final DzLog Log = DzLog.getLog("Bluetooth.Utils");

    // Table of check characters indexed by the serial checksum mod 10 in getPrinterType.
    static final String sDeTongCheckSum = "5682904137";

    /** 需要配对时的广播Action */
    public static final String ACTION_PAIRING_REQUEST    = "android.bluetooth.device.action.PAIRING_REQUEST";

    public static final int BOND_PAIRING_REQUEST      = 10000;

    /** 蓝牙串口的UUID */
    public static final UUID BLUETOOTH_SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // False when the device has no adapter or the query throws.
    public static boolean isAdapterEnabled() {
        boolean enabled = false;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // 检查是否有蓝牙适配器
            if (adapter != null) {
                enabled = adapter.isEnabled();
            }
        } catch (Throwable e) {
            Log.e("", "BluetoothUtils.isAdapterEnabled() failed for %s", e.toString());
        }
        return enabled;
    }

    // Returns null, not an empty set, when there is no adapter or the call fails.
    public static Set<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> bondedDevices = null;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // 检查是否有蓝牙适配器
            if (adapter != null) {
                bondedDevices = adapter.getBondedDevices();
            }
        } catch (Throwable e) {
            Log.e("", "BluetoothUtils.getBondedDevices() failed for %s", e.toString());
        }
        return bondedDevices;
    }

    // Never null; keeps only devices whose names getPrinterType accepts, legacy names included.
    public static Set<BluetoothDevice> getBondedPrinters() {
        Set<BluetoothDevice> allDevices = BluetoothUtils.getBondedDevices();
        Set<BluetoothDevice> devices = new HashSet<>();
        if (allDevices != null) {
            for (BluetoothDevice device : allDevices) {
                if (isPrinterDevice(device)) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    public static BluetoothDevice getRemoteDevice(String macAddress) {
        BluetoothDevice device = null;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                device = getRemoteDevice(adapter, macAddress);
            }
        } catch (Throwable e) {
            Log.e("", "BluetoothUtils.getRemoteDevice(%s) failed for %s", macAddress, e.toString());
        }
        return device;
    }

    public static BluetoothDevice getRemoteDevice(BluetoothAdapter adapter, String macAddress) {
        BluetoothDevice device = null;
        if (adapter != null) {
            try {
                // A malformed MAC string makes getRemoteDevice throw IllegalArgumentException;
                // that and any other exception give null.
                device = adapter.getRemoteDevice(macAddress);
            } catch (Exception e) {
                Log.e("", "BluetoothUtils.getRemoteDevice(.., %s) failed for %s", macAddress, e.toString());
            }
        }
        return device;
    }

    public static String getDeviceName(String macAddress) {
        return getDeviceName(BluetoothAdapter.getDefaultAdapter(), macAddress);
    }

    public static String getDeviceName(BluetoothAdapter adapter, String macAddress) {
        String deviceName = "";
        try {
            BluetoothDevice device = getRemoteDevice(adapter, macAddress);
            // Empty string when the lookup fails, though getName() itself may still return null.
            deviceName = device == null ? "" : device.getName();
        } catch (Throwable e) {
        }
        return deviceName;
    }

    public static int getDeviceBondState(String macAddress) {
        return getDeviceBondState(BluetoothAdapter.getDefaultAdapter(), macAddress);
    }

    public static int getDeviceBondState(BluetoothAdapter adapter, String macAddress) {
        // BOND_NONE doubles as the answer for an unknown device or a failed lookup.
        int bondState = BluetoothDevice.BOND_NONE;
        try {
            BluetoothDevice device = getRemoteDevice(adapter, macAddress);
            if (device != null) {
                bondState = device.getBondState();
            }
        } catch (Throwable e) {
        }
        return bondState;
    }

    /**
     * 通过反射进行配对
     */
    public static boolean createBond(BluetoothDevice btDevice) {
        boolean result = false;
        try {
            @SuppressWarnings("rawtypes")
            Class[] parameterTypes = null;
            Method m = btDevice.getClass().getMethod("createBond", parameterTypes);
            Object[] parameterValues = null;
            Boolean returnValue = (Boolean) m.invoke(btDevice, parameterValues);
            result = returnValue.booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 通过反射进行取消配对
     */
    public static boolean removeBond(BluetoothDevice btDevice) {
        boolean result = false;
        try {
            @SuppressWarnings("rawtypes")
            Class[] parameterTypes = null;
            Method m = btDevice.getClass().getMethod("removeBond", parameterTypes);
            Object[] parameterValues = null;
            Boolean returnValue = (Boolean) m.invoke(btDevice, parameterValues);
            result = returnValue.booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通过反射设置PIN
     */
    public static boolean setPin(BluetoothDevice btDevice, String pin) {
        boolean result = false;
        try {
            // A null pin throws here and is returned as false without logging.
            result = setPin(btDevice, pin.getBytes("UTF-8"));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 通过反射设置PIN
     */
    public static boolean setPin(BluetoothDevice btDevice, byte[] pin) {
        boolean result = false;
        try {
            Method m = btDevice.getClass().getMethod("setPin", byte[].class);
            Object[] parameterValues = { pin };
            Boolean returnValue = (Boolean) m.invoke(btDevice, parameterValues);
            result = returnValue.booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 通过反射取消用户输入PIN的请求
     *
     * @param device 请求输入PIN的设备
     * @return 调用的返回值，发生错误时返回false。
     */
    public static boolean cancelPairingUserInput(BluetoothDevice device) {
        boolean result = false;
        try {
            Method m = device.getClass().getMethod("cancelPairingUserInput");
            Object[] parameterValues = { };
            Boolean returnValue = (Boolean) m.invoke(device, parameterValues);
            result = returnValue.booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通过反射取消正在进行的配对。
     *
     * @param device 需要取消配对的设备。
     * @return 调用的返回值，发生错误时返回false。
     */
    public static boolean cancelBondProcess(BluetoothDevice device) {
        boolean result = false;
        try {
            Method m = device.getClass().getMethod("cancelBondProcess");
            Object[] parameterValues = { };
            Boolean returnValue = (Boolean) m.invoke(device, parameterValues);
            result = returnValue.booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 关闭连接并关闭SPP数据传输的输入输出流。
     *
     * @param socket 连接。
     */
    public static void closeSocket(BluetoothSocket socket) {
        // Each close has its own try so one failure does not stop the rest; both streams are
        // closed before the socket.
        if (socket != null) {
            try {
                socket.getInputStream().close();
            } catch (Throwable t) {
            }
            try {
                socket.getOutputStream().close();
            } catch (Throwable t) {
            }
            try {
                socket.close();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * 停止蓝牙打印机搜索
     */
    public static void cancelDiscovery() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // 检查是否正在搜索
            if (adapter != null && adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * 以传入的蓝牙设备名作为输入，获取设备的机器型号。
     * 只在名字中有“-”时，才返回“-”之前的部分。
     *
     * @param deviceName 蓝牙设备名
     * @return 如果名字中有“-”，则返回“-”左边的字符串，否则返回原输入。
     */
    public static String getPrinterModel(String deviceName) {
        // Uses the last '-', so "AB-CD-12345678" gives "AB-CD"; null, empty, names without '-' and
        // names starting with '-' come back unchanged.
        if (!TextUtils.isEmpty(deviceName)) {
            // 格式是 "Sxx-xxxxxxxxxxxxxxx"，“-”前面的是打印机型号信息
            int x = deviceName.lastIndexOf('-');
            if (x > 0) {
                deviceName = deviceName.substring(0, x);
            }
        }
        return deviceName;
    }

    /**
     * 检查传入的蓝牙设备是否是支持的蓝牙打印机。
     *
     * @param device 蓝牙设备。
     * @return 对于非蓝牙打印机返回None，对于旧蓝牙打印机返回PrinterType.LSPP，对于BLE蓝牙打印机返回PrinterType.BLE，对于双模蓝牙打印机返回PrinterType.Dual。
     */
    public static PrinterType getPrinterType(BluetoothDevice device) {
        // Legacy names are allowed here, still subject to DzPrinter.getSupportOldPackage().
        return device == null ? PrinterType.None : getPrinterType(device.getName(), true);
    }

    /**
     * 检查传入的蓝牙设备名是否是支持的蓝牙打印机名。
     *
     * @param deviceName 蓝牙设备名。
     * @return 对于非蓝牙打印机返回PrinterType.None，否则返回对应的打印机类型。
     */
    public static PrinterType getPrinterType(String deviceName) {
        return getPrinterType(deviceName, true);
    }

    /**
     * 检查传入的蓝牙设备名是否是支持的蓝牙打印机名。
     *
     * @param deviceName 蓝牙设备名。
     * @param supportOldPackage 是否要匹配旧包串口透传设备。
     * @return 对于非蓝牙打印机返回PrinterType.None，否则返回对应的打印机类型。
     */
    public static PrinterType getPrinterType(String deviceName, boolean supportOldPackage) {
        if (TextUtils.isEmpty(deviceName)) {
            return PrinterType.None;
        }

        // Legacy names need both the caller's flag and the global setting, are matched whole and
        // case-insensitively, and LegacyPrinterNames is reread on each call.
        if (supportOldPackage && DzPrinter.getSupportOldPackage()) {
            // 当有旧包传输的蓝牙打印机的时候，允许指定名字的蓝牙打印机
            String[] names = DzString.split(LegacyPrinterNames);
            if (names != null && names.length > 0) {
                for (String name : names) {
                    if (deviceName.equalsIgnoreCase(name.trim())) {
                        return PrinterType.LSPP;
                    }
                }
            }
        }

        // Requires a '-' after the first character and at least 8 characters after it, so
        // "AB-1234567" with 7 is rejected.
        int x = deviceName.lastIndexOf('-');
        if (x <= 0 || x + 8 >= deviceName.length()) {
            return PrinterType.None;
        }

        // 蓝牙打印机的命名规则：“型号-序列号”，序列号全为数字，至少8位
        //  第1、2位：决定传输方式
        //  第3位：校验位，为0时不校验
        String sn = deviceName.substring(x + 1);
        // Any non-digit in the serial rejects the name.
        if (!TextUtils.isDigitsOnly(sn)) {
            return PrinterType.None;
        }

        // Index 3 holds the check digit and '0' skips the check. Weights are 2, 3, 5 for indices
        // 0–2, then 7 at even and 9 at odd indices from 4. For serial 01234567: 0·2+1·3+2·5 = 13,
        // plus 4·7+5·9+6·7+7·9 = 178, giving 191, so index 3 must equal the table character at 191
        // % 10 = 1.
        if (sn.charAt(3) != '0') {
            // 如果第3位不是0，需要进行校验
            int checkSum = 0;
            // 计算第0、1、2位的校验结果
            checkSum += (sn.charAt(0) - '0') * 2;
            checkSum += (sn.charAt(1) - '0') * 3;
            checkSum += (sn.charAt(2) - '0') * 5;
            // 计算后面几位的校验结果
            for (int i = 4; i < sn.length(); i += 1) {
                checkSum += (sn.charAt(i) - '0') * ((i & 1) == 0 ? 7 : 9);
            }
            // 校验结果是否正确
            if (sDeTongCheckSum.charAt(checkSum % 10) != sn.charAt(3)) {
                return PrinterType.None;
            }
        }

        // Indices 1 and 2 form a two-digit number divided by 20 to pick the transport: "25" gives
        // 1, Dual, while 60–99 fall through to None.
        String st = sn.substring(1, 3);

        int s = Integer.parseInt(st) / 20;
        switch (s) {
            case 0: return PrinterType.SPP;     // 00-19为SPP串口透传
            case 1: return PrinterType.Dual;    // 20-39为SPP和BLE双模
            case 2: return PrinterType.BLE;     // 40-59为BLE数据传输
        }

        return PrinterType.None;
    }

    /**
     * 检查传入的蓝牙设备是否是支持的蓝牙打印机。
     *
     * @param device 蓝牙设备。
     * @return 对于非蓝牙打印机返回false，对于支持的蓝牙打印机返回true。
     */
    public static boolean isPrinterDevice(BluetoothDevice device) {
        return getPrinterType(device) != PrinterType.None;
    }

    /**
     * 检查传入的蓝牙设备名是否是支持的蓝牙打印机名。
     *
     * @param deviceName 蓝牙设备名。
     * @return 对于非蓝牙打印机返回false，对于支持的蓝牙打印机返回true。
     */
    public static boolean isPrinterDevice(String deviceName) {
        return getPrinterType(deviceName) != PrinterType.None;
    }

    /**
     * 检查传入的蓝牙设备名是否是支持的蓝牙打印机名。
     *
     * @param deviceName 蓝牙设备名。
     * @param supportOldPackage 是否要匹配旧包串口透传设备。
     * @return 对于非蓝牙打印机返回false，对于支持的蓝牙打印机返回true。
     */
    public static boolean isPrinterDevice(String deviceName, boolean supportOldPackage) {
        return getPrinterType(deviceName, supportOldPackage) != PrinterType.None;
    }

    /**
     * 根据传入的蓝牙打印机名和快捷码，判断其强关联性。
     *
     * @param deviceName 蓝牙打印机名。
     * @param QC 快捷码。
     * @return 对于非蓝牙打印机或者无强关联性，返回false，否则返回true。
     */
    public static boolean isNameMatched(String deviceName, String QC) {
        // Needs a name of at least 10 characters that passes the serial rules without the legacy
        // list, and a code of at least 6 characters.
        if (!TextUtils.isEmpty(deviceName) && deviceName.length() >= 10 && !TextUtils.isEmpty(QC) && QC.length() >= 6 && isPrinterDevice(deviceName, false)) {
            QC = DzString.toUpperCase(QC);
            // Only the last 6 characters of the code are used: their last 3 must equal the name's
            // last 3, and their third character must match a checksum of the name.
            if (DzString.isHex36(QC)) {
                QC = QC.substring(QC.length() - 6);
                if (deviceName.substring(deviceName.length() - 3).equals(QC.substring(3))) {
                    int sum = 0;
                    // Sums character codes weighted by 1-based position, reduced mod 36 before
                    // DzString.toHex36; the name is compared as given, not uppercased.
                    for (int i = 0; i < deviceName.length(); i++) {
                        sum += deviceName.charAt(i) * (i + 1);
                    }
                    return DzString.toHex36(sum % 36).charAt(0) == QC.charAt(2);
                }
            }
        }
        return false;
    }

    /**
     * 解码扫描到的快捷网址。
     *
     * @param QC 快捷网址。
     * @return 返回参数数组，第一个元素是参数类型，第二个元素是参数值；只有一段路径时返回 { "P", 路径 }。
     *         如果QC非法，则返回null。
     */
    public static String[] decodeScannedURL(String QC) {
        return decodeScannedURL(QC, null);
    }

    /**
     * 解码扫描到的快捷网址。
     *
     * @param QC 快捷网址。
     * @param host 快捷网址的域名，默认为QC.EXAMPLE。
     * @return 返回参数数组，第一个元素是参数类型，第二个元素是参数值；只有一段路径时返回 { "P", 路径 }。
     *         如果QC非法，则返回null。
     */
    public static String[] decodeScannedURL(String QC, String host) {
        if (TextUtils.isEmpty(QC)) {
            return null;
        }

        // Uppercasing covers the whole URL, so the returned path segments are uppercase too.
        QC = DzString.toUpperCase(QC.trim());

        try {
            // A malformed URL throws MalformedURLException, caught below to return null.
            URL url = new URL(QC);
            // Host compare ignores case and uses QC.EXAMPLE when host is null or empty.
            if (!DzString.equalsIgnoreCase(TextUtils.isEmpty(host) ? "QC.EXAMPLE" : host, url.getHost())) {
                return null;
            }

            // getFile() includes any query string, so it is split together with the path.
            String[] arguments = DzString.split(url.getFile(), '/');
            if (arguments == null || arguments.length <= 0) {
                return null;
            } else if (arguments.length == 1) {
                if (TextUtils.isEmpty(arguments[0])) {
                    return null;
                }
                // A single segment is returned as a bare P value.
                return new String[] { "P", arguments[0] };
            }

            // With two or more segments the first is a type of at most 2 characters and the second
            // must be non-empty; all segments are returned, so the array can be longer than two.
            if (TextUtils.isEmpty(arguments[0]) || arguments[0].length() > 2) {
                return null;
            }

            if (TextUtils.isEmpty(arguments[1])) {
                return null;
            }

            return arguments;
        } catch (Exception e) {
        }

        return null;
    }

    /** 旧包传输的打印机名称 */
    public static String LegacyPrinterNames = DzResource.getString(R.string.DzPrinter_legacy_printer_names);
}
