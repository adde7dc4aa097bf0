/*
 * Settings menu. Each entry either opens SetWebActivity with a title and page number (1 messages,
 * 2 profile, 3 password) or opens the about screen, through activityIn from NewBasicActivity. Some
 * pairs of views share one action by sharing a switch case. A toggle mirrors the ShowMode flag in
 * shared preferences, reading it at start and writing it on each change. The logout cell clears
 * stored login data, sets a result, and exits through the application singleton before also
 * running the back action.
 */
package com.zj.swtxgl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zj.swtxgl.util.SysApplication;
import com.zj.swtxgl.util.globalconfig;

public class SettingActivity extends NewBasicActivity implements View.OnClickListener{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		InitUI();
	}
	
	public void InitUI()
	{
		// A missing extra counts as 0. A count of 3 shows "3", while 0 or less leaves the badge
		// empty.
		int nMsgCount = getIntent().getIntExtra("MsgCount", 0);
		TextView msgCountView = (TextView) findViewById(R.id.tvMsgCount);
		if (nMsgCount>0) {
			msgCountView.setText(String.valueOf(nMsgCount));
		}else{
			msgCountView.setText("");
		}
		
		Button tb = (Button) findViewById(R.id.button1);
		tb.setOnClickListener(this);
		tb = (Button) findViewById(R.id.button2);
		tb.setOnClickListener(this);
		
		tb = (Button) findViewById(R.id.btnPrivMsg);
		tb.setOnClickListener(this);
		tb = (Button) findViewById(R.id.btnChangePass);
		tb.setOnClickListener(this);
		tb = (Button) findViewById(R.id.btnAbout);
		tb.setOnClickListener(this);
		
		RelativeLayout cell = (RelativeLayout) findViewById(R.id.cell1);
		cell.setOnClickListener(this);
		cell = (RelativeLayout) findViewById(R.id.cell2);
		cell.setOnClickListener(this);
		cell = (RelativeLayout) findViewById(R.id.cell3);
		cell.setOnClickListener(this);
		cell = (RelativeLayout) findViewById(R.id.cell4);
		cell.setOnClickListener(this);
		cell = (RelativeLayout) findViewById(R.id.cell5);
		cell.setOnClickListener(this);

		ToggleButton tbShow = (ToggleButton) findViewById(R.id.tbShow);
		// Defaults to false when the flag has never been saved.
		boolean bShow = getSharedPreferences(globalconfig.SharedPerferenceName, MODE_PRIVATE).getBoolean(globalconfig.ShowMode, false);
		tbShow.setChecked(bShow);
		
		tbShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
		    	SharedPreferences sp = SettingActivity.this.getSharedPreferences(globalconfig.SharedPerferenceName, MODE_PRIVATE);
		    	// commit writes synchronously, so the flag is stored before the listener returns.
		    	sp.edit().putBoolean(globalconfig.ShowMode, isChecked).commit();
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId())
		{
		case R.id.cell1: 			// 查看消息
		// The cell and the button share this case, so both open the same page.
		case R.id.button2:
			intent = new Intent(this, SetWebActivity.class); 
			intent.putExtra(globalconfig.INTENT_EXTRA1, "查看消息");
			intent.putExtra(globalconfig.INTENT_EXTRA2, 1);
			activityIn(intent);
			break;
		case R.id.cell2:	
		case R.id.btnPrivMsg:
			intent = new Intent(this, SetWebActivity.class); 
			intent.putExtra(globalconfig.INTENT_EXTRA1, "个人信息");
			intent.putExtra(globalconfig.INTENT_EXTRA2, 2);
			activityIn(intent);
			break;
		case R.id.cell3:		
		case R.id.btnChangePass: 	// 修改密码
			intent = new Intent(this, SetWebActivity.class); 
			intent.putExtra(globalconfig.INTENT_EXTRA1, "修改密码");
			intent.putExtra(globalconfig.INTENT_EXTRA2, 3);
			activityIn(intent);
			break;
		case R.id.cell4:
		case R.id.btnAbout: 		// 关于
			intent = new Intent(this, AboutActivity.class); 
			activityIn(intent);
			break;
		case R.id.cell5:
			// Resets username and password to empty and switches off remember-password and
			// auto-login, each through its own edit and apply.
			SharedPreferences sp = getSharedPreferences(globalconfig.SharedPerferenceName, MODE_PRIVATE);
			sp.edit().putString(globalconfig.Username, "").apply();
			sp.edit().putString(globalconfig.Password, "").apply();
			sp.edit().putBoolean(globalconfig.RememberPass, false).apply();
			sp.edit().putBoolean(globalconfig.AutoLogin, false).apply();
			// Hands result code 1 and the incoming intent back to the caller.
			setResult(1, getIntent());
			// There is no break, so execution continues into the button1 case and activityOut also
			// runs.
			SysApplication.getInstance().exit();
		case R.id.button1: 			// 返回
			activityOut();
			break;
		}
	}
}
