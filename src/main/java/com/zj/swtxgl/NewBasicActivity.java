package com.zj.swtxgl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.zj.swtxgl.util.SysApplication;
import com.zj.swtxgl.util.globalconfig;
import com.zj.swtxgl.network.ZjswHttp;

/**
 * Base for the app's screens. It locks portrait, optionally keeps the screen on, reports to
 * analytics, provides the slide transitions, and polls whether the account has been logged in
 * elsewhere.
 */
public class NewBasicActivity extends AppCompatActivity {
	protected Context mContext;
	private DialogLoading mShowProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		SysApplication.getInstance().addActivity(this);
		this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//ShowMode 开启时保持屏幕常亮
		SharedPreferences sp = getSharedPreferences(globalconfig.SharedPerferenceName, MODE_PRIVATE);      
	    boolean bShowMode = sp.getBoolean(globalconfig.ShowMode,false);
	    if (bShowMode)
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
	    	WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Message 1 from the polling thread shows the logged-in-elsewhere dialog. OK sets
        // ACTVITY_FORCEOUT and finishes, and each parent passes that result on in onActivityResult
        // so the whole stack closes.
        mBackgraoudHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// 做界面更新
					AlertDialog.Builder builder = new AlertDialog.Builder(NewBasicActivity.this);
					builder.setTitle(R.string.app_exitdlg_title);
					builder.setMessage("您的账号已在其它地方登陆,请注意账号安全");
					builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(globalconfig.ACTVITY_FORCEOUT);
							finish();
						}
					});
					builder.show();
					break;
				default:
					break;
				}
			}
		};		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new poller is started on every resume and interrupted in onPause, so polling runs only
		// while this screen is in front.
		mRefreshThread = new Thread(new RefreshThread());
		mRefreshThread.start();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mRefreshThread.interrupt();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Both methods start with request code 0 and store the entry mode in the intent, so onKeyDown
	 * can choose the matching exit animation.
	 */
	public void activityIn(Intent intent) {
		intent.putExtra(globalconfig.ACTIVITYINMODE, globalconfig.ACTIVITYINMODE_HORIZONTAL);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.animator.in_from_right,
				R.animator.out_to_left);
	}

	public void activityPopup(Intent intent) {
		intent.putExtra(globalconfig.ACTIVITYINMODE, globalconfig.ACTIVITYINMODE_VERTICAL);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.animator.in_from_bottom,
				R.animator.hold_place);
	}

	public void activityOut() {
		setResult(RESULT_OK, null);
		finish();
		overridePendingTransition(R.animator.in_from_left,
				R.animator.out_to_right);
	}

	public void activityPopdown() {
		setResult(RESULT_OK, null);
		finish();
		overridePendingTransition(R.animator.hold_place,
				R.animator.out_to_bottom);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The horizontal mode is the default when the intent carries no mode extra.
			if (getIntent().getIntExtra(globalconfig.ACTIVITYINMODE, globalconfig.ACTIVITYINMODE_HORIZONTAL) == globalconfig.ACTIVITYINMODE_VERTICAL)
				activityPopdown();
			else
				activityOut();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The force-out result is passed upward so that every screen in the stack closes.
		if (resultCode == globalconfig.ACTVITY_FORCEOUT)
		{
			setResult(globalconfig.ACTVITY_FORCEOUT);
			finish();
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	Handler mBackgraoudHandler = null;
	Thread mRefreshThread = null;
	class RefreshThread implements Runnable {
		public void run() {
			// A reply starting with "True" means the session is still valid. Any other reply with
			// a second field posts message 1 and stops polling. A single-field reply is ignored.
			// Checks repeat every 3 s.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					String strRet = ZjswHttp.get("https://api.example/app/token.ashx?token="
							+ LoginActivity.getAppRef().mLoginToekn);
					if (strRet != null) {
						String[] st = strRet.split("\\,");
						if (st[0].equalsIgnoreCase("True")) {
							// 登陆成功
						} else if (st.length > 1) {
							// 账号被挤下线了
							Message msg = new Message();
							msg.what = 1;
							msg.obj = st[1];
							mBackgraoudHandler.sendMessage(msg);
							break;
						}								
					}
					Thread.sleep(3000); 
				} catch (InterruptedException e) {
					// Sets the interrupt flag again, because the exception cleared it, so the loop
					// condition ends the thread.
					Thread.currentThread().interrupt();
				}
			}
		}
	}
	
	public void showDialog() {
		if (mShowProgressDialog == null)
			mShowProgressDialog = DialogLoading.init(mContext);
		mShowProgressDialog.show();
	}

	/**
	 * The same dialog instance is reused, so the cancelable setting also applies to later
	 * showDialog() calls.
	 */
	public void showDialog(boolean bCancel) {
		if (mShowProgressDialog == null)
			mShowProgressDialog = DialogLoading.init(mContext);
		mShowProgressDialog.setCancelable(bCancel);
		mShowProgressDialog.show();
	}

	public void closeDialog() {
		if (mShowProgressDialog != null && mShowProgressDialog.isShowing()) {
			mShowProgressDialog.dismiss();	
		}
	}
}
