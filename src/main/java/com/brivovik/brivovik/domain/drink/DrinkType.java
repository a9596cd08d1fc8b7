/*
 * Drink kinds, each with a fixed integer code that Drink stores in the database in place of the
 * constant.
 */
package com.brivovik.brivovik.domain.drink;

public enum DrinkType {
    WATER (0),
    TEA(1),
    JUICE(2),
    ION_DRINK(3),
    CAFFEINE_DRINK(4);

    int dbCode;

    DrinkType(int dbCode) {
        this.dbCode = dbCode;
    }

    public int getDbCode() {
        return dbCode;
    }

    /**
     * Package-private reverse lookup used by Drink. Any code outside 0 to 4, such as 7, maps to
     * WATER instead of failing.
     */
    static DrinkType valueOf(Integer dbCode) {
        DrinkType type;
        switch (dbCode) {
            case 0:
                type = WATER;
                break;
            case 1:
                type = TEA;
                break;
            case 2:
                type = JUICE;
                break;
            case 3:
                type = ION_DRINK;
                break;
            case 4:
                type = CAFFEINE_DRINK;
                break;
            default:
                type = WATER;
        }
        return type;
    }
}
