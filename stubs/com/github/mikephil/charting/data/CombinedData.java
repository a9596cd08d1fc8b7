/*
 * Stand-in for MPAndroidChart (not served here): line and scatter data drawn in one chart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Only line and scatter data; the library class also takes bar, candle and bubble data.
 */
public class CombinedData {
    private LineData mLineData;
    private ScatterData mScatterData;

    public void setData(LineData data) {
        mLineData = data;
    }

    public void setData(ScatterData data) {
        mScatterData = data;
    }

    public LineData getLineData() {
        return mLineData;
    }

    public ScatterData getScatterData() {
        return mScatterData;
    }

    public List<DataSet> getDataSets() {
        List<DataSet> sets = new ArrayList<>();
        if (mLineData != null) {
            sets.addAll(mLineData.getDataSets());
        }
        if (mScatterData != null) {
            sets.addAll(mScatterData.getDataSets());
        }
        return sets;
    }
}
