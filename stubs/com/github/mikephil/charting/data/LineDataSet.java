// Stand-in for the MPAndroidChart library: the points of one line of a line chart; the line
// appearance is ignored as nothing is drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setCircleColor(int color) { }

    public void setLineWidth(float width) { }
}
