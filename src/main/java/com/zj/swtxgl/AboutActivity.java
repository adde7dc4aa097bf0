/*
 * Builds the about screen: on create it inflates the layout, sends button1 to activityOut, and
 * fills the version label with the app name followed by the versionName that the package manager
 * reports for this package.
 */
package com.zj.swtxgl;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends NewBasicActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		InitUI();
	}

	public void InitUI()
	{
		Button tb = (Button) findViewById(R.id.button1);
		tb.setOnClickListener(this);

		String version = "";
		try
		{
			// If this lookup throws, version stays "", so the label ends with "版本：" and nothing
			// after it.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e)
		{
			// 获取失败时显示空版本
		}
		TextView tv = (TextView) findViewById(R.id.version);
		tv.setText(getString(R.string.app_name) + "\n版本：" + version);
	}

	/**
	 * Only button1 is handled; clicks from any other view id do nothing.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.button1)
			activityOut();
	}
}
