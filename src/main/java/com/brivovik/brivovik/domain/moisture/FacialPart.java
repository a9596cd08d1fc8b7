/*
 * Lists the facial areas a moisture reading comes from, each with an integer code that
 * SkinMoisture stores.
 */
package com.brivovik.brivovik.domain.moisture;

// Represents measured parts of the face
public enum FacialPart {
    LEFT_CHEEK(0),
    FOREHEAD(1),
    RIGHT_CHEEK(2),;

    /**
     * Any code outside 0–2 also yields LEFT_CHEEK, so an invalid code reads back the same as 0.
     */
    static FacialPart valueOf(int dbCode) {
        switch (dbCode) {
            case 0:
                return LEFT_CHEEK;
            case 1:
                return FOREHEAD;
            case 2:
                return RIGHT_CHEEK;
            default:
                return LEFT_CHEEK;
        }
    }

    private int dbCode;
    FacialPart(int dbCode) { this.dbCode = dbCode; }
    int getDbCode() { return dbCode; }
}
