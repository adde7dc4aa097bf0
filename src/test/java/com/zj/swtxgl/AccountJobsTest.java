/*
 * Robolectric tests of account flows driven through the real screens, using a StandIn rule whose
 * server field the tests configure and query. They cover the update check and download, remembered
 * encrypted login with auto-login, registration with an SMS code, the forgotten-password link,
 * forced logout when the same account logs in again, the settings pages and logout, KeyStoreHelper
 * round trips, and ZjswHttp error text. Helpers click a view and then build the next screen from
 * the Intent the click started, read and type TextView text, and read the latest alert's message;
 * StandIn.waitFor blocks until a condition holds so that background network work can finish.
 */
package com.zj.swtxgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zj.swtxgl.network.NetworkCallback;
import com.zj.swtxgl.network.ZjswHttp;
import com.zj.swtxgl.security.KeyStoreHelper;
import com.zj.swtxgl.security.SharedPreferencesHelper;
import com.zj.swtxgl.util.globalconfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Robolectric only records started Intents, so the screen is built here from the Intent that
     * StandIn.started reports, which carries the extras the click put in.
     */
    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        return Robolectric.buildActivity(cls, StandIn.started(from)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Returns null when no alert has been shown; a shown alert with no message gives the text
     * "null" through String.valueOf.
     */
    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /**
     * The server reports 1.0.1 against the installed 1.0.0, so login offers an update. Accepting
     * it while external storage is not mounted must end in the 下载失败 toast with the progress dialog
     * closed. After mounting, pause and resume must offer a new dialog; accepting that must reach
     * 100 percent, close the dialog, leave no swtxgl.apk behind and start no further screen.
     */
    @Test
    public void versionCheckDownloadsUpdateAndDeletesUnsignedApk() {
        // Called only for its setup; the returned screen is not used here.
        StandIn.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        standIn.server.setVersion("1.0.1");
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        // The version check runs behind mWaiting, so the alert is read only after that dialog
        // closes.
        StandIn.waitFor(() -> !login.mWaiting.isShowing());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()) && !login.pbDownload.isShowing());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.pause().resume();
        StandIn.waitFor(() -> !login.mWaiting.isShowing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog object shows the check ran again after resume instead of reusing the
        // first alert.
        assertNotSame(first, ask);
        assertEquals("检测到新版本，是否更新？", String.valueOf(shadowOf(ask).getTitle()));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File apk = new File(login.getSDDownloadPath(), "swtxgl.apk");
        // All three must hold together: progress reached 100, the progress dialog is closed and
        // the file no longer exists.
        StandIn.waitFor(() -> login.pbDownload.getProgress() == 100 && !login.pbDownload.isShowing() && !apk.exists());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * A wrong password must first produce the 用户名或密码错误 alert. Ticking remember and auto-login and
     * then logging in must store username and password in YuRunSP as non-empty values containing
     * neither plain text; a new LoginActivity must then fill both fields with the plain values and
     * start MainActivity by itself.
     */
    @Test
    public void loginRemembersEncryptedAndLogsInByItself() {
        LoginActivity login = StandIn.start();
        type(login, R.id.username, "zhangsan");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.gobtn).performClick();
        StandIn.waitFor(() -> "用户名或密码错误".equals(dialogMessage()));
        login.findViewById(R.id.rememberPass).performClick();
        login.findViewById(R.id.autoLogin).performClick();
        StandIn.logIn(login, "zhangsan", "123456");
        SharedPreferences sp = login.getSharedPreferences("YuRunSP", 0);
        for (String key : new String[] {"username", "password"}) {
            String stored = sp.getString(key, "");
            // The stored string is the assertion message, so a failure shows what was actually
            // saved.
            assertFalse(stored, stored.isEmpty() || stored.contains("zhangsan") || stored.contains("123456"));
        }
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("zhangsan", text(again, R.id.username));
        assertEquals("123456", text(again, R.id.password));
        assertEquals(MainActivity.class.getName(), StandIn.started(again).getComponent().getClassName());
    }

    /**
     * Opening registration must show the 注册协议 dialog; the user-agreement link passes its page
     * through the webview_url extra, and the privacy link opens a WebView screen on its page. The
     * code flow then follows.
     */
    @Test
    public void registerWithSmsCodeThenLogIn() {
        LoginActivity login = StandIn.start();
        login.findViewById(R.id.register).performClick();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, StandIn.started(login)).setup().get();
        assertEquals("注册协议", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        reg.findViewById(R.id.tv_user_agreement).performClick();
        assertEquals("http://203.0.113.5/RegAgreement.html", StandIn.started(reg).getStringExtra("webview_url"));
        Activity privacy = open(reg, R.id.tv_privacy, UseAgreementAndPrivacyClauseWebViewActivity.class);
        WebView page = privacy.findViewById(R.id.wv_content);
        assertEquals("http://www.service.example/app/Agreement.html", shadowOf(page).getLastLoadedUrl());

        // Seven digits are refused locally, so the toast is checked at once without waiting.
        type(reg, R.id.cellphone, "1390000");
        reg.findViewById(R.id.vcodebtn).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        String phone = "13900000009";
        type(reg, R.id.cellphone, phone);
        reg.findViewById(R.id.vcodebtn).performClick();
        // The server creates the code when asked to send it; the test reads it back from server
        // for the phone number.
        StandIn.waitFor(() -> standIn.server.getPhoneCode(phone) != null);
        String code = standIn.server.getPhoneCode(phone);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The code comes at the end of the message text, so the screen must pull it out of the
        // body to fill the vcode field.
        sms.putExtra("pdus", new Object[] {pdu("【浙江省水文局】云测用户注册校验码" + code)});
        reg.sendBroadcast(sms);
        StandIn.waitFor(() -> code.equals(text(reg, R.id.vcode)));

        // Empty name and password are refused with a toast before any request is made.
        reg.findViewById(R.id.gobtn).performClick();
        assertEquals("请填写注册信息", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.username, "wangwu");
        type(reg, R.id.password, "abc&123");
        reg.findViewById(R.id.gobtn).performClick();
        StandIn.waitFor(reg::isFinishing);
        // A password containing & must still work for the login that follows registration.
        assertNotNull(StandIn.logIn(login, "wangwu", "abc&123"));
    }

    /** A GSM SMS-DELIVER PDU from 10690000 with a UCS2 body. */
    private static byte[] pdu(String body) {
        byte[] head = {0, 4, 8, (byte) 0x81, 0x01, (byte) 0x96, 0, 0, 0, 8, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0, 0};
        // UTF-16BE takes two bytes per character, so a 20-character body gives 40 bytes.
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        // The last header byte is overwritten with the body's byte count; bodies are assumed short
        // enough for that count to fit in one byte.
        head[head.length - 1] = (byte) ud.length;
        // copyOf grows the array with zeros after the header, and arraycopy fills that space with
        // the body.
        byte[] pdu = Arrays.copyOf(head, head.length + ud.length);
        System.arraycopy(ud, 0, pdu, head.length, ud.length);
        return pdu;
    }

    /**
     * findPass must hand off to a browser through an ACTION_VIEW Intent carrying a fixed page
     * address, not open an in-app screen.
     */
    @Test
    public void forgotPasswordOpensBrowser() {
        LoginActivity login = StandIn.start();
        login.findViewById(R.id.findPass).performClick();
        Intent browse = StandIn.started(login);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://www.app.example/app/Forgot.aspx", browse.getDataString());
    }

    /**
     * After reaching the home screen, a direct post of the same credentials to login.ashx must
     * succeed, shown by a reply starting with "True,". The first session must then show the
     * 账号已在其它地方登陆 alert, and confirming it must finish MainActivity with the ACTVITY_FORCEOUT
     * result.
     */
    @Test
    public void secondLoginForcesFirstSessionOut() {
        MainActivity main = StandIn.home("zhangsan", "123456");
        assertTrue(ZjswHttp.post(Map.of("username", "zhangsan", "password", "123456"), "https://app.example/app/login.ashx").startsWith("True,"));
        StandIn.waitFor(() -> "您的账号已在其它地方登陆,请注意账号安全".equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(main::isFinishing);
        assertEquals(globalconfig.ACTVITY_FORCEOUT, shadowOf(main).getResultCode());
    }

    /**
     * Logs in with remember and auto-login on, waits for the logout button's background to become
     * settingman_2, then opens settings. The message count shown there must be "3". The flow
     * continues below.
     */
    @Test
    public void settingsPagesShowModeAndLogOut() {
        LoginActivity login = StandIn.start();
        login.findViewById(R.id.rememberPass).performClick();
        login.findViewById(R.id.autoLogin).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StandIn.logIn(login, "zhangsan", "123456")).setup().get();
        StandIn.waitFor(() -> shadowOf(main.findViewById(R.id.logout).getBackground()).getCreatedFromResId() == R.drawable.settingman_2);
        SettingActivity set = open(main, R.id.logout, SettingActivity.class);
        assertEquals("3", text(set, R.id.tvMsgCount));

        int[] cells = {R.id.cell1, R.id.cell2, R.id.cell3};
        String[] pages = {"UserSMS", "UserBasic", "UserPassWord"};
        WebView web = null;
        // Each of the three cells must open a SetWebActivity loading its page with the login
        // token, and button2 is pressed on each; only the last page is checked after the loop,
        // where the save script must be the last thing loaded.
        for (int i = 0; i < cells.length; i++) {
            SetWebActivity page = open(set, cells[i], SetWebActivity.class);
            web = page.findViewById(R.id.setWeb);
            assertEquals("https://app.service.example/app/" + pages[i] + ".aspx?token=" + login.mLoginToekn,
                    shadowOf(web).getLastLoadedUrl());
            page.findViewById(R.id.button2).performClick();
        }
        assertEquals("javascript:SAVE()", shadowOf(web).getLastLoadedUrl());

        set.findViewById(R.id.tbShow).performClick();
        SharedPreferences sp = set.getSharedPreferences("YuRunSP", 0);
        // Pressing tbShow must store ShowMode as true.
        assertTrue(sp.getBoolean("ShowMode", false));
        AboutActivity about = open(set, R.id.cell4, AboutActivity.class);
        assertTrue(text(about, R.id.version).endsWith("版本：1.0.0"));
        // The About screen's window must carry FLAG_KEEP_SCREEN_ON.
        assertTrue((about.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // cell5 is the logout cell; the checks below expect it to clear the stored credentials and
        // both flags and to finish MainActivity and the settings screen.
        set.findViewById(R.id.cell5).performClick();
        // The concatenation is "" only when both values are stored as empty strings; a missing key
        // would add the text "null".
        assertEquals("", sp.getString("username", null) + sp.getString("password", null));
        // Defaults of true mean a missing key fails the check, so both flags must be stored as
        // false.
        assertFalse(sp.getBoolean("RememberPass", true) || sp.getBoolean("AutoLogin", true));
        assertTrue(main.isFinishing() && set.isFinishing());
    }

    /**
     * Encrypting "123456" must decrypt back; the ciphertext must not contain the plain text and
     * must differ from a second encryption, since the IV is random. A second helper over the same
     * preferences must reuse the stored key, and Base64 input that fails to decrypt must yield "".
     */
    @Test
    public void keyStoreHelperRoundTrip() {
        SharedPreferencesHelper keys = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
        KeyStoreHelper helper = new KeyStoreHelper(RuntimeEnvironment.getApplication(), keys);
        String secret = helper.encrypt("123456");
        assertEquals("123456", helper.decrypt(secret));
        assertFalse(secret.contains("123456") || secret.equals(helper.encrypt("123456")));
        assertEquals("123456", new KeyStoreHelper(RuntimeEnvironment.getApplication(), keys).decrypt(secret));
        assertEquals("", helper.decrypt("bm90IGEgY2lwaGVyIHRleHQ="));
    }

    /**
     * Turns the asynchronous callback into a return value: success text is prefixed with "ok " and
     * error text is returned as it is. A one-element array is used because the anonymous class can
     * only capture effectively final locals.
     */
    private static String call(String url, Map<String, String> params) {
        String[] result = new String[1];
        ZjswHttp.get(url, params, new NetworkCallback() {
            public void onSuccess(String s) {
                result[0] = "ok " + s;
            }

            public void onError(String error) {
                result[0] = error;
            }
        });
        StandIn.waitFor(() -> result[0] != null);
        return result[0];
    }

    /**
     * Checks three outcomes: a successful body beginning with a true status, a server-side failure
     * whose message gets the "错误信息: " prefix, and an HTTP 404 shown as code and reason after
     * "服务器错误: ".
     */
    @Test
    public void zjswHttpStatusAndErrors() {
        assertTrue(call("https://app.example/app/machine/area.ashx", null).startsWith("ok {\"status\":true"));
        assertEquals("错误信息: 登录已失效请重新登录",
                call("https://app.example/app/machine/getsid.ashx", Map.of("token", "none", "qrcode", "QR-0001")));
        assertEquals("服务器错误: 404--Not Found", call("https://app.example/app/none.ashx", null));
    }
}
