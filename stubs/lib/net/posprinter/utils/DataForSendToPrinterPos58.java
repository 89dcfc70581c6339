// Replacement of the posprinter SDK's DataForSendToPrinterPos58 (net.posprinter.utils), for running
// under Robolectric: each method returns the ESC/POS command bytes for a 58 mm receipt printer.
// Text itself is sent by the callers, already encoded (GBK).
package net.posprinter.utils;

import android.graphics.Bitmap;

/**
 * 58 mm 票据打印机的 ESC/POS 指令（58 mm 纸一般为 384 点宽）
 */
public class DataForSendToPrinterPos58 {

    /** 打印并换行：LF */
    public static byte[] printAndFeedLine() {
        return new byte[]{0x0A};
    }

    /**
     * 选择/取消汉字倍宽倍高：FS W n（n 最低位为1时选择，为0时取消）。
     */
    public static byte[] selectOrCancelChineseCharDoubleWH(int n) {
        return new byte[]{0x1C, 0x57, (byte) n};
    }

    /**
     * 设置绝对打印位置：ESC $ nL nH，从行首起 (nL + nH * 256) 个点。
     */
    public static byte[] setAbsolutePrintPosition(int nL, int nH) {
        return new byte[]{0x1B, 0x24, (byte) nL, (byte) nH};
    }

    /**
     * 打印光栅位图：GS v 0 m xL xH yL yH d1...dk。
     *
     * @param m         0正常，1倍宽，2倍高，3倍宽倍高
     * @param bitmap    要打印的位图，比打印宽度宽时按比例缩小
     * @param bmpType   转换为黑白点阵的方式
     * @param alignType 位图在打印宽度中的对齐方式
     * @param pagewidth 打印宽度（点）
     */
    public static byte[] printRasterBmp(int m, Bitmap bitmap, BitmapToByteData.BmpType bmpType,
                                        BitmapToByteData.AlignType alignType, int pagewidth) {
        return BitmapToByteData.rasterBmpToSendData(m, bitmap, bmpType, alignType, pagewidth);
    }
}
