// Stand-in for the MPAndroidChart library: the chart's legend (nothing is drawn).
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) { }
}
