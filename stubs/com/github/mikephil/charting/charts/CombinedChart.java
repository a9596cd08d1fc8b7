/*
 * Stand-in for MPAndroidChart (not served here): a chart of line and scatter data, drawn in the set order.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;

import java.util.List;

public class CombinedChart extends BarLineChartBase<CombinedData> {
    /**
     * Only line and scatter kinds; the library also draws bar, bubble and candle data, in its own
     * default order.
     */
    public enum DrawOrder {
        LINE, SCATTER
    }

    private DrawOrder[] mDrawOrder = {DrawOrder.LINE, DrawOrder.SCATTER};

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOrder(DrawOrder[] order) {
        if (order != null && order.length > 0) {
            mDrawOrder = order;
        }
    }

    @Override
    protected List<? extends DataSet> getDataSets() {
        return mData.getDataSets();
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (DrawOrder order : mDrawOrder) {
            if (order == DrawOrder.LINE && mData.getLineData() != null) {
                drawLineData(canvas, mData.getLineData());
            } else if (order == DrawOrder.SCATTER && mData.getScatterData() != null) {
                drawScatterData(canvas, mData.getScatterData());
            }
        }
    }
}
