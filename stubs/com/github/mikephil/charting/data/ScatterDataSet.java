/*
 * Stand-in for MPAndroidChart (not served here): entries drawn one by one through a shape renderer.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;

import java.util.List;

public class ScatterDataSet extends DataSet implements IScatterDataSet {
    private IShapeRenderer mShapeRenderer;

    public ScatterDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setShapeRenderer(IShapeRenderer shapeRenderer) {
        mShapeRenderer = shapeRenderer;
    }

    public IShapeRenderer getShapeRenderer() {
        return mShapeRenderer;
    }
}
