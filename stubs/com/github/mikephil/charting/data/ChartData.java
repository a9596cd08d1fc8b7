/*
 * Stand-in for MPAndroidChart (not served here): the data sets of one kind of chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet> {
    protected final List<T> mDataSets = new ArrayList<>();

    public void addDataSet(T dataSet) {
        // A null set is added as is, where MPAndroidChart ignores it.
        mDataSets.add(dataSet);
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    /**
     * Puts the formatter on every data set held now.
     */
    public void setValueFormatter(IValueFormatter formatter) {
        for (T set : mDataSets) {
            set.setValueFormatter(formatter);
        }
    }
}
