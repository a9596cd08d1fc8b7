/*
 * Pairs a list of moisture readings with a mean that callers compute and store through setMean;
 * the mean is 0.0 until it is set.
 */
package com.brivovik.brivovik.domain.analyze.measure;

import com.brivovik.brivovik.domain.moisture.SkinMoisture;

import java.util.List;

public class MeasureStaticInfo {
    List<SkinMoisture> data;
    double mean;

    public MeasureStaticInfo(List<SkinMoisture> data) {
        this.data = data;
    }

    public List<SkinMoisture> getData() {
        return data;
    }

    public void setData(List<SkinMoisture> data) {
        this.data = data;
    }

    public void setMean(double mean) {
        this.mean = mean;
    }

    public double getMean() {
        return mean;
    }
}
