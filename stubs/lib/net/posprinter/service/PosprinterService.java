// Plain stand-in for the posprinter SDK's PosprinterService (net.posprinter.service), for running
// under Robolectric: no Bluetooth port is opened. Connecting to a valid Bluetooth address succeeds,
// and every byte[] written while connected is kept, in order, in PosprinterService.sentData so that
// a test can read what would have been printed. Port work runs on one background thread, in the
// order it was asked for; callbacks come on the main thread.
package net.posprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each MyBinder keeps its own connected address, but sentData is static and shared by every
 * instance, and nothing here clears it, so a test should empty it before it runs. Port work goes
 * to a daemon thread and every UiExecute result is posted to the main looper, so under Robolectric
 * a test must wait for that thread and then idle the main looper before it sees onsucess or
 * onfailed.
 */
public class PosprinterService extends Service {

    /** 发送给打印机的数据，按发送的先后顺序 */
    public static final List<byte[]> sentData = Collections.synchronizedList(new ArrayList<byte[]>());

    /** 所有端口操作在同一个后台线程中依次执行 */
    private static final ExecutorService sPortExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "PosprinterService-port");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final MyBinder mBinder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class MyBinder extends Binder implements IMyBinder {
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        /** 当前连接的蓝牙地址，未连接时为null */
        private volatile String mConnectedAddress = null;

        @Override
        public void connectBtPort(final String bleAddress, final UiExecute uiExecute) {
            sPortExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean ok = bleAddress != null && BluetoothAdapter.checkBluetoothAddress(bleAddress);
                    if (ok) {
                        mConnectedAddress = bleAddress;
                    }
                    callback(uiExecute, ok);
                }
            });
        }

        @Override
        public void disconnectCurrentPort(final UiExecute uiExecute) {
            sPortExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean ok = mConnectedAddress != null;
                    mConnectedAddress = null;
                    callback(uiExecute, ok);
                }
            });
        }

        @Override
        public void writeDataByYouself(final UiExecute uiExecute, final ProcessData processData) {
            sPortExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mConnectedAddress == null || processData == null) {
                        callback(uiExecute, false);
                        return;
                    }
                    List<byte[]> data;
                    try {
                        data = processData.processDataBeforeSend();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        callback(uiExecute, false);
                        return;
                    }
                    if (data == null) {
                        callback(uiExecute, false);
                        return;
                    }
                    for (byte[] bytes : data) {
                        if (bytes != null) {
                            sentData.add(bytes);
                        }
                    }
                    callback(uiExecute, true);
                }
            });
        }

        @Override
        public void acceptdatafromprinter(final UiExecute uiExecute) {
            // 替身的打印机不发回数据：连接着时一直等待，未连接时读取立即失败
            sPortExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mConnectedAddress == null) {
                        callback(uiExecute, false);
                    }
                }
            });
        }

        private void callback(final UiExecute uiExecute, final boolean success) {
            if (uiExecute == null) return;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        uiExecute.onsucess();
                    } else {
                        uiExecute.onfailed();
                    }
                }
            });
        }
    }
}
