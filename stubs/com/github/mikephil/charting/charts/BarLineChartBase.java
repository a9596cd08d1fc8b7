/*
 * Stand-in for MPAndroidChart (not served here): a chart view with a horizontal axis and two vertical ones that draws its
 * data sets into the area between them. No animation, touch or zoom.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public abstract class BarLineChartBase<T> extends View {
    protected T mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * The legend and description are only held so callers can set them; this stub never draws
     * them, while the library draws both when they are enabled.
     */
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private boolean mScaleYEnabled = true;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    // The value ranges shown, worked out from the axes and the data on each draw.
    private float mXMin, mXMax;
    private final float[] mYMin = new float[2], mYMax = new float[2];

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Only stores the data; ranges are worked out at the next draw, while the library computes its
     * minimum and maximum already in setData.
     */
    public void setData(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    /**
     * Removes the data; the chart then shows that it has none.
     */
    public void clear() {
        mData = null;
        invalidate();
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * Every data set drawn, for the value ranges.
     */
    protected abstract List<? extends DataSet> getDataSets();

    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setTextSize(12 * mDensity);
        if (mData == null) {
            mPaint.setColor(Color.GRAY);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        // Fixed margins in dp; the library works out these offsets from the axis label sizes and
        // the legend.
        mViewPortHandler.restrainViewPort(40 * mDensity, 16 * mDensity, 16 * mDensity, 24 * mDensity, getWidth(), getHeight());
        calculateRanges();
        drawYAxis(canvas, mAxisLeft);
        drawYAxis(canvas, mAxisRight);
        drawXAxis(canvas);
        drawData(canvas);
    }

    private void calculateRanges() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float[] yMin = {Float.MAX_VALUE, Float.MAX_VALUE}, yMax = {-Float.MAX_VALUE, -Float.MAX_VALUE};
        for (DataSet set : getDataSets()) {
            int side = set.getAxisDependency().ordinal();
            for (Entry entry : set.getValues()) {
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin[side] = Math.min(yMin[side], entry.getY());
                yMax[side] = Math.max(yMax[side], entry.getY());
            }
        }
        float[] x = range(mXAxis, xMin, xMax);
        mXMin = x[0];
        mXMax = x[1];
        for (YAxis axis : new YAxis[] {mAxisLeft, mAxisRight}) {
            int side = axis.getAxisDependency().ordinal();
            float[] y = range(axis, yMin[side], yMax[side]);
            mYMin[side] = y[0];
            mYMax[side] = y[1];
        }
    }

    /**
     * The range is the exact data extent or the set bounds; the library's vertical axes add ten
     * percent space above and below by default.
     */
    private static float[] range(AxisBase axis, float dataMin, float dataMax) {
        if (dataMin > dataMax) {
            dataMin = 0;
            dataMax = 0;
        }
        float min = axis.getAxisMinimum(dataMin);
        float max = axis.getAxisMaximum(dataMax);
        if (max <= min) {
            max = min + 1;
        }
        return new float[] {min, max};
    }

    protected float getPixelX(float x) {
        RectF content = mViewPortHandler.getContentRect();
        return content.left + (x - mXMin) / (mXMax - mXMin) * content.width();
    }

    protected float getPixelY(float y, YAxis.AxisDependency dependency) {
        RectF content = mViewPortHandler.getContentRect();
        int side = dependency.ordinal();
        return content.bottom - (y - mYMin[side]) / (mYMax[side] - mYMin[side]) * content.height();
    }

    private void drawYAxis(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float axisX = left ? content.left : content.right;
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(mDensity);
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(axisX, content.top, axisX, content.bottom, mPaint);
        }
        int side = axis.getAxisDependency().ordinal();
        // Labels are always spread evenly as if force were on; the library rounds the interval to
        // readable steps unless labels are forced.
        int count = Math.max(axis.getLabelCount(), 2);
        mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < count; i++) {
            float value = mYMin[side] + i * (mYMax[side] - mYMin[side]) / (count - 1);
            float y = getPixelY(value, axis.getAxisDependency());
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                mPaint.setColor(axis.getTextColor());
                float labelX = left ? axisX - 4 * mDensity : axisX + 4 * mDensity;
                canvas.drawText(axis.getValueFormatter().getFormattedValue(value, axis), labelX, y + 4 * mDensity, mPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? content.bottom : content.top;
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(mDensity);
        if (mXAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, axisY, content.right, axisY, mPaint);
        }
        // At most labelCount labels, each a whole number of granularity steps apart.
        float granularity = mXAxis.getGranularity();
        float interval = Math.max(granularity, (mXMax - mXMin) / Math.max(mXAxis.getLabelCount(), 1));
        if (granularity > 0) {
            interval = (float) Math.ceil(interval / granularity) * granularity;
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (float value = (float) Math.ceil(mXMin / interval) * interval; value <= mXMax; value += interval) {
            float x = getPixelX(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                mPaint.setColor(mXAxis.getTextColor());
                float labelY = bottom ? axisY + 16 * mDensity : axisY - 6 * mDensity;
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(value, mXAxis), x, labelY, mPaint);
            }
        }
    }

    /**
     * Each line set as a polyline with a circle at every entry and its value labels above.
     */
    protected void drawLineData(Canvas canvas, LineData data) {
        List<LineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            LineDataSet set = sets.get(i);
            Path path = new Path();
            for (Entry entry : set.getValues()) {
                float x = getPixelX(entry.getX());
                float y = getPixelY(entry.getY(), set.getAxisDependency());
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            float radius = set.getCircleRadius() * mDensity;
            for (Entry entry : set.getValues()) {
                float x = getPixelX(entry.getX());
                float y = getPixelY(entry.getY(), set.getAxisDependency());
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, mPaint);
                mPaint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(x, y, radius / 2, mPaint);
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(set.getValueTextColor());
                    mPaint.setTextSize(set.getValueTextSize() * mDensity);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    String label = set.getValueFormatter().getFormattedValue(entry.getY(), entry, i, mViewPortHandler);
                    canvas.drawText(label, x, y - radius - 4 * mDensity, mPaint);
                }
            }
        }
    }

    /**
     * Each entry of a scatter set drawn by the set's shape renderer.
     */
    protected void drawScatterData(Canvas canvas, ScatterData data) {
        mPaint.setStyle(Paint.Style.FILL);
        for (ScatterDataSet set : data.getDataSets()) {
            if (set.getShapeRenderer() == null) {
                continue;
            }
            mPaint.setColor(set.getColor());
            for (Entry entry : set.getValues()) {
                set.getShapeRenderer().renderShape(canvas, set, mViewPortHandler,
                        getPixelX(entry.getX()), getPixelY(entry.getY(), set.getAxisDependency()), mPaint);
            }
        }
    }
}
