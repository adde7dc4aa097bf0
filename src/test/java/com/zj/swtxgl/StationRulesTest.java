/*
 * Unit checks of the text parsers and calendar helpers, with no server involved. The parsers split
 * records on "^" and fields on "|", and the assertions pin down what each parser does with short,
 * malformed or extra input. The calendar checks build a bare six-row grid, fill it with the
 * helper, and read back its start date, day labels, marks and click listeners.
 */
package com.zj.swtxgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zj.swtxgl.calander.calanderHelper;
import com.zj.swtxgl.calander.dateMonthHelper;
import com.zj.swtxgl.struct.MaintainResult;
import com.zj.swtxgl.struct.StationDataNode;
import com.zj.swtxgl.struct.StationFindNode;
import com.zj.swtxgl.struct.StationGroupNode;
import com.zj.swtxgl.struct.StationItemNode;
import com.zj.swtxgl.struct.StationNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StationRulesTest {
    @Test
    public void structParsersReadTheServerLayouts() {
        // The first record shows the full layout, where only the HH:mm part of the time is kept
        // and "TRUE" sets the favourite flag. The two-field record leaves the later fields null.
        // In the last record, a time with no date part gives null and "no" gives false.
        List<StationNode> home = new StationNode().ParseNodeFromURL("1|西湖|8.5|3.2|2024-05-01 09:00|TRUE^2|余杭^3|n|r|w|0900|no");
        assertEquals("8.5", home.get(0).rainLevel);
        assertEquals("3.2", home.get(0).waterLevel);
        assertEquals("09:00", home.get(0).resfreshTime);
        assertTrue(home.get(0).isFavourite);
        assertEquals("余杭", home.get(1).stationName);
        assertNull(home.get(1).rainLevel);
        assertNull(home.get(1).isFavourite);
        assertNull(home.get(2).resfreshTime);
        assertEquals(false, home.get(2).isFavourite);
        // The group id is not a field of the record; it comes from the second argument.
        StationNode row = new StationNode().ParseActualNodeFromURL("5|慈溪|宁波市|慈溪市|2024-05-01 08:30|false", "7").get(0);
        assertEquals(Arrays.asList("宁波市", "慈溪市", "08:30", "7"), Arrays.asList(row.city, row.county, row.resfreshTime, row.groupId));

        List<StationGroupNode> groups = new StationGroupNode().ParseActualNodeFromURL("1|我的测站|3^2");
        assertEquals("3", groups.get(0).stationCount);
        assertEquals("2", groups.get(1).stationGroupID);
        // A record holding only an id leaves the name null.
        assertNull(groups.get(1).stationGroupName);

        List<StationFindNode> found = StationFindNode.parseFromUrl("4|余姚|宁波市|余姚市|可申请^5|慈溪|宁波市|慈溪市");
        // The second record has four fields, one short of the five needed, so it is dropped.
        assertEquals(1, found.size());
        assertEquals("可申请", found.get(0).mStatus);

        // Item strings and display names are matched by position. "raw" has no "^", so its name
        // stays null while its display name is still set.
        List<StationItemNode> items = StationItemNode.parseFromUrl("雨量^1^mm^column|水位^2^m^line|raw", "雨量|水位|原始");
        assertEquals(Arrays.asList("水位", "2", "line", "水位^2^m^line"),
                Arrays.asList(items.get(1).itemName, items.get(1).itemType, items.get(1).chartType, items.get(1).itemString));
        assertNull(items.get(2).itemName);
        assertEquals("原始", items.get(2).itemDisplayName);
        // More display names than items overruns the item array.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> StationItemNode.parseFromUrl("雨量^1^mm^column", "雨量|水位"));
        StationItemNode bare = StationItemNode.parseFromUrl("水位^2", "水位").get(0);
        // A missing chart type becomes an empty string, not null.
        assertEquals(Arrays.asList("水位", "2", ""), Arrays.asList(bare.itemName, bare.itemType, bare.chartType));

        List<StationDataNode> data = StationDataNode.parseFromUrl("08:30^1.2|bad|0830^3|09:00^@2|1^2^3");
        // Only records that split into exactly two parts are kept, so "bad" and "1^2^3" are
        // dropped.
        assertEquals(3, data.size());
        // The time is read as minutes: 8 × 60 + 30 = 510.
        assertEquals(510, data.get(0).mTime2Minutes);
        // A time without a colon gives 0 minutes instead of failing.
        assertEquals(0, data.get(1).mTime2Minutes);
        assertEquals("@2", data.get(2).dataValue);
        // A non-numeric hour before the colon throws.
        assertThrows(NumberFormatException.class, () -> StationDataNode.parseFromUrl("aa:30^1"));

        // A bare separator yields no record.
        assertNull(MaintainResult.parseResultFromUrlEle("|"));
        MaintainResult two = MaintainResult.parseResultFromUrlEle("1|王工");
        assertEquals("王工", two.maintainer);
        assertNull(two.startDate);
        List<MaintainResult> records = MaintainResult.parseResultFromUrl("1|王工|2024-05-01 09:30|日常巡检^|");
        assertEquals("日常巡检", records.get(0).maintainType);
        // The empty trailing record is kept in the list as a null entry.
        assertNull(records.get(1));
    }

    private static Date day(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s);
    }

    @Test
    public void calendarGridStartsOnSundayAndMarksGivenDays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout cal = new LinearLayout(context);
        // InitMonth looks up the rows by these ids, so a bare container with six rows is enough.
        int[] weeks = {R.id.week1, R.id.week2, R.id.week3, R.id.week4, R.id.week5, R.id.week6};
        for (int id : weeks) {
            LinearLayout week = new LinearLayout(context);
            week.setId(id);
            cal.addView(week);
        }
        calanderHelper helper = new calanderHelper(context);
        helper.InitMonth(day("2024-09-15 10:00"), cal);
        // The tag holds the grid's first date at midnight. For a month starting on a Sunday, that
        // date is the 1st.
        assertEquals(day("2024-09-01 00:00"), cal.getTag());
        helper.InitMonth(day("2024-05-20 18:00"), cal);
        // Otherwise the grid starts on the Sunday before the 1st; here that is three days earlier,
        // so cell 3 shows "1".
        assertEquals(day("2024-04-28 00:00"), cal.getTag());
        LinearLayout first = cal.findViewById(R.id.week1);
        assertEquals("28", ((TextView) first.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        assertEquals("1", ((TextView) first.getChildAt(3).findViewById(R.id.textView1)).getText().toString());

        View.OnClickListener click = v -> { };
        Date may = day("2024-05-01 00:00");
        helper.UpdateMonth(cal, new ArrayList<>(Arrays.asList(dateMonthHelper.getDay(may, 1), dateMonthHelper.getDay(may, 31), dateMonthHelper.getDay(may, 40))), click);
        List<Integer> marked = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            // Index i maps to row i / 7 and column i % 7.
            View cell = ((LinearLayout) cal.findViewById(weeks[i / 7])).getChildAt(i % 7);
            int bg = shadowOf(cell.findViewById(R.id.textView1).getBackground()).getCreatedFromResId();
            if (bg == R.drawable.cal_day_textview_bg1) {
                marked.add(i);
                assertTrue(cell.hasOnClickListeners());
            }
        }
        // With the grid starting three cells before the 1st, index 3 is the 1st and index 33 the
        // 31st. Only these two cells get the mark and a click listener.
        assertEquals(Arrays.asList(3, 33), marked);
        helper.InitMonth(day("2024-03-09 08:00"), cal);
        Date march = day("2024-03-01 00:00");
        helper.UpdateMonth(cal, new ArrayList<>(Arrays.asList(dateMonthHelper.getDay(march, 31))), click);
        View last = ((LinearLayout) cal.findViewById(R.id.week6)).getChildAt(0);
        // In a month whose 1st is a Friday, the 31st falls in the sixth row's first cell.
        assertEquals("31", ((TextView) last.findViewById(R.id.textView1)).getText().toString());
        assertTrue(last.hasOnClickListeners());

        // The count is of calendar dates: 32 days and 2 hours elapse, yet the result is 33.
        assertEquals(33, dateMonthHelper.getDayToDay(day("2024-04-28 23:00"), day("2024-05-31 01:00")));
        // Adding a day to a leap day moves into the next month.
        assertEquals(day("2024-03-01 08:00"), dateMonthHelper.getDay(day("2024-02-29 08:00"), 1));
        // Adding a month to the 31st of January clamps to the last day of a leap February.
        assertEquals(day("2024-02-29 08:00"), dateMonthHelper.getMonth(day("2024-01-31 08:00"), 1));
        dateMonthHelper months = new dateMonthHelper();
        assertEquals(29, months.getMonthDays(day("2024-02-10 08:00")));
        // Sunday counts as weekday 0.
        assertEquals(0, months.getMonthFirstDayOfWeek(day("2024-09-01 08:00")));
        assertEquals("2024-05", dateMonthHelper.getDisplayYearMonth(day("2024-05-09 08:00")));
        assertEquals("2024-05-09", dateMonthHelper.getDisplayYearMonthDay(day("2024-05-09 08:00")));
        assertEquals("05-09", dateMonthHelper.getDisplayMonthDay(day("2024-05-09 08:00")));
    }
}
