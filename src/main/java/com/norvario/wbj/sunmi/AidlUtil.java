/*
 * Process-wide singleton that drives a printer through a bound AIDL service, IWoyouService.
 * connectPrinterService starts and binds the service, and the ServiceConnection callbacks fill in
 * or clear woyouService, which every print method checks first. When the field is null, the method
 * shows a toast, asks MyApplication to connect again and drops the request. Otherwise it sends
 * alignment, font, raw-byte or paper-feed calls and prints the stack trace of any RemoteException.
 * Printer state set by one call carries into the next: the title methods turn bold on, none of
 * them turns it off, and closeBold does.
 */
package com.norvario.wbj.sunmi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.norvario.wbj.R;
import com.norvario.wbj.app.MyApplication;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class AidlUtil {
    /**
     * Created eagerly when the class loads. With the private constructor, this is the only
     * instance, so all callers share the connection and the service field.
     */
    private static AidlUtil mAidlUtil=new AidlUtil();
    private AidlUtil(){}

    public static AidlUtil getInstance(){
        return mAidlUtil;
    }

    /**
     * Set only by connectPrinterService, so that method must run before any method here shows its
     * toast.
     */
    private Context context;

    /**
     * Remote proxy that is null until onServiceConnected runs, and null again after
     * onServiceDisconnected; each print method branches on it.
     */
    private IWoyouService woyouService;
    private static final String SERVICE＿ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";
    private static final String SERVICE＿PACKAGE = "woyou.aidlservice.jiuiv5";

    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy sends later calls down the toast-and-reconnect path instead of to
            // a dead binder.
            woyouService= null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in a proxy that implements IWoyouService, so calls
            // cross processes and can throw RemoteException.
            woyouService= IWoyouService.Stub.asInterface(service);
        }
    };

    /**
     * 连接服务
     * @param context
     */
    public void connectPrinterService(Context context) {
        // The application context is stored so that the long-lived singleton does not keep an
        // Activity alive.
        this.context=context.getApplicationContext();
        Intent intent = new Intent();
        // Setting the package makes the intent explicit, which newer Android releases require for
        // bindService.
        intent.setPackage(SERVICE＿PACKAGE);
        intent.setAction(SERVICE＿ACTION);
        // The service is started as well as bound, so it keeps running apart from this binding;
        // BIND_AUTO_CREATE creates it if it is not running yet.
        context.getApplicationContext().startService(intent);
        context.getApplicationContext().bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    /**
     * 左对齐,打印文本
     * @param msg
     */
    public void printTextLeft(String msg) {

        // Without a connection, the text is neither printed nor kept for later; the toast reports
        // this, and a new connection is requested for later calls.
        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            MyApplication.getInstance().connectPrinterService();
        } else {
            try {
                // Alignment codes follow these methods' own comments: 0 is left, 1 is centered and
                // 2 is right. Body text here uses size 28.
                woyouService.setAlignment(0, null);
                woyouService.printTextWithFont(msg, null,28, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 左对齐,打印文本
     * @param msg
     */
    public void printTextLeftWithFont(String msg,float fontSize) {

        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            MyApplication.getInstance().connectPrinterService();
        } else {
            try {
                woyouService.setAlignment(0, null);
                // Same as printTextLeft, except that the caller chooses the size instead of the
                // fixed 28.
                woyouService.printTextWithFont(msg, null,fontSize, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * 中对齐,打印标题
     * @param msg
     */
    public void printTitleCenter(String msg) {

        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            MyApplication.getInstance().connectPrinterService();
        } else {
            try {
                // Bold is turned on before the title and left on, so later text stays bold until
                // closeBold sends the off command. Centered titles use size 44.
                woyouService.sendRAWData(ESCUtil.boldOn(), null);
                woyouService.setAlignment(1, null);
                woyouService.printTextWithFont(msg, null, 44, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     *
     * 左对齐,打印标题
     * @param msg
     */
    public void printTitleLeft(String msg) {

        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            MyApplication.getInstance().connectPrinterService();
        } else {
            try {
                woyouService.sendRAWData(ESCUtil.boldOn(), null);
                woyouService.setAlignment(0, null);
                // Left titles use size 35, smaller than the centered 44.
                woyouService.printTextWithFont(msg, null, 35, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 分割线无距离
     */
    public void printCuttingLine() {

        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            MyApplication.getInstance().connectPrinterService();
        } else {
                // This fixed byte array goes through sendRAWData, so it bypasses setAlignment and
                // the font sizes that the text methods pass.
                byte[] cuttingLine = new byte[]{0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d
                        , 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d
                        , 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x2d, 0x0a};

            try {
                woyouService.sendRAWData(cuttingLine,null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置字体尺寸
     * @param size
     */
    public void setFontSize(float size) {
        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            MyApplication.getInstance().connectPrinterService();
            // Returns early instead of using an else branch; the effect is the same as in the
            // other methods.
            return;
        }
                try {
                    // The text methods still pass an explicit size to printTextWithFont on every
                    // call.
                    woyouService.setFontSize(size, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }



    /**
     * 右对齐,打印文本
     * @param msg
     */
    public void printTextRight(String msg ) {
        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            MyApplication.getInstance().connectPrinterService();
        } else {
            try {
                woyouService.setAlignment(2, null);
                woyouService.printTextWithFont(msg, null, 28, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 文本多列打印
     *
     * @param colsTextArr  每列显示文本数组
     * @param colsWidthArr 每列宽度数组
     * @param colsAlign    对齐方式
     */
    public void printColumnsString(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign) {

        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            MyApplication.getInstance().connectPrinterService();
        } else {
            try {
                // Index i of each array describes column i: its text, its width and its alignment.
                woyouService.printColumnsString(colsTextArr, colsWidthArr, colsAlign, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 走纸3行
     */
    public void printLine3(){

        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            MyApplication.getInstance().connectPrinterService();
            return;
        }
        try {
            // Feeds three lines; printLine feeds one.
            woyouService.lineWrap(3,null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * 关闭下划线
     */
    public void closeUnderline() {

        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            MyApplication.getInstance().connectPrinterService();
            return;
        }
            try {
                // No method here turns underline on; this method only sends the off command.
                woyouService.sendRAWData(ESCUtil.underlineOff(), null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

    }

    /**
     * 关闭加粗
     */
    public void closeBold(){
        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            MyApplication.getInstance().connectPrinterService();
            return;
        }
            try {
                woyouService.sendRAWData(ESCUtil.boldOff(), null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * 打开加粗
     */
    public void openBold(){
        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            MyApplication.getInstance().connectPrinterService();
            return;
        }
        try {
            woyouService.sendRAWData(ESCUtil.boldOn(), null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 走一纸
     */
    public void printLine(){
        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            MyApplication.getInstance().connectPrinterService();
            return;
        }
        try {
            woyouService.lineWrap(1,null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * 初始化打印机
     */
    public void initPrinter(){


        if (woyouService == null){
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            MyApplication.getInstance().connectPrinterService();
        }else {
            try {
                woyouService.printerInit(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打印图片
     */
    public void printBitmap(Bitmap bitmap){

        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            MyApplication.getInstance().connectPrinterService();
        } else {
                try {

                    // Images are centered, and alignment is left at 1 for the calls that follow.
                    woyouService.setAlignment(1, null);
                    woyouService.printBitmap(bitmap, null);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
        }
    }

}
