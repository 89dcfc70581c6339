/*
 * Turns text into a one-row module pattern for a 1D barcode and scales it horizontally into a
 * BitMatrix wrapped in an EncodeResult. The format chosen at construction picks a ZXing writer.
 * Formats without their own case try ITF and then Code 128. Any exception thrown in the switch,
 * including the one from a null format given by the no-argument constructor, falls back to Code
 * 128. The pattern is stretched by a whole-number factor that fits the requested width, and the
 * height is only passed through to the result.
 */
package com.syrovia.barcode.encode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.ITFWriter;

/**
 * 1D码编码
 */
public class Barcode1DEncoder extends BarcodeEncoder {
    /**
     * Requested symbology; null is accepted and leads encode down the Code 128 path.
     */
    public final BarcodeFormat format;

    public Barcode1DEncoder() {
        this(null);
    }

    public Barcode1DEncoder(BarcodeFormat format) {
        this.format = format;
    }

    /**
     * 根据要编码的文字，生成对应的图片。
     *
     * @param contentToEncode 要编码的文字。
     * @param width           指定生成图片的宽度，可以为0（不限制宽度）。
     * @param height          指定生成图片的高度，记录在结果中。
     */
    @Override
    public EncodeResult encode(String contentToEncode, int width, int height) {
        EncodeResult result = null;
        String safeContent = getSafeContent(contentToEncode);

        try {
            boolean[] code = null;
            BarcodeFormat outFormat = null;

            try {
                // Switching on a null format throws NullPointerException, which the outer catch
                // turns into a Code 128 attempt.
                switch (format) {
                    case ITF:
                        code = new ITFWriter().encode(safeContent);
                        outFormat = BarcodeFormat.ITF;
                        break;

                    case CODABAR:
                        code = new CodaBarWriter().encode(safeContent);
                        outFormat = BarcodeFormat.CODABAR;
                        break;

                    case CODE_39:
                        code = new Code39Writer().encode(safeContent);
                        outFormat = BarcodeFormat.CODE_39;
                        break;

                    case CODE_128:
                        code = new Code128Writer().encode(safeContent);
                        outFormat = BarcodeFormat.CODE_128;
                        break;

                    default:
                        if (code == null) {
                            try {
                                // 默认用ITF，但是取决于内容是不是可以用ITF
                                code = new ITFWriter().encode(safeContent);
                                outFormat = BarcodeFormat.ITF;
                            } catch (Throwable e) {
                            }
                            // Code 128 is the last attempt; if it also fails, code stays null and
                            // encode returns null.
                            if (code == null) {
                                try {
                                    code = new Code128Writer().encode(safeContent);
                                    outFormat = BarcodeFormat.CODE_128;
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                }
            } catch (Throwable e) {
                // Reached when the chosen writer rejects the content, for example ITF given
                // letters or an odd digit count, or when format is null.
                try {
                    code = new Code128Writer().encode(safeContent);
                    outFormat = BarcodeFormat.CODE_128;
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }

            // Null here means no writer could encode the content, so the caller gets null rather
            // than an EncodeResult.
            if (code == null) return result;

            int srcWidth = code.length;
            int multiple = 1;
            if (width > 0) {
                // Only whole modules are used: a 67-module pattern with width 300 gives multiple 4
                // and a 268-pixel row, while width 0 keeps one pixel per module.
                multiple = width / srcWidth;
            }
            // A width smaller than the pattern gives multiple 0; the result then has no matrix and
            // reports srcWidth as the minimum width needed.
            if (multiple <= 0) {
                return new EncodeResult(outFormat, width, height, srcWidth, 1, null);
            }

            int outputWidth = srcWidth * multiple;
            BitMatrix output = new BitMatrix(outputWidth, 1);

            // n is the left pixel of module i, so each dark module fills multiple adjacent pixels
            // in the single row.
            for (int i = 0, n = 0; i < srcWidth; i += 1, n += multiple) {
                if (code[i]) {
                    output.setRegion(n, 0, multiple, 1);
                }
            }
            result = new EncodeResult(outFormat, width, height, srcWidth, 1, output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
