/*
 * Holds a list of makeup records with a moisture variation that callers set separately; nothing
 * here computes that variation, so it stays 0 until set.
 */
package com.brivovik.brivovik.domain.analyze.measure;

import com.brivovik.brivovik.domain.makeup.Makeup;

import java.util.List;

public class MakeupStaticInfo {

    private List<Makeup> data;
    private int moistureVariation;

    public MakeupStaticInfo(List<Makeup> makeup) {
        this.data = makeup;
    }

    public List<Makeup> getData() {
        return data;
    }

    public void setData(List<Makeup> data) {
        this.data = data;
    }

    public int getMoistureVariation() {
        return moistureVariation;
    }

    public void setMoistureVariation(int moistureVariation) {
        this.moistureVariation = moistureVariation;
    }

    /**
     * Reports the size of the held list, so data must be non-null when this is called.
     */
    public int getCount() {
        return data.size();
    }
}
