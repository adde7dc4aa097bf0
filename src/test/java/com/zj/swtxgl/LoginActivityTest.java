/*
 * Robolectric checks of the launcher screen and of the home screen reached by logging in, each
 * test driving the real activities through StandIn. The rule gives every test a fresh server on a
 * loopback port and routes the app's HTTPS calls to it.
 */
package com.zj.swtxgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * JUnit runs before() and after() around every test. Each test therefore gets its own server,
     * and any leftover refresh threads are interrupted afterwards.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void startShowsVersionAndLoginForm() {
        // start() returns only once the waiting dialog has closed, so the version check has
        // already run here.
        LoginActivity login = StandIn.start();
        assertEquals("版本：1.0.0", ((TextView) login.findViewById(R.id.version)).getText().toString());
        assertTrue(login.findViewById(R.id.username) instanceof EditText);
        assertTrue(login.findViewById(R.id.password) instanceof EditText);
        assertTrue(login.findViewById(R.id.gobtn) instanceof Button);
        // The version check ended without raising an alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logInShowsFollowedStations() {
        MainActivity main = StandIn.home("zhangsan", "123456");
        LinearLayout list = main.findViewById(R.id.contentViewContainer);
        // The account in use follows three stations, so the home container holds one row per
        // station.
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("西湖水文站", text(first, R.id.stationgroup));
        assertEquals("8.5", text(first, R.id.rain));
        assertEquals("3.23", text(first, R.id.water));
        assertEquals("来报时间：09:00", text(first, R.id.refreshtime));
        assertEquals("余杭雨量站", text(list.getChildAt(1), R.id.stationgroup));
        assertEquals("-", text(list.getChildAt(2), R.id.rain));
    }

    /**
     * Reads the text of the TextView with this id inside a row; any other view type fails with a
     * ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
