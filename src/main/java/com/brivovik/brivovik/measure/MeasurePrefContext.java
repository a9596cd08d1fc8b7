/*
 * Keeps the measurement setup, meaning the facial part, the wash and makeup states and the latest
 * water point, as integers in one private SharedPreferences file, and turns the stored codes into
 * display strings. Each setter writes and commits through a single shared Editor. Each no-argument
 * explain method reads the stored code and passes it to its overload, which maps it to a string
 * resource.
 */
package com.brivovik.brivovik.measure;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivovik.brivovik.R;
import com.brivovik.brivovik.domain.moisture.FacialPart;

/**
 * 얼굴 부위, 세안시간, 수분 지수, 정보 값들에 대한 SharedPreferences 제어를 담당한다.
 */
public class MeasurePrefContext {
    private Context mContext;
    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public MeasurePrefContext(Context context) {
        this.context = context;
        this.mContext = context;
        // All values are in the "com.brivovik" file; commit() writes synchronously on each setter.
        pref = context.getSharedPreferences("com.brivovik", Context.MODE_PRIVATE);
        // One Editor serves every setter for the object's lifetime.
        editor = pref.edit();
    }

    public void setScanningFacialPart(FacialPart facialPart) {
        // Codes 0, 1 and 2 mirror getScanningFacialPart; a part with no case keeps 0, which reads
        // back as LEFT_CHEEK. A null part throws, as a switch on a null enum does.
        int point = 0;
        switch (facialPart) {
            case LEFT_CHEEK:
                point = 0;
                break;
            case FOREHEAD:
                point = 1;
                break;
            case RIGHT_CHEEK:
                point = 2;
                break;
        }
        editor.putInt("measureArea", point);
        editor.commit();
    }

    public FacialPart getScanningFacialPart() {
        int measureArea = pref.getInt("measureArea", 0);
        FacialPart part = FacialPart.LEFT_CHEEK;

        // A missing key reads 0, and codes outside 0 to 2, e.g. 7, also fall back to LEFT_CHEEK.
        switch (measureArea) {
            case 0:
                part = FacialPart.LEFT_CHEEK;
                break;
            case 1:
                part = FacialPart.FOREHEAD;
                break;
            case 2:
                part = FacialPart.RIGHT_CHEEK;
                break;
            default:
                part = FacialPart.LEFT_CHEEK;
                break;
        }

        return part;
    }

    public String getScanningFacialPartExplain() {
        FacialPart scanningPoint = getScanningFacialPart();
        String explain = getScanningFacialPartExplain(scanningPoint);
        return explain;
    }

    public String getScanningFacialPartExplain(FacialPart  facialPart) {
        String returnValue = "";
        // A null part throws here too; any part without its own case gets the left cheek text.
        switch (facialPart) {
            case LEFT_CHEEK:
                returnValue = mContext.getString(R.string.left_cheek);
                break;
            case FOREHEAD:
                returnValue = mContext.getString(R.string.forehead);
                break;
            case RIGHT_CHEEK:
                returnValue = mContext.getString(R.string.right_cheek);
                break;
            default:
                returnValue = mContext.getString(R.string.left_cheek);
                break;

        }
        return returnValue;
    }

    // Wash condition.
    public void setWashCondition(int point) {
        editor.putInt("currentWash", point);
        editor.commit();
    }

    public int getWashCondition() {
        // Returns 0 when never set, which getIsWashExplain shows as the before-wash text.
        int returnValue = pref.getInt("currentWash", 0);
        return returnValue;
    }

    public String getIsWashExplain() {
        int currentWash = getWashCondition();
        String explain =getIsWashExplain(currentWash);
        return explain;
    }

    public String getIsWashExplain(int wash) {
        String explain = "";

        // Only 0 and 1 have text; any other code, e.g. 2, yields an empty string.
        switch (wash) {
            case 0:
                explain = mContext.getString(R.string.measure_wash_before);
                break;
            case 1:
                explain = mContext.getString(R.string.measure_wash_after);
                break;
        }

        return explain;
    }

    // Make up condition.
    public void setMakeup(int point) {
        editor.putInt("currentMakeup", point);
        editor.commit();
    }

    public int getMakeupCondition() {
        // Returns 0 when never set, shown as the no-makeup text.
        int returnValue = pref.getInt("currentMakeup", 0);
        return returnValue;
    }

    public String getIsMakeupExplain() {
        int isMakeup =  getMakeupCondition();
        String explain = getIsMakeupExplain(isMakeup);
        return explain;
    }

    public String getIsMakeupExplain(int makeup) {
        String explain = "";
        // Codes 0 to 2 have text; e.g. 3 or -1 yields an empty string.
        switch (makeup) {
            case 0:
                explain = mContext.getString(R.string.measure_makeup_no);
                break;
            case 1:
                explain = mContext.getString(R.string.measure_makeup_basic);
                break;
            case 2:
                explain = mContext.getString(R.string.measure_makeup_full);
                break;
        }
        return explain;
    }

    public void setNowWaterPoint(int point) {
        // Stored as given, with no range check; getNowWaterPoint returns 0 until the first call.
        editor.putInt("nowwaterpoint", point);
        editor.commit();
    }

    public int getNowWaterPoint() {
        int returnValue = pref.getInt("nowwaterpoint", 0);
        return returnValue;
    }

}
