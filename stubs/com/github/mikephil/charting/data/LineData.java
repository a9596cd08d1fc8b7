/*
 * Stand-in for MPAndroidChart (not served here): the line data sets of a chart.
 */
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
}
