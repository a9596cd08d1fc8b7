/*
 * Stand-in for MPAndroidChart (not served here): what a shape renderer reads of its scatter data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface IScatterDataSet {
    int getColor();
}
