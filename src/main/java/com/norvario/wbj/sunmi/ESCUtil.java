/*
 * Each method returns a new three-byte array starting with ESC, so callers can change or join the
 * result without affecting later calls.
 */
package com.norvario.wbj.sunmi;

/**
 * ESC/POS 指令：直接发给商米打印服务的原始数据（sendRAWData）
 */
public class ESCUtil {

    private static final byte ESC = 0x1B;

    /**
     * 加粗开：ESC E 1
     */
    public static byte[] boldOn() {
        return new byte[]{ESC, 0x45, 0x01};
    }

    /**
     * 加粗关：ESC E 0
     */
    public static byte[] boldOff() {
        return new byte[]{ESC, 0x45, 0x00};
    }

    /**
     * 下划线关：ESC - 0
     */
    public static byte[] underlineOff() {
        return new byte[]{ESC, 0x2D, 0x00};
    }
}
