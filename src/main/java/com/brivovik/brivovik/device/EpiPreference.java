/*
 * Stores calibration values A and B, a zero value and a completion flag in a private
 * SharedPreferences file.
 */
package com.brivovik.brivovik.device;

import android.content.Context;
import android.content.SharedPreferences;

public class EpiPreference {
    final String preferenceName="allario.Epi";
    private Context mContext;
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;

    public EpiPreference(Context context) {
        mContext = context;
        mPref = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // A single editor is kept for the object's lifetime, and each setter commits right away
        // and synchronously.
        mEditor = mPref.edit();
    }

    public void setCalibration_a(float value) {
        mEditor.putFloat("calibration_a", value);
        mEditor.commit();
    }

    public float getCalibration_a(){
        // Returns -1 when no value has been stored; the B coefficient and the zero value use the
        // same default.
        return mPref.getFloat("calibration_a", -1);
    }

    public void setCalibration_b(float value) {
        mEditor.putFloat("calibration_b", value);
        mEditor.commit();
    }

    public float getCalibration_b(){
        return mPref.getFloat("calibration_b", -1);
    }

    public void setZeroValue(int value) {
        mEditor.putInt("zeroValue", value);
        mEditor.commit();
    }

    public int getZeroValue(){
        return mPref.getInt("zeroValue", -1) ;
    }

    public void setIsCalibrationCompleted(boolean value) {
        mEditor.putBoolean("isCalibrationCompleted", value);
        mEditor.commit();
    }

    public boolean getIsCalibrationCompleted(){
        // Defaults to true when the flag has never been written.
        return mPref.getBoolean("isCalibrationCompleted", true) ;
    }
}
