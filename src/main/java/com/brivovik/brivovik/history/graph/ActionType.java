/*
 * Lists the drink and makeup event kinds drawn as scatter icons, each with a fixed integer from 0
 * to 8.
 */
package com.brivovik.brivovik.history.graph;

public enum ActionType {
    DRINK_WATER(0),
    DRINK_TEA(1),
    DRINK_JUICE(2),
    DRINK_ION(3),
    DRINK_CAFFEINE(4),
    MAKEUP_LOTION(5),
    MAKEUP_SKIN(6),
    MAKEUP_MASK(7),
    MAKEUP_OTHERS(8),
    ;

    /**
     * The graph screen passes this value to the scatter data set as its color.
     */
    private int colorMappingValue;

    ActionType(int colorMappingValue) {
        this.colorMappingValue = colorMappingValue;
    }

    public int getColorMappingValue() {
        return colorMappingValue;
    }
}
