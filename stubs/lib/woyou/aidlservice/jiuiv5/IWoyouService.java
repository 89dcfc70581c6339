// Plain stand-in for the Sunmi built-in printer service's AIDL interface IWoyouService
// (woyou.aidlservice.jiuiv5), for running under Robolectric: no printer is reached. Stub is the
// service's implementation here: it keeps each call (method name and arguments), in order, in
// IWoyouService.Stub.calls so that a test can read what would have been printed.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface IWoyouService extends IInterface {

    /** 初始化打印机（恢复缺省设置） */
    void printerInit(ICallback callback) throws RemoteException;

    /** 走纸{@code n}行 */
    void lineWrap(int n, ICallback callback) throws RemoteException;

    /** 发送ESC/POS原始指令 */
    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    /** 对齐方式：0左，1中，2右 */
    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    /** 字体大小 */
    void setFontSize(float fontsize, ICallback callback) throws RemoteException;

    /** 以指定字体（{@code typeface}为null时用缺省字体）和大小打印文字 */
    void printTextWithFont(String text, String typeface, float fontsize, ICallback callback) throws RemoteException;

    /** 多列打印：各列的文字、宽度和对齐方式 */
    void printColumnsString(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign, ICallback callback)
            throws RemoteException;

    /** 打印位图 */
    void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    /**
     * Every method is implemented here, whereas an AIDL-generated Stub is abstract and leaves the
     * methods to the service; nothing is printed.
     */
    class Stub extends Binder implements IWoyouService {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        /** 一次调用：方法名和参数（不含回调） */
        public static class Call {
            public final String method;
            public final Object[] args;

            Call(String method, Object... args) {
                this.method = method;
                this.args = args;
            }

            @Override
            public String toString() {
                return method + Arrays.deepToString(args);
            }
        }

        /** 收到的调用，按调用的先后顺序 */
        public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** 本地服务的binder转换为IWoyouService；不是本服务的binder时返回null */
        public static IWoyouService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, unlike the AIDL-generated
            // asInterface, which wraps it in a Proxy that forwards calls.
            return iin instanceof IWoyouService ? (IWoyouService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each command is only recorded and reported to its callback as succeeded at once, while
         * the real printer service runs it on the printer and can report failure.
         */
        private void record(ICallback callback, String method, Object... args) {
            calls.add(new Call(method, args));
            if (callback != null) {
                callback.onRunResult(true);
            }
        }

        @Override
        public void printerInit(ICallback callback) {
            record(callback, "printerInit");
        }

        @Override
        public void lineWrap(int n, ICallback callback) {
            record(callback, "lineWrap", n);
        }

        @Override
        public void sendRAWData(byte[] data, ICallback callback) {
            record(callback, "sendRAWData", data == null ? null : data.clone());
        }

        @Override
        public void setAlignment(int alignment, ICallback callback) {
            record(callback, "setAlignment", alignment);
        }

        @Override
        public void setFontSize(float fontsize, ICallback callback) {
            record(callback, "setFontSize", fontsize);
        }

        @Override
        public void printTextWithFont(String text, String typeface, float fontsize, ICallback callback) {
            record(callback, "printTextWithFont", text, typeface, fontsize);
        }

        @Override
        public void printColumnsString(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign, ICallback callback) {
            record(callback, "printColumnsString", colsTextArr, colsWidthArr, colsAlign);
        }

        @Override
        public void printBitmap(Bitmap bitmap, ICallback callback) {
            record(callback, "printBitmap", bitmap);
        }
    }
}
