/*
 * Lists makeup kinds, each with a fixed integer code that Makeup stores, and maps stored codes
 * back to constants through a lookup table.
 */
package com.brivovik.brivovik.domain.makeup;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

// Represents makeup's types
public enum MakeupType {
    LOTION(0),
    SKIN(1),
    FACIAL_MASK(2),
    ETC(3);

    private static Map<Integer, MakeupType> dbcodeMappingTable = new HashMap<Integer, MakeupType>(){
        {
            put(LOTION.getDbCode(), LOTION);
            put(SKIN.getDbCode(), SKIN);
            put(FACIAL_MASK.getDbCode(), FACIAL_MASK);
            put(ETC.getDbCode(), ETC);
        }
    };

    /**
     * Looks up a stored code, so 2 gives FACIAL_MASK. An unknown code such as 7 logs an error and
     * falls back to ETC instead of returning null.
     */
    public static MakeupType valueOf(int dbCode) {
        MakeupType makeupType = dbcodeMappingTable.get(dbCode);
        if (makeupType == null) {
            Log.e(MakeupType.class.getSimpleName(), "not exists Makeup type code");
            makeupType = ETC;
        }

        return makeupType;
    }

    private int dbCode;
    MakeupType(int dbCode) { this.dbCode = dbCode; }
    public int getDbCode() { return dbCode; }
}
