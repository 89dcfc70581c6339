// Replacement of the posprinter SDK's BitmapToByteData (net.posprinter.utils), for running under
// Robolectric: turns a Bitmap into the 1-bit raster data of the ESC/POS "GS v 0" and TSPL "BITMAP"
// commands.
package net.posprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

/**
 * A pixel is black when its weighted gray, (30R + 59G + 11B) / 100, is below 128; a fully
 * transparent pixel counts as white. Images wider than the page are scaled down to fit it. For the
 * ESC/POS command, a 100-dot-wide image centred on a 384-dot page gives 48 bytes per row and a
 * left offset of (384 - 100) / 2 = 142 dots. ESC/POS data uses bit 1 for black, while TSPL data
 * uses bit 0.
 */
public class BitmapToByteData {

    /** 位图转换为黑白点阵的方式 */
    public enum BmpType {
        /** 灰度低于128的点为黑点，透明点为白点 */
        Threshold
    }

    /** 位图在打印宽度中的对齐方式 */
    public enum AlignType {
        Left,
        Center,
        Right
    }

    /**
     * 按{@code type}把位图转换为黑白点阵，返回[行][列]，true为黑点。
     */
    static boolean[][] toDots(Bitmap bmp, BmpType type) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean[][] dots = new boolean[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dots[y][x] = gray(pixels[y * width + x]) < 128;
            }
        }
        return dots;
    }

    /** 0.30R + 0.59G + 0.11B，完全透明的点按白色（255）计 */
    private static int gray(int color) {
        if (Color.alpha(color) == 0) return 255;
        return (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11) / 100;
    }

    /** 宽度超过{@code maxWidth}时按比例缩小 */
    static Bitmap fitWidth(Bitmap bmp, int maxWidth) {
        if (maxWidth <= 0 || bmp.getWidth() <= maxWidth) return bmp;
        int height = Math.max(1, bmp.getHeight() * maxWidth / bmp.getWidth());
        return Bitmap.createScaledBitmap(bmp, maxWidth, height, true);
    }

    /**
     * ESC/POS 打印光栅位图：GS v 0 m xL xH yL yH d1...dk。
     * <p>
     * 每行宽度为{@code pagewidth}点（取整到8的倍数），位图按{@code align}放在行中，
     * 比打印宽度宽时按比例缩小；每字节8个点，高位在左，1为黑点。
     *
     * @param m 0正常，1倍宽，2倍高，3倍宽倍高
     */
    static byte[] rasterBmpToSendData(int m, Bitmap bmp, BmpType type, AlignType align, int pagewidth) {
        Bitmap src = fitWidth(bmp, pagewidth);
        boolean[][] dots = toDots(src, type);
        int imageWidth = src.getWidth();
        int height = src.getHeight();
        int lineWidth = pagewidth > 0 ? pagewidth : imageWidth;
        int widthBytes = (lineWidth + 7) / 8;
        int offset;
        switch (align) {
            case Center:
                offset = (widthBytes * 8 - imageWidth) / 2;
                break;
            case Right:
                offset = widthBytes * 8 - imageWidth;
                break;
            default:
                offset = 0;
                break;
        }

        byte[] data = new byte[8 + widthBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = (byte) m;
        data[4] = (byte) (widthBytes & 0xff);
        data[5] = (byte) ((widthBytes >> 8) & 0xff);
        data[6] = (byte) (height & 0xff);
        data[7] = (byte) ((height >> 8) & 0xff);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < imageWidth; x++) {
                if (dots[y][x]) {
                    int col = x + offset;
                    data[8 + y * widthBytes + col / 8] |= (byte) (0x80 >> (col % 8));
                }
            }
        }
        return data;
    }

    /**
     * TSPL BITMAP 命令的点阵数据：每字节8个点，高位在左，0为黑点（打印），1为白点。
     *
     * @return 每行的字节数为 (宽度 + 7) / 8
     */
    static byte[] tscBitmapData(Bitmap bmp, BmpType type) {
        boolean[][] dots = toDots(bmp, type);
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int widthBytes = (width + 7) / 8;
        byte[] data = new byte[widthBytes * height];
        Arrays.fill(data, (byte) 0xff);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (dots[y][x]) {
                    data[y * widthBytes + x / 8] &= (byte) ~(0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
