/*
 * Shows a monthly line chart of the current user's skin moisture readings, with one point for each
 * day that has data. onCreate wires up the views and listeners, then draws the chart for the month
 * containing the current time. displayChart walks every day of the shown month and calls
 * getMeasureStaticInfoOfDay for each one. That method pulls the day's readings from Realm and
 * reduces them, through calculateMean and calculateOverallMean, to per-part means and an overall
 * mean. The arrow buttons move the shown month, and the left tab hands the saved day to
 * HistoryGraphActivity.
 */
package com.brivovik.brivovik.analyze.measure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivovik.brivovik.HomeActivity;
import com.brivovik.brivovik.R;
import com.brivovik.brivovik.components.BrivovikDate;
import com.brivovik.brivovik.domain.analyze.measure.MeasureStaticInfo;
import com.brivovik.brivovik.domain.analyze.measure.MeasureStaticInfoGroup;
import com.brivovik.brivovik.domain.moisture.SkinMoisture;
import com.brivovik.brivovik.domain.user.UserContext;
import com.brivovik.brivovik.history.graph.HistoryGraphActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MeasureGraphActivity extends AppCompatActivity {

    private ImageButton backButton, homeButton;
    private RadioGroup historyDayChangedTabGroup;
    private TextView historyGraphDateIndexTextView;
    private ImageButton historyGraphLeftArrowButton, historyGraphRightArrowButton;

    /**
     * The month the chart shows; it starts at the current time, only the arrow buttons change it,
     * and each change is followed by a redraw.
     */
    private Calendar monthlyDateIndex;
    /**
     * Not used for the chart; it is only handed on to HistoryGraphActivity so that screen opens at
     * this day.
     */
    private Calendar dateIndex;
    private UserContext userContext;

    private LineChart lineChart;

    /**
     * Pairs one day's grouped readings with the end-of-day time they were queried for; ordering is
     * by that time, so sorting puts the oldest day first.
     */
    class MeasureStaticInfoGroupWrapper implements Comparable<MeasureStaticInfoGroupWrapper> {
        MeasureStaticInfoGroup measureStaticInfoGroup;
        Date overallDate;

        public MeasureStaticInfoGroupWrapper(MeasureStaticInfoGroup measureStaticInfoGroup, Date overallDate) {
            this.measureStaticInfoGroup = measureStaticInfoGroup;
            this.overallDate = overallDate;
        }

        public MeasureStaticInfoGroup getMeasureStaticInfoGroup() {
            return measureStaticInfoGroup;
        }

        public Date getOverallDate() {
            return overallDate;
        }

        @Override
        public int compareTo(MeasureStaticInfoGroupWrapper obj) {
            return this.getOverallDate().compareTo(obj.getOverallDate());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_graph);

        backButton = findViewById(R.id.measureGraphBackButton);
        homeButton = findViewById(R.id.measureGraphHomeButton);
        historyDayChangedTabGroup = findViewById(R.id.historyDayChangedTabGroup);
        lineChart = findViewById(R.id.measureResultGraph);

        userContext = new UserContext(this);

        backButton.setOnClickListener(headerButtonListener);
        homeButton.setOnClickListener(headerButtonListener);
        // Only the left tab reacts; selecting it swaps this screen for the history graph.
        historyDayChangedTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.historyDayChangedTableTabLeft:
                        goHistoryGraphActivity();
                        break;
                }
            }
        });

        historyGraphDateIndexTextView = findViewById(R.id.historyGraphDateIndexTextView);
        historyGraphLeftArrowButton = findViewById(R.id.historyGraphLeftArrowButton);
        historyGraphRightArrowButton = findViewById(R.id.historyGraphRightArrowButton);

        historyGraphLeftArrowButton.setOnClickListener(dateNavigationButtonListener);
        historyGraphRightArrowButton.setOnClickListener(dateNavigationButtonListener);

        // A missing extra yields 0, so 0 counts as no day given, and the end of today is used
        // instead.
        long extDateIndex = getIntent().getLongExtra("dateIndex", 0);
        if (extDateIndex != 0) {
            Calendar temp = Calendar.getInstance();
            temp.setTime(new Date(extDateIndex));
            dateIndex = temp;
        } else {
            Calendar temp = Calendar.getInstance();
            dateIndex = BrivovikDate.getEndOfDay(temp);
        }

        monthlyDateIndex = Calendar.getInstance();
        // The chart follows monthlyDateIndex, not the dateIndex read above.
        displayChart(monthlyDateIndex);
    }

    /**
     * Builds the chart for the whole month containing dateIndex, one point per day with readings;
     * the Realm instance opened here is closed on both the empty and the filled path.
     */
    private void displayChart(Calendar dateIndex) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy년 MM월", Locale.getDefault());
        historyGraphDateIndexTextView.setText(format.format(dateIndex.getTime()));
        Realm realm = Realm.getDefaultInstance();

        List<MeasureStaticInfoGroupWrapper> measureStaticOfDay = new ArrayList<>();
        Calendar startOfDayOfMonth = BrivovikDate.getStartDayOfMonth(dateIndex);
        Calendar endOfDayOfMonth = BrivovikDate.getEndDayOfMonth(dateIndex);
        int startDayOfMonth = startOfDayOfMonth.get(Calendar.DAY_OF_MONTH);
        int endDayOfMonth = endOfDayOfMonth.get(Calendar.DAY_OF_MONTH);

        // Runs once per day of the month, e.g. 30 times for a 30-day month, querying the day held
        // by endOfDayOfMonth, starting from the last day.
        for (int i = startDayOfMonth; i <= endDayOfMonth; i++) {
            MeasureStaticInfoGroup tempMeasureStaticInfo = getMeasureStaticInfoOfDay(endOfDayOfMonth, realm);
            if (tempMeasureStaticInfo != null) {
                measureStaticOfDay.add(new MeasureStaticInfoGroupWrapper(tempMeasureStaticInfo, endOfDayOfMonth.getTime()));
            }
            // endOfDayOfMonth is stepped back in place, so after the loop it no longer holds the
            // month's end.
            endOfDayOfMonth.add(Calendar.DAY_OF_MONTH, -1);
        }
        // With no readings in the month, the chart left from the previous month is cleared rather
        // than kept on screen.
        if (measureStaticOfDay.size() == 0) {
            realm.close();
            lineChart.clear();
            lineChart.invalidate();
            return;
        } else {
            // Days were collected from the last day backward; sorting by date makes the x order
            // run oldest to newest.
            Collections.sort(measureStaticOfDay);
        }

        List<Entry> entryList = new ArrayList<>();
        final List<String> xAxisTimeLabelList = new ArrayList<>();
        // x values are list positions, not days of the month: readings on the 3rd, 10th and 20th
        // plot at x 0, 1 and 2 with those dates as labels, so days without data leave no gap.
        int entryX = 0;
        for (MeasureStaticInfoGroupWrapper measureStaticInfoGroupWrapper : measureStaticOfDay) {
            xAxisTimeLabelList.add(BrivovikDate.toDateText(measureStaticInfoGroupWrapper.getOverallDate()));

            Entry entry = new Entry();
            entry.setX(entryX++);
            // The day's point is the group's latest mean rounded to a whole number.
            entry.setY(Math.round((float) measureStaticInfoGroupWrapper.getMeasureStaticInfoGroup().getLatestMean()));
            entryList.add(entry);
        }
        // Every reading has been read into the entries, so the instance can be closed.
        realm.close();

        LineData lineData = HistoryGraphActivity.generateLineData(entryList, ContextCompat.getColor(this, R.color.colorMain));

        lineChart.setScaleYEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);

        YAxis leftYAxis = lineChart.getAxisLeft();
        // The y range is fixed at 0 to 100; with 11 forced labels, they land every 10.
        leftYAxis.setAxisMinimum(0);
        leftYAxis.setAxisMaximum(100);
        leftYAxis.setTextColor(ContextCompat.getColor(this, R.color.colorInfoText));
        leftYAxis.setLabelCount(11, true);

        YAxis rightYAxis = lineChart.getAxisRight();
        rightYAxis.setDrawAxisLine(true);
        rightYAxis.setDrawLabels(false);
        rightYAxis.setDrawGridLines(false);

        XAxis bottomXAxis = lineChart.getXAxis();
        bottomXAxis.setTextColor(ContextCompat.getColor(this, R.color.colorInfoText));
        bottomXAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Positions outside the label list, such as the padding slots at -1 and at the
                // list size, get an empty label instead of an index error.
                if(value < 0 || value >= xAxisTimeLabelList.size()) {
                    return "";
                }
                return xAxisTimeLabelList.get((int) value);
            }
        });
        bottomXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        bottomXAxis.setDrawGridLines(false);
        // One padding slot on each side keeps the first and last points off the chart edges;
        // granularity 1 keeps labels on whole positions only.
        bottomXAxis.setAxisMinimum(-1);
        bottomXAxis.setAxisMaximum(xAxisTimeLabelList.size());
        bottomXAxis.setGranularity(1f);

        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * Gathers one user's readings for the calendar day containing dateIndex and reduces them to
     * per-part means and an overall mean; returns null when that day has none, and displayChart
     * then skips the day.
     */
    private MeasureStaticInfoGroup getMeasureStaticInfoOfDay(Calendar dateIndex, Realm realm) {
        Calendar startOfDay = BrivovikDate.getStartOfDay(dateIndex);
        Calendar endOfDay = BrivovikDate.getEndOfDay(dateIndex);
        MeasureStaticInfoGroup result = null;

        // Readings are limited to the current user and to createdAt between the start and end of
        // that day, newest first, so each part's list keeps that order.
        RealmResults<SkinMoisture> skinMoistureRealmResultsOrderedByCreatedAt = realm.where(SkinMoisture.class)
                .equalTo("userId", userContext.getUserId())
                .between("createdAt", startOfDay.getTime(), endOfDay.getTime())
                .findAllSorted("createdAt", Sort.DESCENDING);

        if (skinMoistureRealmResultsOrderedByCreatedAt.size() == 0) {
            return null;
        }

        // 그날 측정된 값들을 검사부위별로 나누어 MeasureStaticInfo 클래스에 적재시킨다.
        List<SkinMoisture> leftCheekList = new ArrayList<>();
        List<SkinMoisture> foreheadList = new ArrayList<>();
        List<SkinMoisture> rightCheekList = new ArrayList<>();
        for (SkinMoisture skinMoisture : skinMoistureRealmResultsOrderedByCreatedAt) {
            // Readings from any facial part other than these three match no case and are left out
            // of every mean.
            switch (skinMoisture.getFacialPart()) {
                case LEFT_CHEEK:
                    leftCheekList.add(skinMoisture);
                    break;
                case FOREHEAD:
                    foreheadList.add(skinMoisture);
                    break;
                case RIGHT_CHEEK:
                    rightCheekList.add(skinMoisture);
                    break;
            }
        }
        MeasureStaticInfo leftCheekInfo = new MeasureStaticInfo(leftCheekList);
        MeasureStaticInfo foreheadInfo = new MeasureStaticInfo(foreheadList);
        MeasureStaticInfo rightCheekInfo = new MeasureStaticInfo(rightCheekList);

        // 3개의 검사부위의 데이터를 그룹으로 묶는다.
        List<MeasureStaticInfo> measureInfoList = new ArrayList<>();
        measureInfoList.add(leftCheekInfo);
        measureInfoList.add(foreheadInfo);
        measureInfoList.add(rightCheekInfo);
        result = new MeasureStaticInfoGroup(measureInfoList);

        // 3개의 검사부위의 평균값을 각각 계산해서 멤버변수에 할당한다.
        calculateMean(leftCheekInfo);
        calculateMean(foreheadInfo);
        calculateMean(rightCheekInfo);

        // 3개의 검사부위의 평균값을 통해 전체 평균값을 계산해서 멤버변수에 할당한다.
        calculateOverallMean(result, leftCheekInfo, rightCheekInfo, foreheadInfo);

        return result;
    }

    /**
     * Both header buttons lead to the home screen.
     */
    private View.OnClickListener headerButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goHomeActivity();
        }
    };

    private View.OnClickListener dateNavigationButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The left arrow moves back a month with no lower limit.
            switch (view.getId()) {
                case R.id.historyGraphLeftArrowButton:
                    monthlyDateIndex.add(Calendar.MONTH, -1);
                    displayChart(monthlyDateIndex);
                    break;
                case R.id.historyGraphRightArrowButton:
                    Calendar today = Calendar.getInstance();
                    Calendar nowEndDayOfMonth = BrivovikDate.getEndDayOfMonth(today);
                    Calendar targetEndDayOfMonth = BrivovikDate.getEndDayOfMonth(monthlyDateIndex);
                    // Moving forward is allowed only while the shown month ends before the current
                    // month ends, so the chart never moves past the current month.
                    if (targetEndDayOfMonth.before(nowEndDayOfMonth)) {
                        monthlyDateIndex.add(Calendar.MONTH, 1);
                        displayChart(monthlyDateIndex);
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes home rather than to the previous screen, and returns false instead of
            // passing the key to the superclass.
            case KeyEvent.KEYCODE_BACK:
                goHomeActivity();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void goHistoryGraphActivity() {
        Intent intent = new Intent(this, HistoryGraphActivity.class);
        // The history screen opens without a transition and this one finishes, so switching tabs
        // does not stack screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("dateIndex", dateIndex.getTimeInMillis());
        startActivity(intent);
        finish();
    }

    /**
     * Opens the home screen and finishes this one, so back from home does not return here.
     */
    private void goHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sets info's mean from its readings' moisture points, each cut to an int by intValue; null or
     * empty data gives 0.
     */
    public static void calculateMean(MeasureStaticInfo info) {
        List<SkinMoisture> data = info.getData();
        if (data == null || data.size() == 0) {
            info.setMean(0);
            return;
        }

        int sum = 0;
        for (SkinMoisture skinMoisture : data) {
            sum += skinMoisture.getMoisturePoint().intValue();
        }
        // sum and size are ints, so the division drops the fraction before widening to double:
        // points 50 and 51 give 101 / 2 = 50.
        double avg = sum / data.size();
        info.setMean(avg);
    }

    /**
     * Averages only the parts whose mean is nonzero, so a part with no readings does not pull the
     * overall value down: left 40, right 0 and forehead 60 give 100 / 2 = 50.
     */
    public static void calculateOverallMean(MeasureStaticInfoGroup overall, MeasureStaticInfo leftCheek, MeasureStaticInfo rightCheek, MeasureStaticInfo forehead) {
        int sum = 0;
        int count = 0;
        if (leftCheek.getMean() != 0) {
            // The compound assignment converts the double mean back to int, dropping any fraction,
            // and the final division is also integer division.
            sum += leftCheek.getMean();
            ++count;
        }
        if (rightCheek.getMean() != 0) {
            sum += rightCheek.getMean();
            ++count;
        }
        if (forehead.getMean() != 0) {
            sum += forehead.getMean();
            ++count;
        }

        // With every part at 0, the overall mean is 0, which also avoids dividing by zero.
        if (count == 0) {
            overall.setOverallMean(0);
        } else {
            overall.setOverallMean(sum / count);
        }
    }
}
