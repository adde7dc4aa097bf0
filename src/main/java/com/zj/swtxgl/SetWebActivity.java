/*
 * Shows one of three account web pages, chosen by the int extra INTENT_EXTRA2 (1, 2 or 3) and
 * titled by the string extra INTENT_EXTRA1. Each URL carries the login token from LoginActivity's
 * shared reference. JavaScript is enabled so the save button can call the page's SAVE() function;
 * any other page number leaves the WebView blank.
 */
package com.zj.swtxgl;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zj.swtxgl.util.globalconfig;

public class SetWebActivity extends NewBasicActivity implements View.OnClickListener{
	
	WebView mSettingWeb = null;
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
		// The save button is hidden by default and only made visible for pages 2 and 3.
		tb.setVisibility(View.GONE);
		
        mSettingWeb = (WebView) findViewById(R.id.setWeb);
        WebSettings webSettings = mSettingWeb.getSettings();  
        webSettings.setJavaScriptEnabled(true);
        
        TextView tv = (TextView) findViewById(R.id.textView1);
        tv.setText(getIntent().getStringExtra(globalconfig.INTENT_EXTRA1));
        
        // A missing extra defaults to 0, which hits the default case and loads nothing.
        switch(getIntent().getIntExtra(globalconfig.INTENT_EXTRA2, 0))
        {
        case 1:
        	mSettingWeb.loadUrl("https://app.service.example/app/UserSMS.aspx?token=" + LoginActivity.getAppRef().mLoginToekn);
        	break;
        case 2:
        	tb.setVisibility(View.VISIBLE);
        	mSettingWeb.loadUrl("https://app.service.example/app/UserBasic.aspx?token=" + LoginActivity.getAppRef().mLoginToekn);
        	break;
        case 3:
        	tb.setVisibility(View.VISIBLE);
        	mSettingWeb.loadUrl("https://app.service.example/app/UserPassWord.aspx?token=" + LoginActivity.getAppRef().mLoginToekn);
        	break;
        default:
        	break;
        }        
	}
	
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.button2:
			// Runs the SAVE function defined by the loaded page; it only works on a page that
			// defines it.
			mSettingWeb.loadUrl("javascript:SAVE()");
			break;
		case R.id.button1:
			// activityOut comes from NewBasicActivity and leaves this screen.
			activityOut();
			break;
		}
	}
}
