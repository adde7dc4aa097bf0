/*
 * The login screen. On each resume, unless an update is under way, it shows a waiting dialog and
 * fetches a "version|apkUrl" reply on a worker thread. It compares that version part by part with
 * the installed one and posts the outcome to one main-thread Handler keyed by msg.what. That
 * Handler is the hub for every background result: login errors, opening MainActivity, offering and
 * driving the APK download, and passing the finished file to the installer only when its
 * signatures match this app's. Successful credentials go to EquipInfo and, encrypted through
 * KeyStoreHelper, into shared preferences with the remember and auto-login flags.
 */
package com.zj.swtxgl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zj.swtxgl.equipment.EquipInfo;
import com.zj.swtxgl.security.KeyStoreHelper;
import com.zj.swtxgl.security.SharedPreferencesHelper;
import com.zj.swtxgl.struct.StationGroupNode;
import com.zj.swtxgl.struct.StationNode;
import com.zj.swtxgl.network.ZjswHttp;
import com.zj.swtxgl.util.globalconfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Set at the end of onCreate, after the Handler exists; the Handler's dialogs use it as their
     * context through getAppRef().
     */
    private static LoginActivity appRef = null;
    private KeyStoreHelper mKsHelper;
    private SharedPreferencesHelper mSpHelper;

    public static LoginActivity getAppRef() {
        return appRef;
    }

    /**
     * Created by onResume and by the login click. The Handler dismisses it on every message it
     * receives, including download progress messages.
     */
    DialogLoading mWaiting = null;
    /**
     * Holds the second comma-separated field of a "True,..." login reply; it is also copied to
     * EquipInfo.
     */
    public String mLoginToekn = null;
    EditText etUsername = null;
    EditText etPassword = null;
    CheckBox cbRememberPass = null;
    CheckBox cbAutoLogin = null;

    private Handler mHandle = null;

    public ArrayList<StationNode> m_StationList = null;
    public ArrayList<StationNode> m_ActualStationList = null;
    public ArrayList<StationGroupNode> m_ActualStationGroupList = null;

    /**
     * Becomes true when the version check finds a newer server version. It goes back to false
     * after the install thread returns or the download fails. While it is true, onResume skips the
     * check, so returning from a dialog or the installer does not start a new one.
     */
    private boolean isUpdate = false;
    ProgressDialog pbDownload = null;
    /**
     * Written by message 3 from the second field of the version reply and read by the download
     * thread that message 4 starts.
     */
    private String strUrl = null;

    /**
     * Both are filled by downloadAPK before any bytes are written, then read by installAPK on the
     * message 6 thread.
     */
    private String fileApkName = "";
    private String fileApkPath = "";

    /**
     * Loaded from the AutoLogin preference only when RememberPass is set. Message 3 consumes it
     * once to log in automatically, then clears it so later resumes do not log in again.
     */
    boolean bFirstLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's contents out of screenshots and the recent-apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        SharedPreferences sp = getSharedPreferences(globalconfig.SharedPerferenceName, MODE_PRIVATE);
        // When the ShowMode preference is set, the screen stays on while this activity is visible.
        if (sp.getBoolean(globalconfig.ShowMode, false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.activity_login);
        // Both helpers must exist before initUI, because initUI decrypts the stored username and
        // password with mKsHelper.
        mSpHelper = new SharedPreferencesHelper(this);
        mKsHelper = new KeyStoreHelper(this, mSpHelper);

        initUI();

        // One progress dialog is reused for downloads. Its max is 100, so the percentage carried
        // by message 5 can be set directly.
        pbDownload = new ProgressDialog(this);
        pbDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pbDownload.setMax(100);

        // The Handler is created on the main thread and so runs on the main looper. Every worker
        // thread in this class reports back only through it. Codes: 0 general failure, 1 server
        // message, 2 login ok, 3 version result, 4 start download, 5 progress, 6 download done, 7
        // download failed.
        mHandle = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mWaiting.dismiss();
                switch (msg.what) {
                    // Fixed failure text. Sent when the version or login request returns null or a
                    // reply of the wrong shape.
                    case 0: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getAppRef());
                        builder.setTitle(R.string.app_exitdlg_title);
                        builder.setMessage(R.string.app_login_loginfail);
                        builder.setPositiveButton(R.string.alert_dlg_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });
                        builder.show();
                        break;
                    }
                    case 1: {
                        // Text from the login reply after "False,"; the server supplies it.
                        String str = (String) msg.obj;
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getAppRef());
                        builder.setTitle(R.string.app_exitdlg_title);
                        builder.setMessage(str);
                        builder.setPositiveButton(R.string.alert_dlg_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                });
                        builder.show();
                        break;
                    }
                    case 2: {
                        // Started for a result, so onActivityResult decides whether this screen
                        // stays once MainActivity returns.
                        Intent intent = new Intent(LoginActivity.this,
                                MainActivity.class);
                        startActivityForResult(intent, 0);
                        LoginActivity.this.overridePendingTransition(
                                R.animator.in_from_right,
                                R.animator.out_to_left);
                        break;
                    }
                    case 3: {
                        // arg1 1 means no newer version. Only then is the saved auto-login run, by
                        // clicking the login button in code. onClick shows a fresh waiting dialog
                        // and starts the login thread as if the user had tapped.
                        if (msg.arg1 == 1) {
                            if (bFirstLogin) {
                                mWaiting.dismiss();
                                Button bt = findViewById(R.id.gobtn);
                                onClick(bt);

                                bFirstLogin = false;
                            }
                        } else {
                            // arg1 2 carries the APK address in obj. isUpdate is already true, so
                            // Cancel leaves the version check off for the rest of this activity's
                            // life.
                            strUrl = (String) msg.obj;
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getAppRef());
                            builder.setTitle("检测到新版本，是否更新？");
                            builder.setPositiveButton(R.string.alert_dlg_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // OK posts message 4 from a short-lived thread; the
                                            // Handler still handles it on the main thread.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Message msg = new Message();
                                                    msg.what = 4;
                                                    msg.arg1 = 1;
                                                    mHandle.sendMessage(msg);
                                                }

                                            }).start();
                                        }
                                    });
                            builder.setNegativeButton(R.string.alert_dlg_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    });
                            builder.show();
                        }
                        break;
                    }
                    case 4: {
                        // Starting at 1 shows the bar at once. downloadAPK runs on its own thread
                        // because it does network and file I/O.
                        pbDownload.setTitle("下载APK");
                        pbDownload.setMessage("请稍后...");
                        pbDownload.show();
                        pbDownload.setProgress(1);
                        new Thread() {
                            @Override
                            public void run() {
                                downloadAPK(strUrl);
                            }

                        }.start();
                        break;
                    }
                    case 5:
                        // arg1 is the 0–100 percentage worked out in downloadAPK.
                        pbDownload.setProgress(msg.arg1);
                        break;
                    case 6:
                        // The install path runs off the main thread. isUpdate is cleared only
                        // after installAPK returns, whether it launched the installer or deleted a
                        // mismatched file.
                        pbDownload.cancel();
                        new Thread() {
                            @Override
                            public void run() {
                                installAPK();
                                isUpdate = false;
                            }

                        }.start();
                        break;
                    case 7:
                        // Sent when any exception occurs in downloadAPK; isUpdate has already been
                        // reset there.
                        pbDownload.cancel();
                        Toast.makeText(LoginActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        appRef = this;

    }

    @Override
    public void onResume() {

        super.onResume();

        // Skips the check while a download or install from an earlier resume is still pending.
        if (isUpdate)
            return;

        mWaiting = DialogLoading.show(this);

        new Thread() {
            @Override
            public void run() {
                String strRet = ZjswHttp.get("https://app.example/app/GetVersion.ashx");
                if (strRet != null) {

                    // The reply is expected as "version|url". The bar is escaped because split
                    // takes a regular expression.
                    String[] st = strRet.split("\\|");

                    // Only a reply with exactly two fields counts. Anything else falls through to
                    // message 0.
                    if (st.length == 2) {
                        String[] serverVer = st[0].split("\\.");
                        String ver = getVersionName();

                        String[] localVer = ver.split("\\.");

                        boolean bNew = false;

                        // Compares the dotted parts numerically, padding the shorter side with 0.
                        // Server "1.2.10" against local "1.2.9": 1=1, 2=2, then 10>9 gives an
                        // update. "1.2" against "1.2.0" is equal at every step, so bNew stays
                        // false.
                        int index = Math.max(serverVer.length, localVer.length);
                        for (int i = 0; i < index; i++) {
                            long serverVer_i = i < serverVer.length ? Long.valueOf(serverVer[i]) : 0;
                            long localVer_i = i < localVer.length ? Long.valueOf(localVer[i]) : 0;
                            if (serverVer_i > localVer_i) {
                                bNew = true;
                                break;
                            } else if (serverVer_i < localVer_i) {
                                bNew = false;
                                break;
                            }
                        }

                        if (bNew) {
                            // Set on the worker thread before the message is posted, so a resume
                            // in between already skips the check.
                            isUpdate = true;
                            Message msg = new Message();
                            msg.what = 3;
                            msg.arg1 = 2;
                            msg.obj = st[1];
                            mHandle.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 3;
                            msg.arg1 = 1;
                            mHandle.sendMessage(msg);
                        }
                        // Returns so that a reply which parsed does not also trigger the failure
                        // message below.
                        return;

                    }

                }

                // Reached when the reply is null or has the wrong number of fields.
                Message msg = new Message();
                msg.what = 0;
                mHandle.sendMessage(msg);
            }

        }.start();

    }

    private void initUI() {
        TextView tv = findViewById(R.id.version);
        tv.setText("版本：" + getVersionName());

        etUsername = (EditText) findViewById(R.id.username);
        etPassword = (EditText) findViewById(R.id.password);
        Button bt = (Button) findViewById(R.id.gobtn);
        bt.setOnClickListener(this);

        cbRememberPass = findViewById(R.id.rememberPass);
        cbRememberPass.setOnClickListener(this);

        cbAutoLogin = findViewById(R.id.autoLogin);
        cbAutoLogin.setOnClickListener(this);

        SharedPreferences sp = getSharedPreferences(globalconfig.SharedPerferenceName, MODE_PRIVATE);
        // Stored credentials are restored only when RememberPass is set. They are kept encrypted.
        // Empty strings are shown as they are, with no decrypt call.
        boolean b = sp.getBoolean(globalconfig.RememberPass, false);
        if (b) {
            cbRememberPass.setChecked(true);
            String username = sp.getString(globalconfig.Username, "");
            String psw = sp.getString(globalconfig.Password, "");
            etUsername.setText(TextUtils.isEmpty(username) ? username : mKsHelper.decrypt(username));
            etPassword.setText(TextUtils.isEmpty(psw) ? psw : mKsHelper.decrypt(psw));
            // Auto-login is only considered when credentials were restored. The actual login waits
            // for the version check in onResume.
            bFirstLogin = sp.getBoolean(globalconfig.AutoLogin, false);
            if (bFirstLogin) {
                cbAutoLogin.setChecked(true);

            }
        }

        tv = findViewById(R.id.register);
        // The register and forgot-password labels are underlined to look like links. Their clicks
        // go to onClick like the buttons.
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(this);

        tv = findViewById(R.id.findPass);
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(this);
    }

    // 获取版本号
    private String getVersionName() {
        // Feeds both the version label and the update comparison in onResume, which splits it on
        // dots.
        String versionName = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                    0);
            versionName = packInfo.versionName;
            return versionName;
        } catch (Exception e) {
            // 获取失败时返回空字符串
        }

        return versionName;

    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            case R.id.gobtn:
                // The request runs on a worker thread because it does network I/O. The field
                // values are read from that thread.
                mWaiting = DialogLoading.show(this);

                new Thread() {
                    @Override
                    public void run() {
                        String name = etUsername.getText().toString();
                        String password = etPassword.getText().toString();

                        Map<String, String> params = new HashMap<String, String>();
                        // 添加用户名参数
                        params.put("username", name);
                        // 添加密码参数
                        params.put("password", password);
                        // The login reply is "True,token" or "False,message". It is split on
                        // commas, and at least two fields are needed.
                        String strRet = ZjswHttp.post(params,
                                "https://app.example/app/login.ashx");
                        if (strRet != null) {

                            String[] st = strRet.split("\\,");

                            if (st.length > 1) {
                                // The status word is matched without regard to case. Any other
                                // first field falls through to message 0.
                                if (st[0].equalsIgnoreCase("False")) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = st[1];
                                    mHandle.sendMessage(msg);
                                    return;
                                } else if (st[0].equalsIgnoreCase("True")) {
                                    mLoginToekn = st[1];

                                    // EquipInfo keeps the plain username, password and token for
                                    // later screens.
                                    EquipInfo.get().setUserName(etUsername.getText().toString());
                                    EquipInfo.get().setPassWord(etPassword.getText().toString());
                                    EquipInfo.get().setToken(mLoginToekn);

                                    // Credentials are written encrypted on every successful login,
                                    // whatever the checkbox says. The RememberPass flag stored
                                    // next to them decides whether initUI restores them. apply()
                                    // writes asynchronously.
                                    SharedPreferences sp = getSharedPreferences(globalconfig.SharedPerferenceName, MODE_PRIVATE);
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putString(globalconfig.Username, mKsHelper.encrypt(etUsername.getText().toString()));
                                    edit.putString(globalconfig.Password, mKsHelper.encrypt(etPassword.getText().toString()));
                                    edit.putBoolean(globalconfig.RememberPass, cbRememberPass.isChecked());
                                    edit.putBoolean(globalconfig.AutoLogin, cbAutoLogin.isChecked());
                                    edit.apply();

                                    Message msg = new Message();
                                    msg.what = 2;
                                    mHandle.sendMessage(msg);
                                    return;
                                }
                            }

                        }

                        // Reached on a null reply, a reply with one field, or an unknown status
                        // word.
                        Message msg = new Message();
                        msg.what = 0;
                        mHandle.sendMessage(msg);
                    }

                }.start();

                break;
            // Both checkboxes save their state the moment they are clicked, without waiting for a
            // login.
            case R.id.rememberPass: {
                SharedPreferences sp = getSharedPreferences(globalconfig.SharedPerferenceName, MODE_PRIVATE);
                sp.edit().putBoolean(globalconfig.RememberPass, ((CheckBox) arg0).isChecked()).apply();
                break;
            }
            case R.id.autoLogin: {
                SharedPreferences sp = getSharedPreferences(globalconfig.SharedPerferenceName, MODE_PRIVATE);
                sp.edit().putBoolean(globalconfig.AutoLogin, ((CheckBox) arg0).isChecked()).apply();
                break;
            }
            case R.id.register:
                Intent intent = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.findPass:
                // Opens the password-recovery page in whatever app handles ACTION_VIEW for that
                // URI.
                Uri uri = Uri.parse("http://www.app.example/app/Forgot.aspx");
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, asks for confirmation. Returning true
        // consumes the key, so the activity closes only through OK.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setTitle(R.string.app_exitdlg_title);
            builder.setMessage(R.string.app_exitdlg_content);
            builder.setPositiveButton(R.string.alert_dlg_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                        }
                    });
            builder.setNegativeButton(R.string.alert_dlg_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                        }
                    });
            builder.show();
            return true;
        }
        return false;
    }

    private void downloadAPK(String apkUrl) {

        // The file name is the text after the last '/': for ".../files/app-v2.apk" it is
        // "app-v2.apk".
        fileApkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1,
                apkUrl.length());
        try {
            File fileFolder = new File(getSDDownloadPath());

            if (!fileFolder.exists())
                fileFolder.mkdirs();

            // The file goes into the public Downloads directory from getSDDownloadPath, which is
            // created if needed.
            fileApkPath = fileFolder + "/" + fileApkName;
            URL url = new URL(apkUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // The length comes from the response header and is the denominator for the progress
            // percentage.
            int length = con.getContentLength();
            InputStream in = con.getInputStream();
            File fileOut = new File(fileApkPath);
            FileOutputStream out = new FileOutputStream(fileOut);
            byte[] bytes = new byte[1024];
            int c;
            int count = 0;
            while ((c = in.read(bytes)) != -1) {
                out.write(bytes, 0, c);
                count += c;

                Message msg = new Message();
                msg.what = 5;
                // Computed in long to keep count*100 from overflowing int. With 524288 of 1048576
                // bytes read, 52428800/1048576 gives 50.
                msg.arg1 = (int) (count * 100L / length);
                mHandle.sendMessage(msg);
            }
            in.close();
            out.close();
            Message msg = new Message();
            // Sent only after both streams are closed, so installAPK reads a complete file.
            msg.what = 6;
            msg.arg1 = 1;
            mHandle.sendMessage(msg);// 表示下载完毕
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared so the next resume checks the version again.
            isUpdate = false;
            Message msg = new Message();
            msg.what = 7;
            mHandle.sendMessage(msg);// 下载失败
        }
    }

    /**
     * Returns the public Downloads directory, checked only when external storage reports
     * MEDIA_MOUNTED.
     */
    public String getSDDownloadPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
        return sdDir.toString();
    }

    /**
     * Same storage check as getSDDownloadPath, but returns the external storage root.
     */
    private String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        return sdDir.toString();
    }

    /**
     * Reads the downloaded archive's signatures without installing it. Returns false when the
     * archive cannot be parsed, has no signatures, or declares another package name.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Also refuses when the running app's own signatures cannot be read.
            if (self.signatures == null || self.signatures.length == 0) {
                return false;
            }
            // Compares both sides as sets, so the order of the signatures does not matter but
            // every one must match. Any exception during the lookup also yields false.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(self.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    private void installAPK() {
        // A file that fails the check is deleted and no installer is started.
        if (!isSignedLikeThisApp(fileApkPath)) {
            new File(fileApkPath).delete();
            return;
        }
        // The file URI with the package-archive MIME type passes the APK to the system package
        // installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(fileApkPath)),
                "application/vnd.android.package-archive");

        startActivity(intent);
    }

    private void invokeAPK() {
        Intent i = new Intent();
        startActivity(i);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Reached when MainActivity returns. Any result other than RESULT_OK closes the login
        // screen too. With RESULT_OK it stays, and the next onResume runs the version check again
        // without auto-login, because bFirstLogin was cleared.
        if (resultCode != RESULT_OK) {
            this.finish();
        }
    }

}
