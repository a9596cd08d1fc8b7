/*
 * Stand-in for MPAndroidChart (not served here): the chart's description, which this stand-in draws only as switched on or off.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
