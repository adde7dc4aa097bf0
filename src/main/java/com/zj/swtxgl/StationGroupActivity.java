/*
 * Lists the user's station groups. On each onResume it shows a loading dialog and fetches the list
 * on a background thread using the login token. The parsed list replaces m_ActualStationGroupList
 * on LoginActivity's shared reference, and the handler then rebuilds the rows from it. Each row is
 * tagged with its list index, which onClick passes to StationListActivity as INTENT_EXTRA1, so
 * that index refers to the list as last fetched. Message code 1 shows the server reason, code 2
 * rebuilds the rows, and code 0 only dismisses the dialog.
 */
package com.zj.swtxgl;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zj.swtxgl.struct.StationGroupNode;
import com.zj.swtxgl.network.ZjswHttp;
import com.zj.swtxgl.util.globalconfig;

import java.util.ArrayList;

public class StationGroupActivity extends NewBasicActivity implements View.OnTouchListener, View.OnClickListener{

	LinearLayout mContentView = null;
	/**
	 * Created on the main thread, so UpdateContent and the toasts run there.
	 */
	private Handler mHandle = null; 
	DialogLoading mWaiting = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stationgroup_list);
		InitUI();
		
		mHandle = new Handler()
		{
            @Override  
			public void handleMessage(Message msg) 
			{  
            	super.handleMessage(msg);
            	// Runs for every code; code 0 has no case, so failure only removes the dialog.
            	mWaiting.dismiss();
            	
        		switch(msg.what)
				{

        		case 1: 		// 显示服务器返回的错误信息
        			Toast.makeText(StationGroupActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
        			break;
        		case 2: 		// 更新站组
        			UpdateContent();
        			break;
				}
			}
        };
	}
	
	public void InitUI() 
	{
		mContentView = (LinearLayout) findViewById(R.id.contentViewContainer);
		
		Button tb = (Button) findViewById(R.id.button1);
		tb.setOnClickListener(this);
		
	}
	
	/**
	 * Clears the container, then inflates one cell per entry of the shared list, in list order.
	 */
	public void UpdateContent()
	{
		// 动态生成站组列表
		mContentView.removeAllViews();
		
		int isize = LoginActivity.getAppRef().m_ActualStationGroupList.size();
		for(int i = 0; i < isize; i++)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.activity_stationgroup_cell, null);
			
			// 站组名称
			TextView tv = (TextView)view.findViewById(R.id.stationgroup);
			String sStationGroupName = LoginActivity.getAppRef().m_ActualStationGroupList.get(i).stationGroupName;
			// A 10-character name shows its first 8 characters plus ".."; names of 8 or fewer
			// characters are shown whole.
			if(sStationGroupName.length() > 8) 		// 当长度太长时的处理
				tv.setText(sStationGroupName.substring(0, 8) + "..");	// 截取前8个字符
			else
				tv.setText(sStationGroupName);
			Drawable iconGroup = getResources().getDrawable(R.drawable.icon_group);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its minimum size.
			iconGroup.setBounds(0, 0, iconGroup.getMinimumWidth(), iconGroup.getMinimumHeight());
			tv.setCompoundDrawables(iconGroup, null, null, null);
			tv.setCompoundDrawablePadding(10);


			TextView stationCountView = (TextView)view.findViewById(R.id.stationcount);
			stationCountView.setText(LoginActivity.getAppRef().m_ActualStationGroupList.get(i).stationCount);

			mContentView.addView(view);
			
			RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.stationgroupcell);
			// Stores the row's list index; onClick reads it back to identify the group.
			rl.setTag(i);
			rl.setOnClickListener(this);
			
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so coming back from a station list refetches and redraws.
		mWaiting = DialogLoading.show(this);
		Thread t = new Thread()
		{
			public void run() 
			{
				String strRet = ZjswHttp.get("https://app.service.example/app/mygrouplist.ashx?token=" + LoginActivity.getAppRef().mLoginToekn);
				if(strRet != null)
				{
					// Example: "True,ok,<data>" parses the third field, "True,ok" gives an empty
					// list, and "False,reason" shows the reason.
					String[] st = strRet.split("\\,"); 
					if(st.length > 1)
					{
						if(st[0].equalsIgnoreCase("False")) 	// 服务器返回失败及原因
						{
							Message msg = new Message();
							msg.what = 1;
							msg.obj = st[1];
							mHandle.sendMessage(msg);
							return;
						}
						else if(st.length > 1) 
						{
							if(st[0].equalsIgnoreCase("True")) 	// 返回站组数据
							{
								StationGroupNode node = new StationGroupNode();
								// The shared list is replaced on the worker thread before code 2
								// is posted, so UpdateContent reads the new list.
								LoginActivity.getAppRef().m_ActualStationGroupList = st.length > 2 ? node.ParseActualNodeFromURL(st[2]) : new ArrayList<StationGroupNode>();
								
								Message msg = new Message();
								msg.what = 2;
								mHandle.sendMessage(msg);
								return;
							}
						}
					}
				}
				
				// 请求失败或返回格式无法识别
				Message msg = new Message();
				// Code 0 has no case in the handler.
				msg.what = 0;
				mHandle.sendMessage(msg);
			}
		};
		t.start();
	}
	
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning false leaves touch events to the view's normal handling.
		return false;
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.stationgroupcell:
			// The tag set in UpdateContent goes back to an int through toString and parseInt.
			int iId = Integer.parseInt(v.getTag().toString());
			Intent intent = new Intent(this, StationListActivity.class); 
			intent.putExtra(globalconfig.INTENT_EXTRA1, iId);
			activityIn(intent);
			break;
		case R.id.button1:
			activityOut();
			break;
		}
		
	}

}
