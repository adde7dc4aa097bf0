/*
 * Lets the user search stations of the current group by ID, name, city and county, and apply for
 * one from the results. Each request shows a loading dialog and runs on a new thread. The thread
 * calls ZjswHttp.get and splits the reply on commas, then posts exactly one message to mHandle. On
 * the main thread the handler either shows the server's error text (1), rebuilds the result rows
 * (2) or marks the applied row as pending (3), and then dismisses the dialog. Each apply button
 * carries its StationFindNode as a tag. That same object travels through doApplyStation and back
 * into changeApply, which finds the row by it.
 */
package com.zj.swtxgl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zj.swtxgl.struct.StationFindNode;
import com.zj.swtxgl.struct.StationGroupNode;
import com.zj.swtxgl.util.DimenUtils;
import com.zj.swtxgl.network.ZjswHttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class StationListFindActivity extends NewBasicActivity implements View.OnClickListener
{

	LinearLayout mContentView = null;
	/**
	 * Created on the main thread in onCreate, so messages that the worker threads send here are
	 * handled on the UI thread.
	 */
	private Handler mHandle = null;
	/**
	 * Replaced by every new request; the handler dismisses whichever dialog was shown last.
	 */
	DialogLoading mWaiting = null;
	EditText mSid = null;
	EditText mStation = null;
	EditText mCity = null;
	EditText mCountry = null;
	View mSearchRegion = null;
	/**
	 * Holds one inflated row per search result; changeApply scans these rows.
	 */
	LinearLayout mContant;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stationlistfind);
		InitUI();

		mHandle = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				
				switch (msg.what)
				{
				// Code 0 means the reply was missing or unrecognised: nothing is shown, only the
				// dialog is closed below.
				case 0:
				{					
				}
					break;
				case 1:
				{
					// msg.obj is the reply's second comma field. Any text after a further comma in
					// the server message is not shown.
					Toast.makeText(StationListFindActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
					break;
				case 2:
				{
					updateContent((ArrayList<StationFindNode>) msg.obj);
				}
					break;
				case 3:
				{
					changeApply((StationFindNode)msg.obj);
					break;					
				}
				}
				// Runs for every code, so each worker thread must post exactly one message or the
				// dialog stays up.
				mWaiting.dismiss();
			}
		};		
	}

	public void InitUI()
	{
		mContentView = (LinearLayout) findViewById(R.id.contentViewContainer);
		Button tb = (Button) findViewById(R.id.button1);
		tb.setOnClickListener(this);
		
		RelativeLayout confirm = (RelativeLayout) findViewById(R.id.bottomBar);
		confirm.setOnClickListener(this);
		
		mSid = (EditText) findViewById(R.id.sidinput);
		mStation = (EditText) findViewById(R.id.stationinput);
		mCity = (EditText) findViewById(R.id.cityinput);
		mCountry = (EditText) findViewById(R.id.countyinput);
		mContant = (LinearLayout) findViewById(R.id.content);
		mSearchRegion = findViewById(R.id.searchregion);
			// Gives focus to the search region, so that it is not left on one of the inputs.
			mSearchRegion.requestFocus();
			mSearchRegion.requestFocusFromTouch();
	}


	@Override
	public void onClick(View view)
	{		
		switch (view.getId())
		{
		case R.id.bottomBar:
		{
			// Moves focus off the inputs and then hides the keyboard through the search region's
			// window token.
			mSearchRegion.requestFocus();
			mSearchRegion.requestFocusFromTouch();
			doUrlGetResult();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchRegion.getWindowToken(), 0);
		}
			break;
		case R.id.stationapply:
		{
			// The tag is the node set on this button by updateContent.
			StationFindNode node = (StationFindNode) view.getTag();

			doApplyStation(node);
		}
			break;
		case R.id.button1:
			activityOut();
			break;
		}
	}

	
	public void doUrlGetResult()
	{
		mWaiting = DialogLoading.show(this);

		new Thread()
		{
			@Override
			public void run()
			{
				getResult();
			}
		}.start();
	}
	
	public void doApplyStation(StationFindNode node)
	{
		mWaiting = DialogLoading.show(this);

		new Thread()
		{
			@Override
			public void run()
			{
				// The group id comes from the group currently selected in StationListActivity and
				// is sent as gid.
				StationGroupNode GroupNode = StationListActivity.getAppRef().mCurrentGroup;
				String url = "https://stations.service.example/app/applystation.ashx?token=" + LoginActivity.getAppRef().mLoginToekn + "&Sid="
						+ encodeParam(node.mSID) + "&gid=" + GroupNode.stationGroupID;
				String strRet = ZjswHttp.get(url);
				if (strRet != null)
				{
					String[] st = strRet.split("\\,");
					if (st.length > 1)
					{						
						// A reply such as "False,msg" posts the message text with code 1. A reply
						// starting with "True" posts the node with code 3. Any other reply falls
						// through to code 0.
						if (st[0].equalsIgnoreCase("False"))
						{
							Message msg = new Message();
							msg.what = 1;
							msg.obj = st[1];
							mHandle.sendMessage(msg);
							return;
						}
						else if (st.length > 1 && st[0].equalsIgnoreCase("True"))
						{
							
							Message msg = new Message();
							msg.what = 3;
							msg.obj = node;
							mHandle.sendMessage(msg);
							return;
						}
					}
				}

				// Reached on a null reply, a reply with no comma, or a first field that is neither
				// True nor False.
				Message msg = new Message();
				msg.what = 0;
				mHandle.sendMessage(msg);

			}
		}.start();
	}

	public void getResult()
	{		
		StationGroupNode GroupNode = StationListActivity.getAppRef().mCurrentGroup;
		// All four inputs are URL-encoded, and the page size is fixed at 20 results.
		String url = "https://stations.service.example/app/applystationlist.ashx?token=" + LoginActivity.getAppRef().mLoginToekn + "&Sid="
				+ encodeParam(mSid.getText().toString()) + "&Stnm=" + encodeParam(mStation.getText().toString()) + "&Shi=" + encodeParam(mCity.getText().toString())
				+ "&Xian=" + encodeParam(mCountry.getText().toString()) + "&PageSize=20" + "&gid=" + GroupNode.stationGroupID;
		
		String strRet = ZjswHttp.get(url);
		if (strRet != null)
		{
			String[] st = strRet.split("\\,");
			if (st.length > 1)
			{
				
				if (st[0].equalsIgnoreCase("False"))
				{
					Message msg = new Message();
					msg.what = 1;
					msg.obj = st[1];
					mHandle.sendMessage(msg);
					return;
				}
				else if (st.length > 2 && st[0].equalsIgnoreCase("True"))
				{
					ArrayList<StationFindNode> list = StationFindNode.parseFromUrl(st[1]);					
					Message msg = new Message();
					msg.what = 2;
					msg.obj = list;
					mHandle.sendMessage(msg);
					return;
				}
			}
		}
		
		Message msg = new Message();
		msg.what = 0;
		mHandle.sendMessage(msg);

	}
	
	private static String encodeParam(String value)
	{
		try
		{
			// UTF-8 is always supported by the Java platform, so in practice the raw-value
			// fallback below is not reached.
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}

	public void updateContent(ArrayList<StationFindNode> list)
	{
		// Old rows are removed first, so an empty list leaves the results area blank.
		mContant.removeAllViews();
		
		for(int i = 0; i < list.size(); i++)
		{
			StationFindNode node = list.get(i);
			
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mInflater.inflate(R.layout.activity_stationlistfind_cell,  null);
			
			TextView tv = (TextView)view.findViewById(R.id.stationcount);
			// IDs longer than 5 characters keep the first 3 and last 2, e.g. "12345678" becomes
			// "123...78".
			if(node.mSID.length()> 5)
			{
				String sid = node.mSID.substring(0,3) + "..." + node.mSID.substring(node.mSID.length()-2,node.mSID.length());
				tv.setText(sid);
			}
			else
			{
				tv.setText(node.mSID);
			}
			
			tv = (TextView)view.findViewById(R.id.stationgroup);	
			// Names containing "系统保留" are cut to their first three characters plus "...".
			if(node.mStationName.contains("系统保留"))
			{
				tv.setText(node.mStationName.substring(0, 3) + "...");
			}
			else
			{
				tv.setText(node.mStationName);
			}
			
			
			tv = (TextView)view.findViewById(R.id.stationcity);
			if(node.mCity.contains("系统保留"))
			{
				tv.setText(node.mCity.substring(0, 2));
			}
			else
			{	
				// Every "市" in the city is removed.
				tv.setText(node.mCity.replace("市", ""));
			}
				
			
			tv = (TextView)view.findViewById(R.id.stationconty);
			if(node.mCounty.contains("系统保留"))
			{
				tv.setText(node.mCounty.substring(0, 2));
			}
			else
			{
				String conty;
				// Only the first of 县, 区, 市 found in this order is stripped (every occurrence of
				// it). A county containing both 区 and 市 keeps its 市.
				if(node.mCounty.contains("县"))
				{
					conty = node.mCounty.replace("县", "");
				}
				else if(node.mCounty.contains("区"))
				{
					conty = node.mCounty.replace("区", "");
				}
				else if(node.mCounty.contains("市"))
				{
					conty = node.mCounty.replace("市", "");
				}
				else
				{
					conty = node.mCounty;
				}
				tv.setText(conty);
			}
			tv = (TextView)view.findViewById(R.id.stationstatus);
			Button btn = (Button) view.findViewById(R.id.stationapply);
			// Only the "可申请" status gets a clickable apply button tagged with its node; any other
			// status is shown as text.
			if(node.mStatus.equalsIgnoreCase("可申请"))
			{				
				tv.setVisibility(View.GONE);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(this);
				btn.setTag(node);
			}
			else
			{
				tv.setVisibility(View.VISIBLE);	
				btn.setVisibility(View.GONE);
				tv.setText(node.mStatus);			
			}
			
			// Each row is given a fixed height of 45dp, converted to pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					DimenUtils.dp2px(45));

			mContant.addView(view, params);
		}
	}
	public void changeApply(StationFindNode node)
	{
		int icount = mContant.getChildCount();
		for(int i = 0; i < icount; i++)
		{
			View view = mContant.getChildAt(i);
			Button btn = (Button) view.findViewById(R.id.stationapply);
			// Matches by object identity with the node sent through doApplyStation, and only rows
			// whose button is still visible. The button is swapped for the status "申请中".
			if(btn.getVisibility() == View.VISIBLE  && btn.getTag() == node)
			{				
				TextView tv = (TextView)view.findViewById(R.id.stationstatus);
				tv.setVisibility(View.VISIBLE);	
				btn.setVisibility(View.GONE);
				tv.setText("申请中");		
				
			}
		}
	}
}
