package com.zj.swtxgl.customui;

import static org.junit.Assert.assertEquals;

import com.zj.swtxgl.struct.StationDataNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StationDataChartTest {
    private static List<String> times(StationDataChart chart) {
        List<String> times = new ArrayList<>();
        chart.mArray.forEach(n -> times.add(n.dataTime));
        return times;
    }

    @Test
    public void setDataKeepsWholeHoursAndSetDataAllEveryValueWithoutMarks() {
        StationDataChart chart = new StationDataChart(RuntimeEnvironment.getApplication());
        ArrayList<StationDataNode> day = StationDataNode.parseFromUrl("05:00^@0.5|06:00^3|06:30^9|07:00^@10|08:00^1");
        chart.setData(day);
        assertEquals(List.of("06:00", "08:00"), times(chart));
        assertEquals(0.95, chart.fDataMin, 1e-9);
        assertEquals(3 * 1.05, chart.fDataMax, 1e-9);
        chart.setDataAll(day);
        assertEquals(List.of("06:00", "06:30", "08:00"), times(chart));
        assertEquals(0.95, chart.fDataMin, 1e-9);
        assertEquals(9 * 1.05, chart.fDataMax, 1e-9);
    }
}
