/*
 * Lists user sexes with the integer codes that User stores.
 */
package com.brivovik.brivovik.domain.user;

// Represents sex of users
public enum UserSex {
    FEMALE(0),
    MALE(1);

    /**
     * Code 0 and any unknown code both return FEMALE. Only 1 yields MALE.
     */
    static UserSex valueOf(int dbCode) {
        switch (dbCode) {
            case 0:
                return FEMALE;
            case 1:
                return MALE;
            default:
                return FEMALE;
        }
    }

    private int dbCode;
    UserSex(int dbCode) { this.dbCode = dbCode; }
    int getDbCode() { return dbCode; }
}
