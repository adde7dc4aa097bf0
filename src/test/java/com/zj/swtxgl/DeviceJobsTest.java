/*
 * Robolectric tests of device management reached by scanning a QR code from the station list:
 * opening a device by code, checking its password, moving it to a nearby station, resetting the
 * password, editing its name, city and county, activating an unbound device, and the byte shift in
 * EquipConstant.encryptionKey. scan walks from the home screen through the station groups into the
 * 我的测站 list on its first call and keeps that list for later scans in the same test. Changes are
 * confirmed by scanning again and reading what the new device screen shows.
 */
package com.zj.swtxgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.tzt.zxinglib.android.CaptureActivity;
import com.tzt.zxinglib.common.Constant;
import com.zj.swtxgl.equipment.EquipmentManagerActivity;
import com.zj.swtxgl.equipment.utils.EquipConstant;

import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /**
     * JUnit makes a new test instance for each test method, so this starts null and each test logs
     * in once.
     */
    private StationListActivity list;

    /** Scans the code from 我的测站 (reached from the home screen on first use); null when no screen opens. */
    private EquipmentManagerActivity scan(String code) {
        if (list == null) {
            MainActivity main = StandIn.home("zhangsan", "123456");
            main.findViewById(R.id.menu).performClick();
            StationGroupActivity groups = open(StationGroupActivity.class, shadowOf(main).getNextStartedActivity());
            StandIn.waitFor(() -> groups.mContentView.getChildCount() > 0);
            View cell = groups.mContentView.getChildAt(0);
            assertEquals("我的测站", text(cell, R.id.stationgroup));
            cell.findViewById(R.id.stationgroupcell).performClick();
            list = open(StationListActivity.class, shadowOf(groups).getNextStartedActivity());
            // CAMERA is granted once, before the first scan request is made.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        list.findViewById(R.id.iv_add).performClick();
        // The add button opens a popup window; its QR-add option is the one clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_qr_add_devices).performClick();
        Intent capture = shadowOf(list).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The capture screen must be started for a result with request code 12.
        assertEquals(12, shadowOf(list).getNextStartedActivityForResult().requestCode);
        // Cleared so the toast count used below only counts toasts raised by this scan.
        ShadowToast.reset();
        // Delivers the code under CODED_CONTENT as if the capture screen had returned it.
        shadowOf(list).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(Constant.CODED_CONTENT, code));
        Intent[] next = new Intent[1];
        // Waits for either a started screen or a toast; the assignment inside the lambda keeps the
        // Intent, in an array so the lambda can write to it.
        StandIn.waitFor(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null || ShadowToast.shownToastCount() > 0);
        // null means the server refused the code and only a toast was shown.
        return next[0] == null ? null : open(EquipmentManagerActivity.class, next[0]);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Types the password and presses 确定, waiting for the verified view or a toast. */
    private static void verify(EquipmentManagerActivity a, String password) {
        // Cleared so that any toast counts as the failure signal in the wait below.
        ShadowToast.reset();
        type(a, R.id.et_psw, password);
        a.findViewById(R.id.btn_sure_psw).performClick();
        // The edit-id row becoming visible means the password was accepted; a toast means it was
        // refused.
        StandIn.waitFor(() -> a.findViewById(R.id.rl_edit_id).getVisibility() == View.VISIBLE
                || ShadowToast.shownToastCount() > 0);
    }

    private static void waitToast(String expected) {
        StandIn.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the success dialog with its text. */
    private static Dialog success(String expected) {
        // Waits for the latest dialog to be showing and to contain tv_success, so an earlier
        // dialog without that view is never taken.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_success) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(expected, text(dialog.getWindow().getDecorView(), R.id.tv_success));
        return dialog;
    }

    /** Lays out the list so its rows exist and returns row i. */
    private static View row(RecyclerView recycler, int i) {
        // RecyclerView creates its rows only during layout, so it is measured exactly at 1080 by
        // 1920 and laid out before getChildAt; i must be one of the rows that fit.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.getChildAt(i);
    }

    /**
     * QR-0001 must open its device screen with id 10001 and its station, city and county filled
     * in; QR-9999 must open no screen and show the server's 未找到该设备 message with the 错误信息 prefix.
     */
    @Test
    public void scanOpensDeviceScreenOrShowsServerMessage() {
        EquipmentManagerActivity a = scan("QR-0001");
        assertEquals("10001", text(a, R.id.et_id));
        assertEquals("西湖水文站", text(a, R.id.et_station_val));
        assertEquals("杭州市", text(a, R.id.tv_shi_val));
        assertEquals("西湖区", text(a, R.id.tv_xian_val));
        assertNull(scan("QR-9999"));
        assertEquals("错误信息: 未找到该设备", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A wrong password must leave the confirm button visible with the server's error toast; the
     * right one must show the edit rows and hide the confirm button.
     */
    @Test
    public void verifyRefusesWrongPasswordAndTakesRightOne() {
        EquipmentManagerActivity a = scan("QR-0001");
        verify(a, "000000");
        waitToast("错误信息: 设备密码错误");
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_sure_psw).getVisibility());
        verify(a, "123456");
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_edit_psw).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_sure_psw).getVisibility());
    }

    /**
     * Gives the location manager a last known network fix, then opens the edit-id list: it must
     * hold 5 stations with 10003 in the first row. Picking that row fills its station name, and
     * confirming with the password moves the device, so a new scan shows id 10003.
     */
    @Test
    public void changeIdListsNearbyStationsAndMovesDevice() {
        EquipmentManagerActivity a = scan("QR-0001");
        verify(a, "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix is timestamped now so it reads as current.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(120.261);
        fix.setLatitude(30.181);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        a.findViewById(R.id.rl_edit_id).performClick();
        RecyclerView recycler = a.findViewById(R.id.recycler_station);
        StandIn.waitFor(() -> recycler.getAdapter() != null);
        assertEquals(5, recycler.getAdapter().getItemCount());
        View nearest = row(recycler, 0);
        assertEquals("10003", text(nearest, R.id.tv_sid));
        nearest.performClick();
        assertEquals("萧山水位站", text(a, R.id.et_station_val));
        type(a, R.id.et_psw, "123456");
        a.findViewById(R.id.btn_sure_psw).performClick();
        success("测站10003操作成功");
        assertEquals("10003", text(scan("QR-0001"), R.id.et_id));
    }

    /**
     * Mismatched entries must be refused locally, checked at once with no wait; matching entries
     * must succeed, after which a fresh scan accepts only the new password.
     */
    @Test
    public void resetPasswordNeedsMatchingEntriesAndIsThenTaken() {
        EquipmentManagerActivity a = scan("QR-0001");
        verify(a, "123456");
        a.findViewById(R.id.rl_edit_psw).performClick();
        type(a, R.id.et_psw, "111111");
        type(a, R.id.et_psw_again, "222222");
        a.findViewById(R.id.btn_reset_psw).performClick();
        assertEquals("密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_psw_again, "111111");
        a.findViewById(R.id.btn_reset_psw).performClick();
        success("测站10001操作成功");
        EquipmentManagerActivity again = scan("QR-0001");
        verify(again, "111111");
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_edit_id).getVisibility());
    }

    /**
     * Clicking rl_station_edit once opens editing, where the city and then the county pickers each
     * load their list, must offer the expected name in row 1, and must close when it is picked. A
     * second click saves, and a fresh scan must show the new name, city and county.
     */
    @Test
    public void editNameCityAndCountyIsKeptByServer() {
        EquipmentManagerActivity a = scan("QR-0001");
        verify(a, "123456");
        a.findViewById(R.id.rl_station_edit).performClick();
        String[] picks = {"宁波市", "慈溪市"};
        int[] cells = {R.id.cl_shi, R.id.cl_xian};
        for (int i = 0; i < 2; i++) {
            a.findViewById(cells[i]).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            RecyclerView rows = picker.findViewById(R.id.recycler);
            // Rows are read only after the picker's progress view stops being visible, that is,
            // once its list has loaded.
            StandIn.waitFor(() -> picker.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
            View choice = row(rows, 1);
            assertEquals(picks[i], text(choice, R.id.tv_name));
            choice.performClick();
            assertTrue(!picker.isShowing());
        }
        type(a, R.id.et_station_val, "慈溪新站");
        a.findViewById(R.id.rl_station_edit).performClick();
        success("测站10001操作成功");
        EquipmentManagerActivity again = scan("QR-0001");
        assertEquals("慈溪新站", text(again, R.id.et_station_val));
        assertEquals("宁波市", text(again, R.id.tv_shi_val));
        assertEquals("慈溪市", text(again, R.id.tv_xian_val));
    }

    /**
     * QR-0003 has no bound station; after the password, two clicks on rl_station_edit must reveal
     * iv_right, which activates the device with a success message naming station 20033. Tapping
     * that text must finish the screen with result 1001.
     */
    @Test
    public void activateUnboundDeviceShowsSuccessAndReturns1001() {
        EquipmentManagerActivity a = scan("QR-0003");
        verify(a, "123456");
        a.findViewById(R.id.rl_station_edit).performClick();
        a.findViewById(R.id.rl_station_edit).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_right).getVisibility());
        a.findViewById(R.id.iv_right).performClick();
        Dialog dialog = success("测站20033激活成功");
        dialog.findViewById(R.id.tv_success).performClick();
        StandIn.waitFor(a::isFinishing);
        assertEquals(1001, shadowOf(a).getResultCode());
    }

    /**
     * Each UTF-8 byte of the text must be raised by 88 modulo 256 before Base64 encoding, so the
     * sent bytes have the same length as the plain bytes and subtracting 88 restores the text.
     */
    @Test
    public void encryptionKeyShiftsEachUtf8ByteBy88ThenBase64() {
        String text = "QR-0001|123456|20240101|水站";
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] sent = Base64.decode(EquipConstant.encryptionKey(text), Base64.DEFAULT);
        assertEquals(plain.length, sent.length);
        for (int i = 0; i < plain.length; i++) {
            // Addition binds tighter than &, so this is ((p & 0xFF) + 88) & 0xFF; for 'Q', 81 + 88
            // gives 169.
            assertEquals((plain[i] & 0xFF) + 88 & 0xFF, sent[i] & 0xFF);
            // Byte subtraction wraps, so 169 minus 88 returns to 81 and multi-byte characters come
            // back intact.
            sent[i] -= 88;
        }
        assertEquals(text, new String(sent, StandardCharsets.UTF_8));
    }
}
