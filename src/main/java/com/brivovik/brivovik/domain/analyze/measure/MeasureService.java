/*
 * Averages skin moisture over three face areas. Only the first reading of each list is used, empty
 * lists are skipped, and the sum is divided as a float.
 */
package com.brivovik.brivovik.domain.analyze.measure;

import com.brivovik.brivovik.domain.moisture.SkinMoisture;

import java.util.ArrayList;
import java.util.List;

public class MeasureService {

    /**
     * With first readings 40 and 50 and an empty third list, the sum 90 is divided by 2 to give
     * 45.0. When all three lists are empty, the mean stays 0.
     */
    public static float calculateMoistureMean(List<SkinMoisture> leftCheekMoistureList, List<SkinMoisture> foreheadMoistureList, List<SkinMoisture> rightCheekMoistureList) {
        List<Integer> aggregatedMoisturePointList = new ArrayList<>();
        float moisturePointMean = 0;

        aggregateIfExists(leftCheekMoistureList, aggregatedMoisturePointList);
        aggregateIfExists(foreheadMoistureList, aggregatedMoisturePointList);
        aggregateIfExists(rightCheekMoistureList, aggregatedMoisturePointList);

        if(aggregatedMoisturePointList.size() > 0) {
            for(Integer moisturePoint: aggregatedMoisturePointList) {
                moisturePointMean += moisturePoint;
            }
            moisturePointMean /= aggregatedMoisturePointList.size();
        }
        return moisturePointMean;
    }

    /**
     * Appends only element 0 and returns the same list it was given, so the caller's list grows in
     * place.
     */
    public static List<Integer> aggregateIfExists(List<SkinMoisture> moistureList, List<Integer> aggregateList) {
        if(moistureList.size() > 0) {
            aggregateList.add(moistureList.get(0).getMoisturePoint());
        }

        return aggregateList;
    }
}
