/*
 * Turns a chart axis value, taken as a count of seconds, into an "H:MM" label, truncating the
 * float first and dropping any leftover seconds.
 */
package com.brivovik.brivovik.history;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;
import java.util.Set;

public class DateTimeAxisValueFormatter implements IAxisValueFormatter {

    public static final int HOUR_MINUTES = 60;
    public static final int MINUTE_SECONDS = 60;

    private List<Float> targetTimeLists;
    private Set<Float> displayTargetTimeList;

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return getString((int)value);
    }

    /**
     * Hours do not wrap at 24. For example, 3725 gives hour 1, remainder 125 and minutes 2, so the
     * label is "1:02"; 90000 gives "25:00".
     */
    private String getString(int value) {

        int hour = (value / HOUR_MINUTES / MINUTE_SECONDS);
        int remainSeconds = value % (HOUR_MINUTES * MINUTE_SECONDS);
        int minutes = (remainSeconds / MINUTE_SECONDS);
        int seconds = remainSeconds % MINUTE_SECONDS;

        return String.format("%d:%02d", hour, minutes);
    }
}
