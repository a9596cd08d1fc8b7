/*
 * Stand-in for MPAndroidChart (not served here): the chart's legend, which this stand-in draws only as switched on or off.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
