/*
 * End-to-end Robolectric tests of the station screens: the home list and its edit mode, station
 * groups and lists, deleting, finding and applying for stations, the station page's data, info and
 * maintenance tabs, and the favourite star. Each screen is reached the way a user gets there: a
 * click, then open() builds the next activity from the intent the previous one started, so the
 * extras travel with it. The StandIn rule starts a new server per test, so each test begins from
 * the same seed. Changes a test makes, such as reordering or following stations, persist across
 * the repeated logins inside that test.
 */
package com.zj.swtxgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StationJobsTest {
    /**
     * The six week rows of the maintenance calendar, seven cells each, 42 in all.
     */
    private static final int[] WEEKS = {R.id.week1, R.id.week2, R.id.week3, R.id.week4, R.id.week5, R.id.week6};
    @Rule
    public final StandIn standIn = new StandIn();

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Returns the drawable resource the background was created from; this is how marked calendar
     * days and the star state are told apart.
     */
    private static int bg(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * Fails with a timeout if nothing is started within waitFor's ten seconds, and fails on an
     * assert if the wrong screen is started.
     */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = StandIn.started(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Waits for exactly three group rows, the count this account has.
     */
    private static StationGroupActivity groups() {
        MainActivity main = StandIn.home("zhangsan", "123456");
        main.findViewById(R.id.menu).performClick();
        StationGroupActivity groups = open(main, StationGroupActivity.class);
        StandIn.waitFor(() -> groups.mContentView.getChildCount() == 3);
        return groups;
    }

    /**
     * Waits for at least one station row, so this helper cannot open an empty group; the empty
     * case is driven by hand in the groups test.
     */
    private static StationListActivity list(StationGroupActivity groups, int index) {
        groups.mContentView.getChildAt(index).performClick();
        StationListActivity list = open(groups, StationListActivity.class);
        StandIn.waitFor(() -> list.mContentView.getChildCount() > 0);
        return list;
    }

    private static StationActivity firstStation() {
        MainActivity main = StandIn.home("zhangsan", "123456");
        // A click on the row's background image opens that station, not its edit button.
        main.mContentView.getChildAt(0).findViewById(R.id.imageBg).performClick();
        return open(main, StationActivity.class);
    }

    /** Presses the top row's edit button, moves the given row down (when it is not -1), then presses the given bar button. */
    private static void edit(MainActivity main, int down, int button) {
        // Edit mode is always entered from the top row's edit button; the bottom bar must appear.
        main.mContentView.getChildAt(0).findViewById(R.id.imageBtnEdit).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomBarOP).getVisibility());
        if (down >= 0) {
            // The down button swaps this row with the one below it.
            main.mContentView.getChildAt(down).findViewById(R.id.imageBtnDown).performClick();
        }
        main.findViewById(button).performClick();
        // Both Ok and Cancel close edit mode.
        assertEquals(View.GONE, main.findViewById(R.id.bottomBarOP).getVisibility());
    }

    @Test
    public void homeListsFollowedStationsKeepsEditedOrderAndOpensOne() {
        MainActivity main = StandIn.home("zhangsan", "123456");
        // Row 0 is moved down and then cancelled, followed by an Ok with no move. The next login
        // still shows the original top station, so a cancelled move is never sent.
        edit(main, 0, R.id.bottomBarBtnCancel);
        edit(main, -1, R.id.bottomBarBtnOk);
        MainActivity cancelled = StandIn.home("zhangsan", "123456");
        assertEquals("西湖水文站", text(cancelled.mContentView.getChildAt(0), R.id.stationgroup));
        // A confirmed move survives a new login, so the order is kept on the server.
        edit(cancelled, 0, R.id.bottomBarBtnOk);

        MainActivity again = StandIn.home("zhangsan", "123456");
        View top = again.mContentView.getChildAt(0);
        assertEquals("余杭雨量站", text(top, R.id.stationgroup));
        assertEquals("西湖水文站", text(again.mContentView.getChildAt(1), R.id.stationgroup));
        top.findViewById(R.id.imageBg).performClick();
        Intent intent = StandIn.started(again);
        // The extra is asserted for the top row, which now holds the moved station.
        assertEquals(1, intent.getIntExtra("IntentExtra1", -1));
        StationActivity station = Robolectric.buildActivity(StationActivity.class, intent).setup().get();
        assertEquals("余杭雨量站", text(station, R.id.stationName));
        station.findViewById(R.id.favouritebtn).performClick();
        // Pressing the star on a followed station closes the station screen.
        StandIn.waitFor(station::isFinishing);
        StationListActivity list = list(groups(), 0);
        list.mContentView.getChildAt(2).performClick();
        // The third station of the first group is followed from its own screen, which shows the
        // follow toast.
        open(list, StationActivity.class).findViewById(R.id.favouritebtn).performClick();
        StandIn.waitFor(() -> "加入收藏".equals(ShadowToast.getTextOfLatestToast()));
        // The unfollowed station is gone from the list. The new one is appended after the stations
        // already followed, and the remaining ones keep their order.
        assertEquals(Arrays.asList("西湖水文站", "余姚水位站", "萧山水位站"), homeNames());
    }

    /**
     * Logs in again so the names come from the server's current state, in display order.
     */
    private static List<String> homeNames() {
        MainActivity home = StandIn.home("zhangsan", "123456");
        String[] names = new String[home.mContentView.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = text(home.mContentView.getChildAt(i), R.id.stationgroup);
        }
        return Arrays.asList(names);
    }

    @Test
    public void groupsShowNamesAndCountsAndOpenTheirStations() {
        StationGroupActivity groups = groups();
        assertEquals("我的测站", text(groups.mContentView.getChildAt(0), R.id.stationgroup));
        assertEquals("3", text(groups.mContentView.getChildAt(0), R.id.stationcount));
        // A long group name is cut short with ".." in the group list, while the list screen's
        // title at the next check shows it in full.
        assertEquals("钱塘江流域重点水..", text(groups.mContentView.getChildAt(1), R.id.stationgroup));
        assertEquals("2", text(groups.mContentView.getChildAt(1), R.id.stationcount));
        StationListActivity list = list(groups, 1);
        assertEquals("钱塘江流域重点水文测站组", text(list, R.id.textView1));
        assertEquals(2, list.mContentView.getChildCount());
        assertEquals("慈溪水文站", text(list.mContentView.getChildAt(1), R.id.stationname));

        // home() cannot be used here because it waits for at least one row. This account follows
        // none, so the test waits for the loading dialog to close instead.
        MainActivity none = Robolectric.buildActivity(MainActivity.class, StandIn.logIn(StandIn.start(), "zhaoliu", "112233")).setup().get();
        StandIn.waitFor(() -> !none.mWaiting.isShowing());
        none.findViewById(R.id.menu).performClick();
        StationGroupActivity own = open(none, StationGroupActivity.class);
        StandIn.waitFor(() -> own.mContentView.getChildCount() == 1);
        own.mContentView.getChildAt(0).performClick();
        StationListActivity empty = open(own, StationListActivity.class);
        // No rows ever arrive, so the dialog closing is the only sign that loading is finished.
        StandIn.waitFor(() -> !empty.mWaiting.isShowing());
        assertEquals(0, empty.mContentView.getChildCount());
        // An empty group shows the add icon.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.iv_add).getVisibility());
    }

    @Test
    public void groupStationsListDeleteFindAndApply() {
        StationListActivity list = list(groups(), 0);
        View row = list.mContentView.getChildAt(0);
        assertEquals("西湖水文站", text(row, R.id.stationname));
        assertEquals("SID:10001", text(row, R.id.stationsid));
        assertEquals("09:00", text(row, R.id.stationrefreshtime));

        list.findViewById(R.id.delete).performClick();
        StationListDeleteActivity delete = open(list, StationListDeleteActivity.class);
        delete.findViewById(R.id.bottomBar).performClick();
        // Submitting with nothing selected only shows a toast; the list stays as it was.
        assertEquals("请先选择要删除的测站", ShadowToast.getTextOfLatestToast());
        delete.mContentView.getChildAt(0).performClick();
        delete.mContentView.getChildAt(1).performClick();
        delete.findViewById(R.id.bottomBar).performClick();
        // The first two rows are selected and deleted; the screen then redraws with the one row
        // left.
        StandIn.waitFor(() -> delete.mContentView.getChildCount() == 1);
        // A new list screen built from the same intent reloads from the server, which proves the
        // deletion was stored there.
        StationListActivity again = Robolectric.buildActivity(StationListActivity.class, list.getIntent()).setup().get();
        StandIn.waitFor(() -> again.mContentView.getChildCount() > 0);
        assertEquals(1, again.mContentView.getChildCount());
        assertEquals("萧山水位站", text(again.mContentView.getChildAt(0), R.id.stationname));

        again.findViewById(R.id.find).performClick();
        StationListFindActivity find = open(again, StationListFindActivity.class);
        ((EditText) find.findViewById(R.id.cityinput)).setText("宁波");
        find.findViewById(R.id.bottomBar).performClick();
        // Searching by city alone returns two stations.
        StandIn.waitFor(() -> find.mContant.getChildCount() == 2);
        View found = find.mContant.getChildAt(0);
        assertEquals("余姚水位站", text(found, R.id.stationgroup));
        found.findViewById(R.id.stationapply).performClick();
        // The status label becomes visible only after the apply request returns.
        StandIn.waitFor(() -> found.findViewById(R.id.stationstatus).getVisibility() == View.VISIBLE);
        assertEquals("申请中", text(found, R.id.stationstatus));
        // Applying for one row leaves the other row's apply button untouched.
        assertEquals(View.VISIBLE, find.mContant.getChildAt(1).findViewById(R.id.stationapply).getVisibility());

        ((EditText) find.findViewById(R.id.cityinput)).setText("");
        ((EditText) find.findViewById(R.id.stationinput)).setText("余姚");
        find.findViewById(R.id.bottomBar).performClick();
        StandIn.waitFor(() -> find.mContant.getChildCount() == 1);
        assertEquals("申请中", text(find.mContant.getChildAt(0), R.id.stationstatus));
    }

    /**
     * Reads the chart's first data set; this throws if the chart has no data yet.
     */
    private static DataSet<?> chartData(StationActivity station, int chart) {
        return ((Chart<?>) station.findViewById(chart)).getData().getDataSetByIndex(0);
    }

    @Test
    public void stationRealDataListsItemsDaysValuesAndCharts() {
        StationActivity station = firstStation();
        // The first item's data gives five rows, and the station has two items.
        StandIn.waitFor(() -> station.mRealDataList.getChildCount() == 5);
        assertEquals(2, station.mItemList.getChildCount());
        DateTimeFormatter md = DateTimeFormatter.ofPattern("MM-dd");
        // The six day buttons run from five days ago (day1) to today (day6).
        assertEquals(LocalDate.now().format(md), text(station, R.id.day6));
        assertEquals(LocalDate.now().minusDays(5).format(md), text(station, R.id.day1));
        // The value in the first row of today's data.
        assertEquals("3", text(station.mRealDataList.getChildAt(0), R.id.datavalue));
        assertEquals(5, chartData(station, R.id.bar_chart).getEntryCount());

        // The second item is drawn as a line chart, so the test waits for line data and the bar
        // chart is hidden.
        station.mItemList.getChildAt(1).performClick();
        StandIn.waitFor(() -> station.mDataLineChart.getData() != null);
        assertEquals("3.13", text(station.mRealDataList.getChildAt(2), R.id.datavalue));
        assertEquals(4, chartData(station, R.id.chart).getEntryCount());
        assertEquals(View.GONE, station.mDataBarChart.getVisibility());

        // day5 is yesterday. Its four rows replace today's, and the first value matches the
        // chart's first entry.
        station.findViewById(R.id.day5).performClick();
        StandIn.waitFor(() -> station.mRealDataList.getChildCount() == 4);
        assertEquals("3.09", text(station.mRealDataList.getChildAt(0), R.id.datavalue));
        assertEquals(3.09f, chartData(station, R.id.chart).getEntryForIndex(0).getY(), 1e-6);
    }

    @Test
    public void stationInfoLoadsPageAndModifyTakesLocationFix() {
        StationActivity station = firstStation();
        station.findViewById(R.id.button2).performClick();
        WebView web = station.findViewById(R.id.stationInfoWeb);
        // The info tab loads a page whose query carries the login token and the station id.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/app/stationinfo.aspx?token="
                + LoginActivity.getAppRef().mLoginToekn + "&sid=10001"));
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted before the modify button is pressed, so the location request can
        // go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        View modify = station.findViewById(R.id.rightbtn);
        // In the info tab the right button carries tag 2.
        assertEquals(2, modify.getTag());
        modify.performClick();
        // A second press follows at once; the later check that no other activity was started shows
        // two presses still open only one page.
        modify.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(120.15);
        fix.setLatitude(30.28);
        fix.setTime(System.currentTimeMillis());
        // A network fix is fed to the location service. idleFor then runs the main looper two
        // seconds ahead so any delayed work can finish.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent intent = StandIn.started(station);
        assertNull(shadowOf(station).getNextStartedActivity());
        assertEquals(StationMaintainWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("IntentExtra2", 0));
        // The fix's longitude and latitude are passed to the maintenance page unchanged.
        assertEquals(120.15, intent.getDoubleExtra("IntentExtra_lng", 0), 1e-9);
        assertEquals(30.28, intent.getDoubleExtra("IntentExtra_lat", 0), 1e-9);
    }

    /**
     * Collects the dates of the cells drawn with the marked background; each cell's date is its
     * tag. A TreeSet sorts them, so last() is the latest.
     */
    private static TreeSet<String> marked(StationActivity station) {
        TreeSet<String> days = new TreeSet<>();
        for (int week : WEEKS) {
            LinearLayout row = station.findViewById(week);
            for (int i = 0; i < row.getChildCount(); i++) {
                View cell = row.getChildAt(i);
                if (bg(cell.findViewById(R.id.textView1)) == R.drawable.cal_day_textview_bg1) {
                    days.add(new SimpleDateFormat("yyyy-MM-dd").format((Date) cell.getTag()));
                }
            }
        }
        return days;
    }

    /** The seed's records of 10001 (relative days) that fall in the month. */
    private static Set<String> expected(YearMonth month) {
        Set<String> days = new TreeSet<>();
        // Offsets in days before today. On the 3rd of a month, offsets 0 and 2 fall inside the
        // month while 5 and 36 fall before it. 36 days back always lands in an earlier month.
        for (int ago : new int[] {0, 2, 5, 36}) {
            LocalDate d = LocalDate.now().minusDays(ago);
            if (YearMonth.from(d).equals(month)) {
                days.add(d.toString());
            }
        }
        return days;
    }

    /**
     * Finds the grid cell whose tag date matches; fails with that date if it is not on the grid.
     */
    private static View cellOf(StationActivity station, String day) {
        for (int week : WEEKS) {
            LinearLayout row = station.findViewById(week);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (new SimpleDateFormat("yyyy-MM-dd").format((Date) row.getChildAt(i).getTag()).equals(day)) {
                    return row.getChildAt(i);
                }
            }
        }
        throw new AssertionError(day);
    }

    @Test
    public void maintenanceCalendarRecordsAddAndMonths() {
        StationActivity station = firstStation();
        station.findViewById(R.id.button3).performClick();
        LinearLayout records = station.mMaintainContainer;
        // The maintenance tab starts with four record rows.
        StandIn.waitFor(() -> records.getChildCount() == 4);
        YearMonth now = YearMonth.now();
        assertEquals(expected(now), marked(station));

        // Offset 0 is always in the current month, so the latest marked day is today.
        String day = marked(station).last();
        cellOf(station, day).performClick();
        // Clicking a marked day narrows the list to that day's single record.
        StandIn.waitFor(() -> records.getChildCount() == 1);
        assertTrue(text(records.getChildAt(0), R.id.starttime).startsWith(day));
        records.getChildAt(0).performClick();
        Intent record = StandIn.started(station);
        assertEquals(3, record.getIntExtra("IntentExtra2", 0));
        long ago = ChronoUnit.DAYS.between(LocalDate.parse(day), LocalDate.now());
        // The record number is 1 plus the offset's position in 0, 2, 5; for today the offset is 0,
        // giving "1".
        assertEquals(String.valueOf(1 + Arrays.asList(0L, 2L, 5L).indexOf(ago)), record.getStringExtra("IntentExtra3"));

        View add = station.findViewById(R.id.rightbtn);
        // In the maintenance tab the right button carries tag 3, and it opens the page in add mode
        // (extra 2).
        assertEquals(3, add.getTag());
        add.performClick();
        Intent addIntent = StandIn.started(station);
        assertEquals(2, addIntent.getIntExtra("IntentExtra2", 0));
        StationMaintainWebViewActivity page = Robolectric.buildActivity(StationMaintainWebViewActivity.class, addIntent).setup().get();
        page.findViewById(R.id.button1).performClick();
        // The page's result is fed back to the station screen. This first clears the records
        // (checked next) and then reloads them.
        shadowOf(station).receiveResult(addIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(0, records.getChildCount());
        StandIn.waitFor(() -> records.getChildCount() == 4);

        for (int step : new int[] {-1, 1}) {
            station.findViewById(step < 0 ? R.id.gotoprev : R.id.gotonext).performClick();
            // The first step goes to the previous month; the second comes back to the current one.
            YearMonth month = now.plusMonths(step < 0 ? -1 : 0);
            assertEquals(month.toString(), text(station, R.id.calmonth));
            // The marks must match the seed days of the month shown, once loading has finished.
            StandIn.waitFor(() -> !station.mWaiting.isShowing() && marked(station).equals(expected(month)));
        }
    }

    /** Opens the station menu and switches to the given station, returning the star's tag. */
    private static Object switchTo(StationActivity station, int index, String name) {
        // The select button shows the station menu; picking a row renames the screen and resets
        // the star.
        station.findViewById(R.id.selectbtn).performClick();
        assertEquals(View.VISIBLE, station.mStationSelect.getVisibility());
        station.mStationSelectContainer.getChildAt(index).performClick();
        assertEquals(name, text(station, R.id.stationName));
        return station.findViewById(R.id.favouritebtn).getTag();
    }

    @Test
    public void favouriteOnAndOffAndSwitchStation() {
        StationListActivity list = list(groups(), 0);
        list.mContentView.getChildAt(0).performClick();
        StationActivity station = open(list, StationActivity.class);
        View fav = station.findViewById(R.id.favouritebtn);
        // The first station of the first group is followed, so its star tag is 1.
        assertEquals(1, fav.getTag());
        // The third station is not followed, and its star shows the plain drawable.
        assertEquals(0, switchTo(station, 2, "萧山水位站"));
        assertEquals(R.drawable.topbar_fav, bg(fav));
        fav.performClick();
        StandIn.waitFor(() -> "加入收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, fav.getTag());
        assertEquals(R.drawable.topbar_fav_selected, bg(fav));
        // Switching away and back keeps tag 1 for both stations, so the follow state is read per
        // station.
        assertEquals(1, switchTo(station, 0, "西湖水文站"));
        assertEquals(1, switchTo(station, 2, "萧山水位站"));

        switchTo(station, 0, "西湖水文站");
        // Pressing the star on a followed station here unfollows it and shows a toast, and the
        // screen stays open.
        fav.performClick();
        StandIn.waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, fav.getTag());
        assertEquals(R.drawable.topbar_fav, bg(fav));
        // The unfollowed station leaves the home list, and the station followed earlier in this
        // test is appended at the end.
        assertEquals(Arrays.asList("余杭雨量站", "余姚水位站", "萧山水位站"), homeNames());
    }
}
