/*
 * Lets the user tick stations from the shared station list and delete them on the server in one
 * batch. Rows are built from the login activity's station list, each tagged with its list index.
 * Tapping a row toggles its check icon, whose tag ("1" unchecked, "2" checked) holds the state,
 * and adds or removes that index string in mSelectList. The bottom bar starts a thread that sends
 * one delete request per selected index and collects the stations the server confirmed. The
 * main-thread Handler then removes those from the shared list, clears both lists and rebuilds the
 * rows.
 */
package com.zj.swtxgl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zj.swtxgl.struct.StationNode;
import com.zj.swtxgl.network.ZjswHttp;

import java.util.ArrayList;

public class StationListDeleteActivity extends NewBasicActivity implements
		View.OnClickListener
{

	LinearLayout mContentView = null;
	private Handler mHandle = null;
	DialogLoading mWaiting = null;
	/**
	 * Selected row indexes as strings, such as "0" and "3"; because they are strings,
	 * remove(Object) drops the value instead of treating it as a position.
	 */
	ArrayList<String> mSelectList = null;
	/**
	 * Stations whose delete request returned True; the worker thread fills it, and only the
	 * Handler applies it to the shared list.
	 */
	ArrayList<StationNode> mDeletedList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stationlistdelete);
		InitUI();

		// Created after InitUI; UpdateContent does not read it, so that order works.
		mSelectList = new ArrayList<String>();
		mHandle = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				mWaiting.dismiss();
				switch (msg.what)
				{
				case 1:
				{
					Toast.makeText(StationListDeleteActivity.this,
							(String) msg.obj, Toast.LENGTH_SHORT).show();
				}
					break;
				case 2:
				{
					if(mDeletedList != null)
					{
						if(mDeletedList.size()>0)
						{
							for(int i=0;i<mDeletedList.size();i++)
							{
								// Removes by object rather than by index, so earlier removals do
								// not shift which station a later entry refers to.
								LoginActivity.getAppRef().m_ActualStationList.remove(mDeletedList.get(i));
							}
						}
					}
					mDeletedList.clear();
					// Cleared because its indexes no longer match the rows once the list shrinks
					// and is rebuilt.
					mSelectList.clear();
					UpdateContent();
				}
				break;
				default:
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

		RelativeLayout confirm = (RelativeLayout) findViewById(R.id.bottomBar);
		confirm.setOnClickListener(this);
		UpdateContent();
	}

	public void UpdateContent()
	{
		mContentView.removeAllViews();
		int isize = LoginActivity.getAppRef().m_ActualStationList.size();
		for (int i = 0; i < isize; i++)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(
					R.layout.activity_stationlistdelete_cell, null);

			TextView tv = (TextView) view.findViewById(R.id.stationgroup);
			tv.setText(LoginActivity.getAppRef().m_ActualStationList.get(i).stationName);

			TextView tv1 = (TextView) view.findViewById(R.id.stationcount);
			tv1.setText("SID:" + LoginActivity.getAppRef().m_ActualStationList.get(i).stationSID);

			ImageView btn = (ImageView) view.findViewById(R.id.checkicon);
			// Every rebuilt row starts unchecked, matching the cleared selection list.
			btn.setTag("1");
			btn.setImageResource(R.drawable.stationdelete_uncheck);
			mContentView.addView(view);
			view.setTag(i);
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.button1:
		{
			activityOut();
		}
			break;

		case R.id.bottomBar:
		{
			// 删选中的
			if(mSelectList.size() == 0)
			{
				
				Toast.makeText(StationListDeleteActivity.this,"请先选择要删除的测站",
				Toast.LENGTH_SHORT).show();
				
				return;
			}
			// Reused across batches and cleared first, so only this batch's confirmed deletions
			// are removed afterwards.
			if(mDeletedList == null)
			    mDeletedList = new ArrayList<StationNode>();
			mDeletedList.clear();
			mWaiting = DialogLoading.show(this);
			new Thread()
			{
				@Override
				public void run()
				{
					// Indexes are resolved against the shared list before anything is removed;
					// each station gets its own request, one after another.
					for (int i = 0;i < mSelectList.size(); i++)
					{
						int index = Integer.parseInt(mSelectList.get(i));
						StationNode node =LoginActivity.getAppRef().m_ActualStationList.get(index);

						String strRet = ZjswHttp
								.get("https://station-cloud.example/app/delStation.ashx?token="
										+ LoginActivity.getAppRef().mLoginToekn
										+ "&SID="
										+ node.stationSID
										+ "&gid="
										+ node.groupId);
						         
						if (strRet != null)
						{
							String[] st = strRet.split("\\,");
							// A station counts as deleted only when the reply has at least two
							// comma fields and the first is True; any other reply leaves the
							// station in the list.
							if (st.length > 1
									&& st[0].equalsIgnoreCase("True"))
							{
								mDeletedList.add(node);
							}
						}
					}
					{
						// Code 2 is sent once all requests finish, however many succeeded, so the
						// rows are rebuilt after every batch.
						Message msg = new Message();
						msg.what = 2;
						mHandle.sendMessage(msg);
					}
				};

			}.start();
			
		}
		    break;
		case R.id.stationdeletecell:
		{
			ImageView btn = (ImageView) view.findViewById(R.id.checkicon);
			// Tag "1" means unchecked and "2" means checked, while the row's own tag is its list
			// index.
			if (btn.getTag().equals("1"))
			{
				btn.setImageResource(R.drawable.stationdelete_check);
				btn.setTag("2");
				mSelectList.add(String.valueOf(view.getTag()));
			}
			else if (btn.getTag().equals("2"))
			{
				btn.setImageResource(R.drawable.stationdelete_uncheck);
				btn.setTag("1");
				mSelectList.remove(String.valueOf(view.getTag()));
			}

		}
			break;

		default:
			break;
		}
	}

}
