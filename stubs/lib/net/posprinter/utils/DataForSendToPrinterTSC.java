// Replacement of the posprinter SDK's DataForSendToPrinterTSC (net.posprinter.utils), for running
// under Robolectric: each method returns the TSPL (TSC label printer language) command for what it
// is named, as bytes in the charset set by setCharsetName (GBK for Chinese text).
package net.posprinter.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

/**
 * 标签打印机的 TSPL 指令，每条指令以 CR LF 结束；坐标单位为点（203 dpi 时每毫米8点）。
 */
public class DataForSendToPrinterTSC {
    private static final String CRLF = "\r\n";

    /** 指令和文字的字符集 */
    private static String charsetName = "gbk";

    /** 设置指令和文字使用的字符集，例如 "gbk" */
    public static void setCharsetName(String charsetName) {
        DataForSendToPrinterTSC.charsetName = charsetName;
    }

    private static byte[] toBytes(String command) {
        try {
            return command.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            // 未知字符集时按GBK编码
            try {
                return command.getBytes("GBK");
            } catch (UnsupportedEncodingException e2) {
                return command.getBytes();
            }
        }
    }

    /** 数值去掉多余的小数位，例如 80.0 写成 80 */
    private static String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** 标签尺寸：SIZE m mm,n mm */
    public static byte[] sizeBymm(double m, double n) {
        return toBytes("SIZE " + number(m) + " mm," + number(n) + " mm" + CRLF);
    }

    /** 标签间隙：GAP m mm,n mm（m 间隙高度，n 间隙偏移） */
    public static byte[] gapBymm(double m, double n) {
        return toBytes("GAP " + number(m) + " mm," + number(n) + " mm" + CRLF);
    }

    /** 清除图像缓冲区：CLS */
    public static byte[] cls() {
        return toBytes("CLS" + CRLF);
    }

    /** 恢复打印机的缺省设置：INITIALPRINTER */
    public static byte[] initialPrinter() {
        return toBytes("INITIALPRINTER" + CRLF);
    }

    /** 打印缓冲区中的标签 {@code m} 份：PRINT m */
    public static byte[] print(int m) {
        return toBytes("PRINT " + m + CRLF);
    }

    /**
     * 文字：TEXT x,y,"font",rotation,x-multiplication,y-multiplication,"content"
     * <p>
     * 内容中的双引号按 TSPL 的规定写成 \["]。
     */
    public static byte[] text(int x, int y, String font, int rotation, int xMultiplication,
                              int yMultiplication, String content) {
        String safeContent = content == null ? "" : content.replace("\"", "\\[\"]");
        return toBytes("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xMultiplication + ","
                + yMultiplication + ",\"" + safeContent + "\"" + CRLF);
    }

    /** 矩形框：BOX x,y,x_end,y_end,line thickness */
    public static byte[] box(int x, int y, int xEnd, int yEnd, int thickness) {
        return toBytes("BOX " + x + "," + y + "," + xEnd + "," + yEnd + "," + thickness + CRLF);
    }

    /**
     * 位图：BITMAP x,y,width,height,mode,data（width 为每行字节数，height 为点数；
     * mode 0 覆盖，1 或，2 异或；data 每字节8点，高位在左，0 为黑点）。
     */
    public static byte[] bitmap(int x, int y, int mode, Bitmap bitmap, BitmapToByteData.BmpType bmpType) {
        int widthBytes = (bitmap.getWidth() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = toBytes("BITMAP " + x + "," + y + "," + widthBytes + "," + bitmap.getHeight() + "," + mode + ",");
        out.write(head, 0, head.length);
        byte[] data = BitmapToByteData.tscBitmapData(bitmap, bmpType);
        out.write(data, 0, data.length);
        byte[] tail = toBytes(CRLF);
        out.write(tail, 0, tail.length);
        return out.toByteArray();
    }
}
