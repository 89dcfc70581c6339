// Replacement of the jn.chart library's BarEntry (com.jn.chart.data), written from its callers, for
// running under Robolectric: one bar's value and its slot on the x axis.
package com.jn.chart.data;

public class BarEntry {

    private final float val;
    private final int xIndex;

    /**
     * @param val    柱子的数值
     * @param xIndex 柱子在 x 轴上的位置（对应第 xIndex 个标签）
     */
    public BarEntry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
