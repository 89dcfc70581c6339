/*
 * Immutable record of one encoding: the format used, the requested size, the smallest size in
 * modules the symbol needs, and the scaled matrix.
 */
package com.syrovia.barcode.encode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

public class EncodeResult {

    public final BarcodeFormat format;
    public final int reqWidth;
    public final int reqHeight;

    public final int minWidth;
    public final int minHeight;

    /**
     * Null when the requested size is too small to hold minWidth by minHeight modules.
     */
    public final BitMatrix matrix;

    public EncodeResult(BarcodeFormat format, int reqWidth, int reqHeight, int minWidth, int minHeight, BitMatrix matrix) {
        this.format     = format;
        this.reqWidth   = reqWidth;
        this.reqHeight  = reqHeight;
        this.minWidth   = minWidth;
        this.minHeight  = minHeight;
        this.matrix     = matrix;
    }

}
