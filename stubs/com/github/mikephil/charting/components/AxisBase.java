// Stand-in for the MPAndroidChart library: base of the chart axes, keeping the value formatter;
// the appearance settings are ignored as nothing is drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase {

    private ValueFormatter valueFormatter;

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /** The formatter last given to setValueFormatter, or null. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setEnabled(boolean enabled) { }

    public void setAxisLineColor(int color) { }

    public void setAxisLineWidth(float width) { }

    public void setTextColor(int color) { }

    public void setTextSize(float size) { }

    public void setAxisMinimum(float min) { }

    public void setDrawAxisLine(boolean enabled) { }

    public void setDrawGridLines(boolean enabled) { }

    public void setDrawLabels(boolean enabled) { }

    public void setGranularity(float granularity) { }

    public void setLabelCount(int count) { }
}
