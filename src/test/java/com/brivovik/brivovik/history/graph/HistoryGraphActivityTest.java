/*
 * Drives the daily history graph for the current user over one day of makeup, moisture and drink
 * records, plus one reading from the day before and one from another user. It checks the chart's
 * line and scatter data, the axis labels and the rendered pixels, then moves between days with the
 * arrow buttons and opens the monthly graph from the tab. The data are built in the same order
 * each time, and setup() makes the activity fill the chart before any test reads it.
 */
package com.brivovik.brivovik.history.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivovik.brivovik.R;
import com.brivovik.brivovik.Records;
import com.brivovik.brivovik.analyze.measure.MeasureGraphActivity;
import com.brivovik.brivovik.components.BrivovikDate;
import com.brivovik.brivovik.domain.drink.DrinkType;
import com.brivovik.brivovik.domain.makeup.MakeupType;
import com.brivovik.brivovik.domain.moisture.FacialPart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.components.XAxis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryGraphActivityTest {
    private HistoryGraphActivity activity;
    private CombinedChart chart;

    /**
     * Moves back whole days and sets only hour and minute, so seconds and milliseconds keep the
     * current time's values. The tests compare these dates only through BrivovikDate.getDateText
     * or through their order within a day.
     */
    private static Date dayAt(int daysAgo, int hour, int minute) {
        Calendar ca = Calendar.getInstance();
        ca.add(Calendar.DATE, -daysAgo);
        ca.set(Calendar.HOUR_OF_DAY, hour);
        ca.set(Calendar.MINUTE, minute);
        return ca.getTime();
    }

    @Before
    public void oneDayOfRecords() {
        // Both records are made for user 1 so that user 1's entries appear and the reading stored
        // under user id 2 is left out of the chart.
        Records.user(1, "Mina", "1234-SABC-12XY");
        Records.currentUser(1);
        // Today's five entries in time order are lotion 8:00, forehead 9:00, water 9:30, left
        // cheek 10:00 and tea 11:00. The assertions expect x positions 0 to 4 in that order, with
        // readings and drinks sharing one index sequence.
        Records.makeup(1, MakeupType.LOTION, dayAt(0, 8, 0));
        Records.moisture(1, FacialPart.FOREHEAD, 42, dayAt(0, 9, 0));
        Records.drink(1, DrinkType.WATER, 200, dayAt(0, 9, 30));
        Records.moisture(1, FacialPart.LEFT_CHEEK, 55, dayAt(0, 10, 0));
        Records.drink(1, DrinkType.TEA, 150, dayAt(0, 11, 0));
        Records.moisture(1, FacialPart.RIGHT_CHEEK, 33, dayAt(1, 12, 0));
        Records.moisture(2, FacialPart.FOREHEAD, 70, dayAt(0, 9, 45));
        // setup() runs the activity through create, start and resume, so the chart already holds
        // today's data.
        activity = Robolectric.buildActivity(HistoryGraphActivity.class).setup().get();
        chart = activity.findViewById(R.id.historyChart);
    }

    /**
     * Formats each point of the first line data set as "x:label" using the set's own value
     * formatter. Forehead 42 at index 1 gives "1.0:[F]42%".
     */
    private List<String> lineLabels() {
        List<String> labels = new ArrayList<>();
        LineDataSet set = chart.getData().getLineData().getDataSets().get(0);
        for (Entry entry : set.getValues()) {
            labels.add(entry.getX() + ":" + set.getValueFormatter().getFormattedValue(entry.getY(), entry, 0, null));
        }
        return labels;
    }

    private String dateText() {
        return ((TextView) activity.findViewById(R.id.historyGraphDateIndexTextView)).getText().toString();
    }

    /**
     * Lays the chart out at a fixed 480 by 320 pixels and draws it into a bitmap, because without
     * a measure and layout pass the view would draw at zero size. It collects every distinct pixel
     * color. This depends on the native graphics mode set on the class.
     */
    private static Set<Integer> drawnColors(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 320);
        Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Set<Integer> colors = new HashSet<>();
        for (int x = 0; x < 480; x++) {
            for (int y = 0; y < 320; y++) {
                colors.add(bitmap.getPixel(x, y));
            }
        }
        return colors;
    }

    @Test
    public void drawsTheDaysReadingsDrinksAndMakeups() {
        CombinedData data = chart.getData();
        assertEquals(BrivovikDate.getDateText(new Date()), dateText());
        // The right cheek reading is on the previous day and the 70 reading belongs to user 2, so
        // only two points remain.
        assertEquals(Arrays.asList("1.0:[F]42%", "3.0:[L]55%"), lineLabels());
        List<String> icons = new ArrayList<>();
        for (ScatterDataSet set : data.getScatterData().getDataSets()) {
            // Concatenates each scatter set's label, its color value and the x of its first entry.
            // The expected list puts the lotion at 0, water at 2 and tea at 4.
            icons.add(set.getLabel() + set.getColor() + "@" + set.getValues().get(0).getX());
        }
        assertEquals(Arrays.asList("lotion5@0.0", "water0@2.0", "tea1@4.0"), icons);
        XAxis xAxis = chart.getXAxis();
        // Index 2 is the water record at 9:30, so the axis shows that record's time. Index 5
        // matches no record and gives an empty label.
        assertEquals("09:30", xAxis.getValueFormatter().getFormattedValue(2, xAxis));
        assertEquals("", xAxis.getValueFormatter().getFormattedValue(5, xAxis));

        Set<Integer> drawn = drawnColors(chart);
        // Three colors must appear in the drawing and the fourth must not.
        assertTrue(drawn.contains(Color.parseColor("#29B6F6")));
        assertTrue(drawn.contains(Color.parseColor("#8D6E63")));
        assertTrue(drawn.contains(Color.parseColor("#F48FB1")));
        assertFalse(drawn.contains(Color.parseColor("#FFA726")));
    }

    @Test
    public void arrowsMoveADayButNotPastToday() {
        String today = dateText();
        activity.findViewById(R.id.historyGraphLeftArrowButton).performClick();
        // One step back shows yesterday, where the only record is the right cheek reading. It is
        // now at x 0 because indices start again for each day, and there are no drinks or makeups,
        // so there are no scatter sets.
        assertEquals(BrivovikDate.getDateText(dayAt(1, 12, 0)), dateText());
        assertEquals(Arrays.asList("0.0:[R]33%"), lineLabels());
        assertTrue(chart.getData().getScatterData().getDataSets().isEmpty());

        activity.findViewById(R.id.historyGraphRightArrowButton).performClick();
        // Two steps right from yesterday must end on today. The second click must not move past
        // the current day.
        activity.findViewById(R.id.historyGraphRightArrowButton).performClick();
        assertEquals(today, dateText());
    }

    @Test
    public void rightTabOpensTheMonthlyGraphOnTheSameDay() {
        activity.findViewById(R.id.historyGraphLeftArrowButton).performClick();
        ((RadioGroup) activity.findViewById(R.id.historyGraphTabGroup)).check(R.id.historyGraphTabRight);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasureGraphActivity.class.getName(), next.getComponent().getClassName());
        // The dateIndex extra is compared only by its date text, because the hour within the
        // selected day is not fixed.
        assertEquals(BrivovikDate.getDateText(dayAt(1, 12, 0)), BrivovikDate.getDateText(new Date(next.getLongExtra("dateIndex", 0))));
    }
}
