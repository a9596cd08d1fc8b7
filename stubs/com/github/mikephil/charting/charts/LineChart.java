/*
 * Stand-in for MPAndroidChart (not served here): a chart of line data sets.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.LineData;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends DataSet> getDataSets() {
        return mData.getDataSets();
    }

    @Override
    protected void drawData(Canvas canvas) {
        drawLineData(canvas, mData);
    }
}
