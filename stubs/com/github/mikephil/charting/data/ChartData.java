// Stand-in for the MPAndroidChart library: base of the data handed to a chart, keeping its data
// sets in order.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<?>> {

    private final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Whether the values are written on the chart: ignored as nothing is drawn. */
    public void setDrawValues(boolean enabled) { }
}
