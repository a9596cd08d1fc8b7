/*
 * Groups several moisture summaries. A latest mean is derived from them on request, and an overall
 * mean is set by callers. getLatestMean neither reads nor updates overallMean.
 */
package com.brivovik.brivovik.domain.analyze.measure;

import java.util.List;

public class MeasureStaticInfoGroup {

    private List<MeasureStaticInfo> staticGroups;

    private double overallMean;

    public MeasureStaticInfoGroup(List<MeasureStaticInfo> staticGroups) {
        this.staticGroups = staticGroups;
    }

    public double getOverallMean() {
        return overallMean;
    }

    public double getLatestMean() {
        if(staticGroups == null || staticGroups.size() == 0) {
            return 0;
        }

        double mean;
        int moisturePointCount = 0;
        int moisturePointSum = 0;
        // Only each group's first reading counts, and groups with no readings are skipped. So
        // groups with first readings 40 and 45, plus an empty group, give a count of 2.
        for (MeasureStaticInfo staticGroup : staticGroups) {
            if(staticGroup.getData().size() > 0) {
                moisturePointSum += staticGroup.getData().get(0).getMoisturePoint();
                moisturePointCount++;
            }
        }

        if(moisturePointCount == 0) {
            mean = 0;
        }
        else {
            // Divided as a double, so 40 and 45 give 42.5, as the measure service's mean does.
            mean = (double) moisturePointSum / moisturePointCount;
        }
        return mean;
    }

    public void setOverallMean(double overallMean) {
        this.overallMean = overallMean;
    }
}
