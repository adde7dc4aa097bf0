/*
 * Picks the page from the INTENT_EXTRA2 mode, builds its address from the login token held by
 * LoginActivity.getAppRef() plus the station id and the extras that mode needs, and loads it into
 * a JavaScript-enabled WebView. button2 asks the loaded page to save itself through a script call.
 * Leaving through button1 goes through the overridden activityOut, which reports the mode back to
 * the caller.
 */
package com.zj.swtxgl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zj.swtxgl.util.globalconfig;

/**
 * 测站网页：IntentExtra2 为 1 修改测站信息，2 添加维护记录，3 查看维护记录。
 * 返回时结果码为 1，附带 mode，添加后测站界面据此刷新。
 */
public class StationMaintainWebViewActivity extends NewBasicActivity implements View.OnClickListener{

	WebView mWeb = null;
	/**
	 * Kept as a field because activityOut reads it when building the result Intent.
	 */
	int mMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_web);
		InitUI();
	}

	public void InitUI()
	{
		Button tb = (Button) findViewById(R.id.button1);
		tb.setOnClickListener(this);
		tb = (Button) findViewById(R.id.button2);
		tb.setOnClickListener(this);

		mWeb = (WebView) findViewById(R.id.setWeb);
		WebSettings webSettings = mWeb.getSettings();
		// JavaScript must be on, both for the pages themselves and for the javascript:SAVE() call
		// in onClick to run.
		webSettings.setJavaScriptEnabled(true);

		TextView tv = (TextView) findViewById(R.id.textView1);
		String sid = getIntent().getStringExtra(globalconfig.INTENT_EXTRA1);
		String url = "https://station.example/app/";
		// A missing extra gives 0, which falls to the default branch, so modes 0 and 3 both open
		// the read-only record view.
		mMode = getIntent().getIntExtra(globalconfig.INTENT_EXTRA2, 0);
		switch(mMode)
		{
		case 1:
			tv.setText("修改测站信息");
			// Missing coordinates are sent as 0.0, the default passed to getDoubleExtra.
			url += "stationedit.aspx?token=" + LoginActivity.getAppRef().mLoginToekn + "&sid=" + sid
					+ "&lng=" + getIntent().getDoubleExtra(globalconfig.INTENT_EXTRA_LNG, 0)
					+ "&lat=" + getIntent().getDoubleExtra(globalconfig.INTENT_EXTRA_LAT, 0);
			break;
		case 2:
			tv.setText("添加维护记录");
			url += "runadd.aspx?token=" + LoginActivity.getAppRef().mLoginToekn + "&sid=" + sid;
			break;
		default:
			tv.setText("维护记录");
			// tb here is button2, the last button assigned above, so the read-only view hides the
			// save button.
			tb.setVisibility(View.GONE);
			// getStringExtra returns null when INTENT_EXTRA3 is absent, and string concatenation
			// then writes the text "null" into the id parameter.
			url += "runinfo.aspx?token=" + LoginActivity.getAppRef().mLoginToekn + "&sid=" + sid
					+ "&id=" + getIntent().getStringExtra(globalconfig.INTENT_EXTRA3);
			break;
		}
		mWeb.loadUrl(url);
	}

	/**
	 * Sets result code 1 with the mode before finish(); the slide-out animation is chosen right
	 * after finish() so it applies to this exit.
	 */
	@Override
	public void activityOut() {
		Intent data = new Intent();
		data.putExtra("mode", mMode);
		setResult(1, data);
		finish();
		overridePendingTransition(R.animator.in_from_left,
				R.animator.out_to_right);
	}

	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.button2:
			// Runs the page's own SAVE() function; nothing here waits for it or reads what it
			// returns.
			mWeb.loadUrl("javascript:SAVE()");
			break;
		case R.id.button1:
			activityOut();
			break;
		}
	}
}
