/*
 * Shows one day's drink, makeup and skin-moisture records for the current user as a combined
 * chart: moisture readings form a line on a 0–100 axis, and the other events appear as icons at a
 * fixed height. onCreate wires the views and picks the day from an intent extra or today, then
 * displayHistoryGraph queries Realm, merges the three result sets into one sorted HistoryInfo list
 * and plots each record at its position in that list. The mutable dateIndex Calendar is shared by
 * the arrow buttons, which shift it a day and redraw, and by the tab switch, which hands it to
 * MeasureGraphActivity. The back button, the home button and the hardware back key all open
 * HomeActivity and finish this screen.
 */
package com.brivovik.brivovik.history.graph;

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
import com.brivovik.brivovik.analyze.measure.MeasureGraphActivity;
import com.brivovik.brivovik.components.BrivovikDate;
import com.brivovik.brivovik.components.ImageRenderer;
import com.brivovik.brivovik.domain.drink.Drink;
import com.brivovik.brivovik.domain.drink.DrinkType;
import com.brivovik.brivovik.domain.history.HistoryInfo;
import com.brivovik.brivovik.domain.makeup.Makeup;
import com.brivovik.brivovik.domain.makeup.MakeupType;
import com.brivovik.brivovik.domain.moisture.SkinMoisture;
import com.brivovik.brivovik.domain.user.UserContext;
import com.brivovik.brivovik.history.DateTimeAxisValueFormatter;
import com.brivovik.brivovik.history.PercentValueFormatter;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 履歴一覧画面のクラス
 * 指定日の履歴を日別グラフにして表示する。
 */
public class HistoryGraphActivity extends AppCompatActivity {

    private ImageButton backButton;
    private ImageButton homeButton;

    private TextView historyGraphDateIndexTextView;
    private ImageButton historyGraphLeftArrowButton;
    private ImageButton historyGraphRightArrowButton;
    private RadioGroup historyGraphTabGroup;
    /**
     * Holds line data for moisture readings and scatter data for every other event, redrawn in
     * full on each date change.
     */
    private CombinedChart chart;

    /**
     * Supplies the user id that every Realm query in displayHistoryGraph filters on.
     */
    private UserContext userContext;

    /**
     * The day on screen. The arrow listeners change it in place, so each change carries into later
     * redraws and into the millis extra sent to MeasureGraphActivity.
     */
    private Calendar dateIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_graph);

        backButton = (ImageButton) findViewById(R.id.historyGraphBackButton);
        homeButton = (ImageButton) findViewById(R.id.historyGraphHomeButton);
        // headerButtonListener is a field initialiser, so it is already assigned when onCreate
        // runs, and both header buttons share it.
        backButton.setOnClickListener(headerButtonListener);
        homeButton.setOnClickListener(headerButtonListener);

        historyGraphTabGroup = (RadioGroup) findViewById(R.id.historyGraphTabGroup);
        historyGraphDateIndexTextView = (TextView) findViewById(R.id.historyGraphDateIndexTextView);
        historyGraphLeftArrowButton = (ImageButton) findViewById(R.id.historyGraphLeftArrowButton);
        historyGraphRightArrowButton = (ImageButton) findViewById(R.id.historyGraphRightArrowButton);

        chart = (CombinedChart) findViewById(R.id.historyChart);

        // Only the right tab reacts: selecting it replaces this screen with MeasureGraphActivity
        // for the same day, and any other checked id falls through the switch with no effect.
        historyGraphTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.historyGraphTabRight:
                        goDailyGraphActivity();
                        break;
                }
            }
        });

        historyGraphLeftArrowButton.setOnClickListener(dateNavigationButtonListener);
        historyGraphRightArrowButton.setOnClickListener(dateNavigationButtonListener);

        userContext = new UserContext(this);

        // 0 is the default when the extra is absent, so it means no date was given. A supplied
        // millis value is used as is, not moved to the end of its day.
        long extraDateIndex = getIntent().getLongExtra("dateIndex", 0);
        if (extraDateIndex != 0) {
            Calendar ca = Calendar.getInstance();
            ca.setTime(new Date(extraDateIndex));
            this.dateIndex = ca;
        } else {
            Calendar today = Calendar.getInstance();
            // Starting at the end of today keeps the right-arrow check false from the first frame,
            // so forward navigation cannot pass today.
            this.dateIndex = BrivovikDate.getEndOfDay(today);
        }

        displayHistoryGraph(dateIndex);
    }

    /**
     * 日時ごとのグラフを表示
     *
     * @param dateIndex 対象日付
     */
    private void displayHistoryGraph(Calendar dateIndex) {
        String dateText = BrivovikDate.getDateText(dateIndex);
        historyGraphDateIndexTextView.setText(dateText);

        // A fresh Realm instance is opened for each redraw and closed only after the chart has
        // been given its data.
        Realm realm = Realm.getDefaultInstance();

        // Both bounds derive from the same dateIndex, so the query window is that calendar day
        // whatever time of day dateIndex holds.
        Date startOfDay = BrivovikDate.getStartOfDay(dateIndex).getTime();
        Date endOfDay = BrivovikDate.getEndOfDay(dateIndex).getTime();
        // Each query filters on the user id plus the date field its model uses: eatDateTime for
        // drinks, useDateTime for makeup and createdAt for moisture readings.
        RealmResults<Drink> drinkRealmResults = realm.where(Drink.class)
                .equalTo("userId", userContext.getUserId())
                .between("eatDateTime", startOfDay, endOfDay)
                .findAll();
        RealmResults<Makeup> makeupRealmResults = realm.where(Makeup.class)
                .equalTo("userId", userContext.getUserId())
                .between("useDateTime", startOfDay, endOfDay)
                .findAll();
        RealmResults<SkinMoisture> skinMoistureRealmResults = realm.where(SkinMoisture.class)
                .equalTo("userId", userContext.getUserId())
                .between("createdAt", startOfDay, endOfDay)
                .findAll();

        CombinedData combinedData = new CombinedData();

        List<HistoryInfo> historyInfoList = collectToHistoryInfo(drinkRealmResults, makeupRealmResults, skinMoistureRealmResults);
        // Sorting must come before the loop below. Entry X values, the line value formatter and
        // the x-axis formatter all index historyInfoList by position, so they stay in step only
        // while the list keeps this order.
        Collections.sort(historyInfoList);

        List<Entry> measureEntryList = new ArrayList<>();
        List<Entry> makeupSkinEntryList = new ArrayList<>();
        List<Entry> makeupLotionEntryList = new ArrayList<>();
        List<Entry> makeupMaskEntryList = new ArrayList<>();
        List<Entry> makeupOthersEntryList = new ArrayList<>();
        List<Entry> drinkWaterEntryList = new ArrayList<>();
        List<Entry> drinkTeaEntryList = new ArrayList<>();
        List<Entry> drinkJuiceEntryList = new ArrayList<>();
        List<Entry> drinkIonEntryList = new ArrayList<>();
        List<Entry> drinkCaffeineEntryList = new ArrayList<>();

        // Within this method only the size of this list is read, to set the x-axis maximum.
        List<String> xAxisTimeLabelList = new ArrayList<>();

        // Every non-measure event is drawn at y = 10 on the 0–100 left axis, so icons sit in a
        // band near the bottom of the chart.
        int fixedYPosition = 10;
        // X is the record's position in the sorted list, not its time, so events are evenly
        // spaced. For example, records at 08:00, 08:05 and 21:00 land at x 0, 1 and 2.
        int xAxisIndex = 0;

        for (HistoryInfo historyInfo : historyInfoList) {
            xAxisTimeLabelList.add(BrivovikDate.toTimeText(historyInfo.getDate()));
            Entry entry = new Entry();
            entry.setX(xAxisIndex++);
            switch (historyInfo.getHistoryAction()) {
                case Measure:
                    // The value string is String.valueOf(moisturePoint), built in
                    // collectToHistoryInfo, so parsing it recovers the reading as the line's Y.
                    entry.setY(Float.parseFloat(historyInfo.getValue()));
                    measureEntryList.add(entry);
                    break;
                case Makeup:
                    entry.setY(fixedYPosition);
                    // A type text matching none of these branches still takes an x slot and a time
                    // label, but no point is drawn there.
                    if (MakeupType.SKIN.name().equals(historyInfo.getHistoryActionTypeText())) {
                        makeupSkinEntryList.add(entry);
                    } else if (MakeupType.LOTION.name().equals(historyInfo.getHistoryActionTypeText())) {
                        makeupLotionEntryList.add(entry);
                    } else if (MakeupType.FACIAL_MASK.name().equals(historyInfo.getHistoryActionTypeText())) {
                        makeupMaskEntryList.add(entry);
                    } else if (MakeupType.ETC.name().equals(historyInfo.getHistoryActionTypeText())) {
                        makeupOthersEntryList.add(entry);
                    }
                    break;
                case Drink:
                    entry.setY(fixedYPosition);
                    // Drink matching works like the makeup branch above: the type name stored by
                    // collectToHistoryInfo is compared with each DrinkType name.
                    if (DrinkType.WATER.name().equals(historyInfo.getHistoryActionTypeText())) {
                        drinkWaterEntryList.add(entry);
                    } else if (DrinkType.TEA.name().equals(historyInfo.getHistoryActionTypeText())) {
                        drinkTeaEntryList.add(entry);
                    } else if (DrinkType.JUICE.name().equals(historyInfo.getHistoryActionTypeText())) {
                        drinkJuiceEntryList.add(entry);
                    } else if (DrinkType.ION_DRINK.name().equals(historyInfo.getHistoryActionTypeText())) {
                        drinkIonEntryList.add(entry);
                    } else if (DrinkType.CAFFEINE_DRINK.name().equals(historyInfo.getHistoryActionTypeText())) {
                        drinkCaffeineEntryList.add(entry);
                    }
                    break;
            }
        }

        // 計測情報はラインで表示
        if (!measureEntryList.isEmpty()) {
            LineData skinMoistureLineData = generateLineData(measureEntryList, ContextCompat.getColor(this, R.color.colorMain));
            // Setting the formatter on the LineData replaces the PercentValueFormatter given in
            // generateLineData. The facial-part letter is looked up through the entry's X index,
            // so 45.6 on the forehead shows as "[F]46%".
            skinMoistureLineData.setValueFormatter(new IValueFormatter() {
                protected DecimalFormat mFormat = new DecimalFormat("###,###,##0");
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    String historyActionTypeText = historyInfoList.get((int) entry.getX()).getHistoryActionTypeText();
                    return "[" + historyActionTypeText + "]" + mFormat.format(value) + "%";
                }
            });
            // Line data is added only when the day has at least one reading, but the scatter data
            // is always set, even when it holds no sets.
            combinedData.setData(skinMoistureLineData);
        }

        // その他情報は散布図で表示
        ScatterData scatterData = new ScatterData();

        // Each category gets its own scatter set only when it has entries. The set labels would
        // appear only in the legend, which is disabled below.
        if (!makeupLotionEntryList.isEmpty()) {
            ScatterDataSet set = generateScatterDataSet(makeupLotionEntryList, "lotion", ActionType.MAKEUP_LOTION);
            scatterData.addDataSet(set);
        }

        if (!makeupSkinEntryList.isEmpty()) {
            ScatterDataSet set = generateScatterDataSet(makeupSkinEntryList, "skin", ActionType.MAKEUP_SKIN);
            scatterData.addDataSet(set);
        }

        if (!makeupMaskEntryList.isEmpty()) {
            ScatterDataSet set = generateScatterDataSet(makeupMaskEntryList, "mask", ActionType.MAKEUP_MASK);
            scatterData.addDataSet(set);
        }

        if (!makeupOthersEntryList.isEmpty()) {
            ScatterDataSet set = generateScatterDataSet(makeupOthersEntryList, "others", ActionType.MAKEUP_OTHERS);
            scatterData.addDataSet(set);
        }

        if (!drinkWaterEntryList.isEmpty()) {
            ScatterDataSet set = generateScatterDataSet(drinkWaterEntryList, "water", ActionType.DRINK_WATER);
            scatterData.addDataSet(set);
        }

        if (!drinkTeaEntryList.isEmpty()) {
            ScatterDataSet set = generateScatterDataSet(drinkTeaEntryList, "tea", ActionType.DRINK_TEA);
            scatterData.addDataSet(set);
        }

        if (!drinkJuiceEntryList.isEmpty()) {
            ScatterDataSet set = generateScatterDataSet(drinkJuiceEntryList, "juice", ActionType.DRINK_JUICE);
            scatterData.addDataSet(set);
        }

        if (!drinkIonEntryList.isEmpty()) {
            ScatterDataSet set = generateScatterDataSet(drinkIonEntryList, "ion", ActionType.DRINK_ION);
            scatterData.addDataSet(set);
        }

        if (!drinkCaffeineEntryList.isEmpty()) {
            ScatterDataSet set = generateScatterDataSet(drinkCaffeineEntryList, "caffeine", ActionType.DRINK_CAFFEINE);
            scatterData.addDataSet(set);
        }

        combinedData.setData(scatterData);

        // Drawing the line before the scatter layer places the event icons on top of the moisture
        // line.
        chart.setDrawOrder(new CombinedChart.DrawOrder[] {
                CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.SCATTER
        });

        // 縦方向ズーム無効
        chart.setScaleYEnabled(false);
        // 凡例無効
        chart.getLegend().setEnabled(false);
        // Description非表示する.
        chart.getDescription().setEnabled(false);

        // set y axis left
        YAxis axisLeft = chart.getAxisLeft();
        // A fixed 0–100 range with 6 forced labels gives ticks at 0, 20, 40, 60, 80 and 100.
        axisLeft.setAxisMinimum(0f);
        axisLeft.setAxisMaximum(100f);
        axisLeft.setTextColor(ContextCompat.getColor(this, R.color.colorInfoText));
        axisLeft.setLabelCount(6, true);

        // set y axis right
        YAxis axisRight = chart.getAxisRight();
        // The right axis is reduced to a border line, with no labels or grid.
        axisRight.setDrawAxisLine(true);
        axisRight.setDrawLabels(false);
        axisRight.setDrawGridLines(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.colorInfoText));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis spans one slot beyond each end, so out-of-range positions get empty
                // labels. With three records, -1 and 3 stay blank and 0–2 show their times.
                if (value < 0 || value >= historyInfoList.size()) {
                    return "";
                }
                return BrivovikDate.toTimeText(historyInfoList.get((int)value).getDate());
            }
        });

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Padding one slot on each side keeps the first and last points off the chart edges. For
        // example, 3 records give a range of -1 to 3.
        xAxis.setAxisMinimum(-1f);
        xAxis.setAxisMaximum(xAxisTimeLabelList.size());
        // Granularity 1 keeps labels on whole slots, so each label matches exactly one record.
        xAxis.setGranularity(1f);

        // setData followed by invalidate forces a full redraw after a date change.
        chart.setData(combinedData);
        chart.invalidate();

        // Closed last, after every result has been read into HistoryInfo objects and entries.
        realm.close();
    }

    /**
     * 計測情報、メイク情報、ドリンク情報を一つのリストに合成する
     * @param drinkRealmResults ドリンク情報
     * @param makeupRealmResults メイク情報
     * @param skinMoistureRealmResults 計測情報
     * @return 合成した履歴情報
     */
    private List<HistoryInfo> collectToHistoryInfo(RealmResults<Drink> drinkRealmResults, RealmResults<Makeup> makeupRealmResults, RealmResults<SkinMoisture> skinMoistureRealmResults) {
        // Records are appended as drinks, then makeup, then measurements. Their final order comes
        // only from the sort in displayHistoryGraph.
        List<HistoryInfo> historyInfoList = new ArrayList<>();

        for (Drink drink : drinkRealmResults) {
            Date historyDate = drink.getEatDateTime();
            // Non-measure records carry an empty value string, since only measurements are parsed
            // as numbers.
            HistoryInfo historyInfo = new HistoryInfo(historyDate, HistoryInfo.HistoryAction.Drink, drink.getType().name(), "");
            historyInfoList.add(historyInfo);
        }

        for (Makeup makeup : makeupRealmResults) {
            Date historyDate = makeup.getUseDateTime();
            HistoryInfo historyInfo = new HistoryInfo(historyDate, HistoryInfo.HistoryAction.Makeup, makeup.getType().name(), "");
            historyInfoList.add(historyInfo);
        }

        for (SkinMoisture skinMoisture : skinMoistureRealmResults) {
            Date historyDate = skinMoisture.getCreatedAt();
            String measureLegendText;
            // The facial part becomes a one-letter tag shown in the line labels. Any part other
            // than the three listed gets an empty tag.
            switch (skinMoisture.getFacialPart()) {
                case FOREHEAD:
                    measureLegendText = "F";
                    break;
                case RIGHT_CHEEK:
                    measureLegendText = "R";
                    break;
                case LEFT_CHEEK:
                    measureLegendText = "L";
                    break;
                default:
                    measureLegendText = "";
            }
            HistoryInfo historyInfo = new HistoryInfo(historyDate, HistoryInfo.HistoryAction.Measure, measureLegendText, String.valueOf(skinMoisture.getMoisturePoint()));
            historyInfoList.add(historyInfo);
        }
        return historyInfoList;
    }

    /**
     * Returns the seconds elapsed since local midnight for the date. For example, 01:02:05 gives
     * 3600 + 120 + 5 = 3725, the same scale DateTimeAxisValueFormatter reads.
     */
    public int getHourMinuteSec(Date date) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        int rtnValue = 0;
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        int minute = ca.get(Calendar.MINUTE);
        int sec = ca.get(Calendar.SECOND);
        rtnValue += hour * DateTimeAxisValueFormatter.HOUR_MINUTES * DateTimeAxisValueFormatter.MINUTE_SECONDS;
        rtnValue += minute * DateTimeAxisValueFormatter.MINUTE_SECONDS;
        return rtnValue + sec;
    }

    /**
     * Builds a single straight-segment line set in one color, with filled circles and 10-unit
     * value text, bound to the left 0–100 axis.
     */
    public static LineData generateLineData(List<Entry> entries, int color) {

        LineDataSet set = new LineDataSet(entries, "Line DataSet");
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setColor(color);
        set.setCircleColor(color);
        set.setCircleColorHole(color);
        set.setCircleRadius(4f);
        set.setValueFormatter(new PercentValueFormatter());
        set.setValueTextColor(color);
        set.setValueTextSize(10f);
        set.setLineWidth(1f);
        set.setDrawHorizontalHighlightIndicator(false);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        LineData lineData = new LineData();
        lineData.addDataSet(set);

        return lineData;
    }

    /**
     * ScatterDataSet generator method
     *
     * @return ScatterDataSet
     */
    private ScatterDataSet generateScatterDataSet(List<Entry> entries, String label, ActionType actionType){
        // Each event kind becomes its own set, drawn by ImageRenderer with values and horizontal
        // highlight lines turned off.
        ScatterDataSet set = new ScatterDataSet(entries, label);
        set.setShapeRenderer(new ImageRenderer(this));
        // The set's color receives the ActionType mapping value (0–8), not a color resource.
        set.setColor(actionType.getColorMappingValue());
        set.setDrawValues(false);
        set.setDrawHorizontalHighlightIndicator(false);
        return set;
    }

    /**
     * ヘッダ部のボタンイベント
     */
    private View.OnClickListener headerButtonListener = new View.OnClickListener() {
        // Both header buttons lead to the same place, so the listener ignores which view was
        // clicked.
        @Override
        public void onClick(View v) {
            goHomeActivity();
        }
    };

    /**
     * 日付移動ボタンイベント
     */
    private View.OnClickListener dateNavigationButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.historyGraphLeftArrowButton:
                    // Stepping back has no lower limit. The Calendar is shifted in place and the
                    // whole chart is rebuilt from new queries.
                    dateIndex.add(Calendar.DATE, -1);
                    displayHistoryGraph(dateIndex);
                    break;
                case R.id.historyGraphRightArrowButton:
                    // Forward moves happen only while dateIndex is before now. From the end of
                    // today, which is after now, the button does nothing.
                    if (dateIndex.before(Calendar.getInstance())) {
                        dateIndex.add(Calendar.DATE, 1);
                        displayHistoryGraph(dateIndex);
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens HomeActivity and returns false. Every other key keeps the default
        // handling and its result.
        boolean isExit = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goHomeActivity();
                break;
            default:
                isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    /**
     * Opens HomeActivity and finishes this screen, so it does not stay on the back stack.
     */
    private void goHomeActivity() {
        Intent intent = new Intent(HistoryGraphActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Switches to MeasureGraphActivity without animation and finishes this screen, so the tab
     * change looks like a switch within the same screen.
     */
    private void goDailyGraphActivity() {
        Intent intent = new Intent(HistoryGraphActivity.this, MeasureGraphActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The day is passed as millis under "dateIndex", the same key onCreate reads.
        intent.putExtra("dateIndex", dateIndex.getTimeInMillis());
        startActivity(intent);
        finish();
    }
}
