/*
 * Formats each chart value as a rounded whole number with a "%" suffix; the entry, data set index
 * and view port handler passed in are ignored.
 */
package com.brivovik.brivovik.history;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Shows a value as a whole number followed by "%", e.g. 42.4 becomes "42%".
 */
public class PercentValueFormatter implements IValueFormatter {
    /**
     * The pattern has no fraction digits and groups thousands, so 1234.6 becomes "1,235" in a
     * locale that groups with commas; DecimalFormat rounds half-even by default, so 42.5 gives
     * "42".
     */
    protected DecimalFormat mFormat = new DecimalFormat("###,###,##0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return mFormat.format(value) + "%";
    }
}
