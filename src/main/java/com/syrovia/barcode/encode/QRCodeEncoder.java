/*
 * Encodes text as a QR code with ZXing at the configured error correction level, adds a quiet zone
 * of blank modules on every side, and scales the modules into a BitMatrix. If the padded symbol
 * cannot fit the requested size, the EncodeResult carries only the minimum size and no matrix.
 * Encoding errors are printed and yield null.
 */
package com.syrovia.barcode.encode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

/**
 * 二维码编码
 */
public class QRCodeEncoder extends BarcodeEncoder {
    public final ErrorCorrectionLevel ecLevel;
    /**
     * Counted in modules on each side, not pixels; scaled by the same factor as the code itself.
     */
    public final int quietZone;

    public QRCodeEncoder() {
        this(ErrorCorrectionLevel.M, 0);
    }

    public QRCodeEncoder(ErrorCorrectionLevel ecLevel, int quietZone) {
        this.ecLevel    = ecLevel;
        this.quietZone  = quietZone;
    }

    /**
     * 根据要编码的文字，生成对应的图片。
     *
     * @param contentToEncode       要编码的文字。
     * @param width                 指定生成图片的宽度，可以为0（不限制宽度）。
     * @param height                指定生成图片的高度，可以为0（不限制高度）。
     */
    @Override
    public EncodeResult encode(String contentToEncode, int width, int height) {
        EncodeResult result = null;
        String safeContent = getSafeContent(contentToEncode);

        try {
            // Hints come from the base class; Encoder throws WriterException when the content fits
            // no QR version, and the catch below turns that into null.
            QRCode code = Encoder.encode(safeContent, ecLevel, getDefaultHints());
            if (code == null) return result;

            ByteMatrix srcMatrix    = code.getMatrix();
            int srcWidth            = srcMatrix.getWidth();
            int srcHeight           = srcMatrix.getHeight();

            // Padding counts on both sides: a 21×21 symbol with quietZone 4 becomes 29×29.
            int srcWidth2           = srcWidth + (quietZone << 1);
            int srcHeight2          = srcHeight + (quietZone << 1);
            // A zero dimension means no limit on that axis, so it never triggers this check.
            if ((width > 0 && srcWidth2 > width) || (height > 0 && srcHeight2 > height)) {
                return new EncodeResult(BarcodeFormat.QR_CODE, width, height, srcWidth2, srcHeight2, null);
            }

            // With one limit the factor comes from that axis alone, and both zero gives 1. With
            // both limits the smaller ratio keeps the square inside both: 200×100 with 29 modules
            // gives min(6, 3) = 3 and an 87×87 output.
            int multiple = 1;
            if (width <= 0) {
                multiple = Math.max(1, height / srcHeight2);
            } else if (height <= 0) {
                multiple = Math.max(1, width / srcWidth2);
            } else {
                multiple = Math.min(width / srcWidth2, height / srcHeight2);
            }

            int outputWidth     = srcWidth2     * multiple;
            int outputHeight    = srcHeight2    * multiple;
            int outputLeft      = quietZone     * multiple;
            int outputTop       = quietZone     * multiple;

            BitMatrix output = new BitMatrix(outputWidth, outputHeight);

            // Drawing starts at the scaled quiet-zone offset and steps multiple pixels per source
            // module; quiet-zone pixels stay unset.
            for (int srcY = 0, outputY = outputTop; srcY < srcHeight; srcY += 1, outputY += multiple) {
                for (int srcX = 0, outX = outputLeft; srcX < srcWidth; srcX += 1, outX += multiple) {
                    if (srcMatrix.get(srcX, srcY) == 1) {
                        output.setRegion(outX, outputY, multiple, multiple);
                    }
                }
            }
            result = new EncodeResult(BarcodeFormat.QR_CODE, width, height, srcWidth2, srcHeight2, output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
