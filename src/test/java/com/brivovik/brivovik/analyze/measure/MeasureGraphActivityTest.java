/*
 * Robolectric tests of the monthly moisture graph. A setup step stores readings on three days of
 * the current month for user 1 and one reading for user 2, then builds MeasureGraphActivity. The
 * tests read the chart's points and axis labels, move between months with the arrows and switch
 * back to the daily graph with the tab.
 */
package com.brivovik.brivovik.analyze.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivovik.brivovik.R;
import com.brivovik.brivovik.Records;
import com.brivovik.brivovik.domain.moisture.FacialPart;
import com.brivovik.brivovik.history.graph.HistoryGraphActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MeasureGraphActivityTest {
    private MeasureGraphActivity activity;
    private LineChart chart;

    /**
     * A time on the given day of the current month at the given hour. Minutes and seconds stay
     * those of now, so readings on one day are ordered by hour.
     */
    private static Date thisMonth(int day, int hour) {
        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.DAY_OF_MONTH, day);
        ca.set(Calendar.HOUR_OF_DAY, hour);
        return ca.getTime();
    }

    /**
     * Days 3, 10 and 21 have user 1's readings. On day 3 the left cheek is measured twice, at 8
     * and at 9. User 2's reading on day 15 must not add a point.
     */
    @Before
    public void threeMeasuredDays() {
        Records.user(1, "Mina", "1234-SABC-12XY");
        Records.currentUser(1);
        Records.moisture(1, FacialPart.LEFT_CHEEK, 20, thisMonth(3, 8));
        Records.moisture(1, FacialPart.LEFT_CHEEK, 41, thisMonth(3, 9));
        Records.moisture(1, FacialPart.FOREHEAD, 44, thisMonth(3, 10));
        Records.moisture(1, FacialPart.RIGHT_CHEEK, 60, thisMonth(10, 9));
        Records.moisture(1, FacialPart.LEFT_CHEEK, 30, thisMonth(21, 9));
        Records.moisture(1, FacialPart.FOREHEAD, 31, thisMonth(21, 10));
        Records.moisture(1, FacialPart.RIGHT_CHEEK, 33, thisMonth(21, 11));
        Records.moisture(2, FacialPart.RIGHT_CHEEK, 90, thisMonth(15, 11));
        activity = Robolectric.buildActivity(MeasureGraphActivity.class).setup().get();
        chart = activity.findViewById(R.id.measureResultGraph);
    }

    private String monthText() {
        return ((TextView) activity.findViewById(R.id.historyGraphDateIndexTextView)).getText().toString();
    }

    /**
     * X is the index of a measured day in date order, not the day of the month, so day 21 is at x
     * 2. User 2's day 15 makes no point.
     */
    @Test
    public void eachMeasuredDayIsThePointOfItsPartsLatestMean() {
        List<String> points = new ArrayList<>();
        for (Entry entry : chart.getData().getDataSets().get(0).getValues()) {
            points.add(entry.getX() + ":" + entry.getY());
        }
        // Day 3: latest left cheek 41 and forehead 44 give 42.5, shown as 43; day 10: 60; day 21:
        // 94 / 3 gives 31.
        assertEquals(Arrays.asList("0.0:43.0", "1.0:60.0", "2.0:31.0"), points);
        XAxis xAxis = chart.getXAxis();
        // The label for x 1 is the date of the second measured day, day 10, as month and day.
        assertEquals(new SimpleDateFormat("MM.dd", Locale.getDefault()).format(thisMonth(10, 0)),
                xAxis.getValueFormatter().getFormattedValue(1, xAxis));
        // An index with no measured day gives an empty label.
        assertEquals("", xAxis.getValueFormatter().getFormattedValue(-1, xAxis));
    }

    /**
     * The previous month has no readings, so the chart's data is cleared to null. The first right
     * click returns to this month. The second one does not move past it, so the label stays and
     * the three points are back.
     */
    @Test
    public void arrowsMoveByMonthNotPastThisOneAndAnEmptyMonthIsCleared() {
        String thisMonth = monthText();
        activity.findViewById(R.id.historyGraphLeftArrowButton).performClick();
        Calendar previous = Calendar.getInstance();
        previous.set(Calendar.DAY_OF_MONTH, 1);
        previous.add(Calendar.MONTH, -1);
        // The month label pattern is year then month, each with its own suffix, in the default
        // locale.
        assertEquals(new SimpleDateFormat("yyyy년 MM월", Locale.getDefault()).format(previous.getTime()), monthText());
        assertNull(chart.getData());

        activity.findViewById(R.id.historyGraphRightArrowButton).performClick();
        activity.findViewById(R.id.historyGraphRightArrowButton).performClick();
        assertEquals(thisMonth, monthText());
        assertEquals(3, chart.getData().getDataSets().get(0).getValues().size());
    }

    /**
     * The activity is rebuilt with the day 10 time in milliseconds as "dateIndex". Checking the
     * left tab must start the daily history graph with the same value.
     */
    @Test
    public void leftTabGoesBackToTheDailyGraphOnTheDayItCameWith() {
        long day = thisMonth(10, 9).getTime();
        // The first activity serves only as the context for building the intent.
        Intent intent = new Intent(activity, MeasureGraphActivity.class).putExtra("dateIndex", day);
        activity = Robolectric.buildActivity(MeasureGraphActivity.class, intent).setup().get();
        ((RadioGroup) activity.findViewById(R.id.historyDayChangedTabGroup)).check(R.id.historyDayChangedTableTabLeft);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryGraphActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(day, next.getLongExtra("dateIndex", 0));
    }
}
