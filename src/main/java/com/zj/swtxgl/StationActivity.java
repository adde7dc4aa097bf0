/*
 * Shows one station chosen by index from the app's actual station list, in three tabs: real data
 * (item cells, a six-day date strip, a value list and a chart), station info (a web page), and
 * maintenance results (a month calendar plus a record list). Every network call runs on a new
 * thread that builds a query from the login token and the station SID and splits the
 * comma-separated reply on its first field, "True" or "False". The thread then posts a Message to
 * the static handler, whose switch updates the views on the UI thread and closes the loading
 * dialog. The calendar chain runs updateMonth, then the calendar reply, then onInitDay, then the
 * list reply. The real-data chain runs updateRealData, which fetches the item list first whenever
 * no item is selected. The station, item array, item index, query date and displayed month are
 * shared fields that these threads read and the handler and click code change.
 */
package com.zj.swtxgl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.zj.swtxgl.calander.calanderHelper;
import com.zj.swtxgl.calander.dateMonthHelper;
import com.zj.swtxgl.customui.ObserverableHScrollView;
import com.zj.swtxgl.customui.ScrollViewListener;
import com.zj.swtxgl.struct.MaintainResult;
import com.zj.swtxgl.struct.StationDataNode;
import com.zj.swtxgl.struct.StationItemNode;
import com.zj.swtxgl.struct.StationNode;
import com.zj.swtxgl.util.ToastUtils;
import com.zj.swtxgl.network.ZjswHttp;
import com.zj.swtxgl.util.globalconfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StationActivity extends NewBasicActivity
		implements
			View.OnClickListener,ScrollViewListener{
	/**
	 * Log tag used when a chart value cannot be parsed as a float.
	 */
	private static final String TAG = "StationActivity log";

	// message
	private static Handler mHandle = null;
	/**
	 * Message codes posted by the worker threads; each one selects one branch of handleMessage's
	 * switch.
	 */
	static final int	eHM_Fail = 0;
	static final int	eHM_HTTP_Fail = 1;
	static final int	eHM_Get_MaintainCalander = 2;
	static final int	eHM_Get_MaintainResult = 3;
	static final int	eHM_Get_RealDataWithItem = 4;
	static final int	eHM_Get_RealDataWithOutItem = 5;
	static final int	eHM_Get_RealDataWithItem_Fail = 6;
	static final int	eHM_Get_RealDataWithOutItem_Fail= 7 ;
	static final int	eHM_Get_AddToFav = 8;
	static final int	eHM_Get_DelFromFav = 9;

	//context
	private Context context;

	//waiting anim
	DialogLoading mWaiting = null;

	//menu cell
	RelativeLayout mRealData = null;
	RelativeLayout mStationInfo = null;
	RelativeLayout mMaintainResult = null;

	//webview
	WebView mStationInfoWeb = null;
	
	//topbar button
	Button mTopbarRightBtn = null;
	Button mTopbarFavBtn = null;

	//Station Select
	RelativeLayout mStationSelect = null;
	LinearLayout mStationSelectContainer = null;
	/**
	 * Station whose data is shown; it is replaced when another station is picked from the bar
	 * menu, and every query reads its SID.
	 */
	StationNode mCurrentNode = null;
	
	//Calander
	LinearLayout mCalendarBg = null;
	/**
	 * Month shown by the calendar; the previous and next controls move it one month at a time
	 * before calling updateMonth.
	 */
	Date mDisplayDate = new Date();
	calanderHelper mCalHelper = null;
	TextView mCalMonth = null;
	/**
	 * Maintenance days of the displayed month from the last calendar reply; onDayClick passes it
	 * again to redraw the highlights, and it stays null until a reply carries a day list.
	 */
	ArrayList<Date> mAvaliableDaysOfMonth;
	
	//Maintain list
	LinearLayout mMaintainContainer = null;

	//Real data list
	LinearLayout mRealDataList = null;
	LinearLayout mItemList = null;
	ScrollView mDataListScroll = null;
	/**
	 * Day string sent as the time parameter of the data query; it starts as today from
	 * updateDateList and then takes the tag of the tapped date cell.
	 */
	String mCurrentDate = null;
	/**
	 * Items of the current station from the last item-list reply; a null array or an index of -1
	 * makes updateRealData fetch the item list before the data.
	 */
	ArrayList<StationItemNode> mItemArray = null;
	int miCurrentItemIndex = -1;

	//data chart
	LineChart mDataLineChart = null;
	BarChart mDataBarChart = null;

	//location
	private double lng;
	/**
	 * Both coordinates start at 0, and the modify button treats any value <= 0 as "not located
	 * yet".
	 */
	private double lat;
	private AMapLocationClient mlocationClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_station);

		// Position in the actual station list; it falls back to 0 when the intent has no such
		// extra.
		int iId = getIntent().getIntExtra(globalconfig.INTENT_EXTRA1, 0);

		mCurrentNode = LoginActivity.getAppRef().m_ActualStationList.get(iId);
			
		//Calendar helper
		mCalHelper = new calanderHelper(this);

		//init
		initUI();
		// Changes the default locale for the whole process, not just this screen.
		Locale.setDefault(Locale.CHINA); 

		// The no-argument Handler binds to the looper of the thread that creates it, which is the
		// UI thread here, so view updates from worker replies are made on that thread.
		mHandle = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case eHM_Fail:
					ToastUtils.showShort(context, "数据为空");
					break;
				case eHM_HTTP_Fail:
					Toast.makeText(StationActivity.this,
							(String)msg.obj,
							Toast.LENGTH_SHORT)
							.show();
					break;
				// Returns instead of breaking: onInitDay has just put a new dialog into mWaiting,
				// and the shared dismiss at the end would close it. The dismiss here closes the
				// month-query dialog first.
				case eHM_Get_MaintainCalander:
					if (msg.obj != null)
					{
						mAvaliableDaysOfMonth = (ArrayList<Date>)msg.obj;
						mCalHelper.UpdateMonth(mCalendarBg, mAvaliableDaysOfMonth, StationActivity.this);
					}
					mWaiting.dismiss();
					onInitDay();
					return;
				case eHM_Get_MaintainResult:
				{
					ArrayList<MaintainResult> list = (ArrayList<MaintainResult>)msg.obj;
					updateMaintainResult(list);				
					break;	 
				}
				// Reply from a query that fetched the item list as well. The map holds "item" and
				// "data", and the data belongs to item 0, so item 0 is highlighted and gives the
				// chart name and type.
				case eHM_Get_RealDataWithItem:
				{
					HashMap<String,ArrayList<?>> listrd = (HashMap<String,ArrayList<?>>)msg.obj;
					mItemArray = (ArrayList<StationItemNode>)listrd.get("item");
					updateItemList(mItemArray);
					updateRealDataList((ArrayList<StationDataNode>)listrd.get("data"));
					updateItemListStatus(0);
					updateDataChart((ArrayList<StationDataNode>)listrd.get("data"),mItemArray.get(0).itemName,mItemArray.get(0).chartType);//draw chart
					break;
				}
				// Reply for an item that was already selected, so the chart name and type come
				// from miCurrentItemIndex.
				case eHM_Get_RealDataWithOutItem:
					updateRealDataList((ArrayList<StationDataNode>)msg.obj);
					updateDataChart((ArrayList<StationDataNode>)msg.obj,mItemArray.get(miCurrentItemIndex).itemName,mItemArray.get(miCurrentItemIndex).chartType);//draw chart
					break;
				// A fresh item list came back but its first item had no data; the cells are
				// rebuilt and item 0 is highlighted, while the value list and chart are not
				// touched.
				case  eHM_Get_RealDataWithItem_Fail:
					mItemArray = (ArrayList<StationItemNode>)msg.obj;
					updateItemList(mItemArray);
					updateItemListStatus(0);
					break;
				// The selected item had no data, so the value list is cleared and the chart is
				// drawn from an empty list.
				case  eHM_Get_RealDataWithOutItem_Fail:
				{
					ArrayList<StationDataNode> em = new ArrayList<StationDataNode>();
					updateRealDataList(em);
					updateDataChart(em,mItemArray.get(miCurrentItemIndex).itemName,mItemArray.get(miCurrentItemIndex).chartType);//draw chart
				}
				break;
				// Tag 1 marks the station as a favourite, so the next tap on the button takes the
				// removal path.
				case eHM_Get_AddToFav:
				{
					mTopbarFavBtn.setTag(1);
					mTopbarFavBtn.setBackgroundResource(R.drawable.topbar_fav_selected);
					Toast.makeText(StationActivity.this,
							"加入收藏",
							Toast.LENGTH_SHORT)
							.show();
					break;
				}
				// After a removal the tag goes back to 0, and the screen is left through
				// activityOut.
				case eHM_Get_DelFromFav:
				{
					mTopbarFavBtn.setTag(0);
					mTopbarFavBtn.setBackgroundResource(R.drawable.topbar_fav);
					Toast.makeText(StationActivity.this,
							"取消收藏",
							Toast.LENGTH_SHORT)
							.show();
					activityOut();
					break;
				}
				default:
					break;
				}
				//hide process dialog
				mWaiting.dismiss();
			}
		};

	}


	/**
	 * Finds the views and wires the click listeners. It sets the favourite button from the
	 * station's flag, builds the hidden station menu, fills the date strip with today selected,
	 * and opens the real-data tab, whose first query starts at once.
	 */
	private void initUI() {
		mRealData = (RelativeLayout)findViewById(R.id.realdata);
		mStationInfo = (RelativeLayout)findViewById(R.id.stationinfo);
		mMaintainResult = (RelativeLayout)findViewById(R.id.maintainresult);

		//menu
		Button bt = (Button)findViewById(R.id.menubtn);
		bt.setOnClickListener(this);

		bt = (Button)findViewById(R.id.button1);
		bt.setOnClickListener(this);

		bt = (Button)findViewById(R.id.button2);
		bt.setOnClickListener(this);

		bt = (Button)findViewById(R.id.button3);
		bt.setOnClickListener(this);

		//webview
		mStationInfoWeb = (WebView)mStationInfo.findViewById(R.id.stationInfoWeb);
		WebSettings webSettings = mStationInfoWeb.getSettings();
		webSettings.setJavaScriptEnabled(true);

		//topbar
		TextView tv = (TextView)findViewById(R.id.stationName);
		tv.setText(mCurrentNode.stationName);
		Button sel = (Button)findViewById(R.id.selectbtn);
		sel.setOnClickListener(this);
		// Select-button tag: 1 means the station menu is hidden and 2 means it is shown; onClick
		// toggles it.
		sel.setTag(1);

		mTopbarRightBtn = (Button)findViewById(R.id.rightbtn);
		mTopbarRightBtn.setOnClickListener(this);
		
		mTopbarFavBtn = (Button)findViewById(R.id.favouritebtn);
		mTopbarFavBtn.setOnClickListener(this);
		// The favourite tag (0 or 1) decides in onClick whether a tap adds or removes the station.
		if (mCurrentNode.isFavourite)
		{
			mTopbarFavBtn.setTag(1);
			mTopbarFavBtn.setBackgroundResource(R.drawable.topbar_fav_selected);
		}
		else
		{
			mTopbarFavBtn.setTag(0);
			mTopbarFavBtn.setBackgroundResource(R.drawable.topbar_fav);
		}

		//barmenu
		mStationSelect = (RelativeLayout)findViewById(R.id.barmenu);
		mStationSelectContainer = (LinearLayout)findViewById(R.id.barmenucontainer);
		// The menu rows are built once from the full station list and stay hidden until the select
		// button is tapped.
		updateContent();
		mStationSelect.setVisibility(View.GONE);

		//MaintainCalander
		mCalendarBg = (LinearLayout)findViewById(R.id.calanderBg);
		RelativeLayout btnprev = (RelativeLayout)findViewById(R.id.gotoprev);
		btnprev.setOnClickListener(this);
		
		RelativeLayout btnnext = (RelativeLayout)findViewById(R.id.gotonext);
		btnnext.setOnClickListener(this);
		
		mCalMonth = (TextView)findViewById(R.id.calmonth);
		
		//maintain container
		mMaintainContainer = (LinearLayout)findViewById(R.id.maintaincontainer);
		
		//Real Data list
		mRealDataList = (LinearLayout)findViewById(R.id.datacontainer);
		mItemList = (LinearLayout)findViewById(R.id.itemcontainer);
		// The strip is filled before the default tab opens, so mCurrentDate already holds today
		// when the first real-data query starts.
		updateDateList();
		updateDateListStatus(R.id.day6);

		//Data Chart
		mDataBarChart = (BarChart)findViewById(R.id.bar_chart);
		mDataLineChart = (LineChart)findViewById(R.id.chart);

		//ScrollView
		mDataListScroll = (ScrollView)findViewById(R.id.scrollView2);
		
		//default menu
		enableMenu(R.id.button1);
	}

	/**
	 * Hides all three panels, clears the three tab buttons and hides the right button, then shows
	 * only the panel for the given id. The right button's tag, 2 for modify or 3 for add, records
	 * which of tabs two and three is open, and onClick reads it back to stay on the same tab after
	 * a station switch. An unknown id leaves every panel hidden.
	 */
	private void enableMenu(int id) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTopbarFavBtn.getLayoutParams();

		mRealData.setVisibility(View.GONE);
		mMaintainResult.setVisibility(View.GONE);
		mStationInfo.setVisibility(View.GONE);

		Button btn1 = (Button)findViewById(R.id.button1);
		Button btn2 = (Button)findViewById(R.id.button2);
		Button btn3 = (Button)findViewById(R.id.button3);

		btn1.setBackgroundResource(R.color.TRANSPARENT);
		btn2.setBackgroundResource(R.color.TRANSPARENT);
		btn3.setBackgroundResource(R.color.TRANSPARENT);

		btn1.setTextColor(getResources().getColor(R.color.white));
		btn2.setTextColor(getResources().getColor(R.color.white));
		btn3.setTextColor(getResources().getColor(R.color.white));

		mTopbarRightBtn.setVisibility(View.GONE);

		switch (id)
		{
		case R.id.button1:
			// On the real-data tab the favourite button is pinned to the right edge with a 40px
			// right margin, and it is the only tab where that button shows.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, 0, 40, 0);
			mTopbarFavBtn.setLayoutParams(params);

			btn1.setBackgroundResource(R.drawable.station_menu_cell);
			btn1.setTextColor(getResources().getColor(R.color.STATIONMENUTEXT));
			mRealData.setVisibility(View.VISIBLE);
			mTopbarFavBtn.setVisibility(View.VISIBLE);
			
			// The data is queried again each time this tab opens, using the current item index and
			// date.
			updateRealData(miCurrentItemIndex,mCurrentDate);
			
			break;
		case R.id.button2:
			// A rule value of 0 removes ALIGN_PARENT_RIGHT, undoing the placement made for the
			// first tab.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.setMargins(0, 0, 0, 0);
			mTopbarFavBtn.setLayoutParams(params);

			btn2.setBackgroundResource(R.drawable.station_menu_cell);
			btn2.setTextColor(getResources().getColor(R.color.STATIONMENUTEXT));
			mStationInfo.setVisibility(View.VISIBLE);
			mTopbarFavBtn.setVisibility(View.GONE);
			//load web
			mStationInfoWeb.loadUrl("https://station.example/app/stationinfo.aspx?token="
					+LoginActivity.getAppRef().mLoginToekn
					+"&sid="
					+mCurrentNode.stationSID);
			//update right button
			mTopbarRightBtn.setBackgroundResource(R.drawable.topbar_modify);
			// Tag 2 sends a right-button tap to the location check and then the modify screen.
			mTopbarRightBtn.setTag(2);
			mTopbarRightBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.button3:
			btn3.setBackgroundResource(R.drawable.station_menu_cell);
			btn3.setTextColor(getResources().getColor(R.color.STATIONMENUTEXT));
			mMaintainResult.setVisibility(View.VISIBLE);

			mTopbarRightBtn.setBackgroundResource(R.drawable.topbar_add);
			// Tag 3 makes a right-button tap open the add screen.
			mTopbarRightBtn.setTag(3);
			mTopbarRightBtn.setVisibility(View.VISIBLE);
			mTopbarFavBtn.setVisibility(View.GONE);
			
			// Clears the old rows before the month query, so the list is empty until the day-list
			// reply arrives.
			updateMaintainResult(null);
			updateMonth();//update month
			
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one row per station in the bar menu. Names longer than 8 characters are cut to 8 and
	 * followed by "..", so a 10-character name shows its first 8 characters and "..".
	 */
	@SuppressLint("InflateParams")
	public void updateContent()
	{
		mStationSelectContainer.removeAllViews();
		int isize = LoginActivity.getAppRef().m_ActualStationList.size();
		for (int i = 0; i < isize; i++)
		{
			View view = LayoutInflater.from(this).inflate(R.layout.activity_station_select, null);
			
			TextView tv = (TextView)view.findViewById(R.id.stationselectname);
			String sStationName = LoginActivity.getAppRef().m_ActualStationList.get(i).stationName;
			if (sStationName.length() > 8)
			{
				tv.setText(sStationName.substring(0,8) + "..");
			}
			else
			{
				tv.setText(sStationName);
			}
			mStationSelectContainer.addView(view);
			
			FrameLayout fl = (FrameLayout)view.findViewById(R.id.stationselectbg);
			// The tag is the station's index in m_ActualStationList, which the station-select
			// branch of onClick reads back.
			fl.setTag(i);
			fl.setOnClickListener(this);
		}
	}
	
	/**
	 * Redraws the empty grid for mDisplayDate and shows its year-month title, then fetches the
	 * month's maintenance days. "False,msg" becomes a toast of msg. "True,3|15" gives a list of
	 * two dates, each built from the month's first day and one number. Any other first field, or
	 * "True" with nothing after it, posts the calendar message with no list. A null reply posts
	 * eHM_Fail.
	 */
	private void updateMonth()
	{

		//start query
		mCalHelper.InitMonth(mDisplayDate,mCalendarBg);
		mCalMonth.setText(dateMonthHelper.getDisplayYearMonth(mDisplayDate));
		
		//show process dialog
		mWaiting = DialogLoading.show(this);
		new Thread()
		{
			@Override
			public void run()
			{
				String strRet = ZjswHttp.get("https://station.example/app/runtime.ashx?token="
				+LoginActivity.getAppRef().mLoginToekn
				+"&Sid="
				+mCurrentNode.stationSID
				+"&time="
				+dateMonthHelper.getDisplayYearMonth(mDisplayDate));
				if (strRet != null)
				{
					String[] st = strRet.split("\\,");
					// split on a non-null string always returns at least one element, so this test
					// passes whenever a reply arrived.
					if (st.length > 0) 
					{
						if (st[0].equalsIgnoreCase("False"))
						{
							Message msg = new Message();
							msg.what = eHM_HTTP_Fail;
							msg.obj = st[1];
							mHandle.sendMessage(msg);
							return;
						}
						else if ((st.length > 1) && st[0].equalsIgnoreCase("True"))// has maintain information
						{
							String[] st1 = st[1].split("\\|");//get maintain day list
							Date firstDay = mCalHelper.dmH.getFirstDayOfMonth(mDisplayDate);
							ArrayList<Date> list = new ArrayList<Date>();
							for (int i = 0;i < st1.length;i++)
							{
								// Each entry between the bars must be an integer, because parseInt
								// throws NumberFormatException on anything else.
								int day = Integer.parseInt(st1[i]);
								Date date = dateMonthHelper.getDay(firstDay,day);
								list.add(date);
							}
							Message msg = new Message();
							msg.what = eHM_Get_MaintainCalander;
							msg.obj = list;
							mHandle.sendMessage(msg);
							return;
						}
						else
						{
							Message msg = new Message();
							msg.what = eHM_Get_MaintainCalander;
							mHandle.sendMessage(msg);
							return;
						}
					}
				}
					// get list fail
					Message msg = new Message();
					msg.what = eHM_Fail;
					mHandle.sendMessage(msg);
			}
		}.start();

	}
	
	/**
	 * Replaces the record rows with one row per result, showing its start date and type; a null
	 * list just clears the container. Each row is tagged with its maintainId, which onClick passes
	 * on to the record screen.
	 */
	private void updateMaintainResult(ArrayList<MaintainResult> list) {
		//remove all
		mMaintainContainer.removeAllViews();

		//clear
		if (list == null) return;
		
		for (int i = 0; i < list.size(); i++)
		{
			@SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.activity_station_maintain_cell, null);
			MaintainResult mr = list.get(i);

			TextView tv = (TextView)view.findViewById(R.id.starttime);
			tv.setText(mr.startDate);
			tv = (TextView)view.findViewById(R.id.maintaintype);
			tv.setText(mr.maintainType);

			mMaintainContainer.addView(view);
			
			RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.maintainresult);
			rl.setTag(mr.maintainId);
			rl.setOnClickListener(this);
		}
		
		// More than five rows makes the bottom arrow hint visible; this method only ever sets it
		// visible.
		if (list.size() > 5)
		{
			LinearLayout ll = (LinearLayout)findViewById(R.id.icon_arrow_bottom);
			ll.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mStationInfoWeb != null)
		{
			// Reloads the station-info page every time the screen resumes, including the first
			// start.
			mStationInfoWeb.reload();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.menubtn:
			activityOut();
			break;
		case R.id.rightbtn:
		{
			int tag = Integer.parseInt(v.getTag().toString());
			if (tag == 2)// modify
			{
				// A coordinate still at 0 or below starts the permission and location flow, which
				// opens the modify screen once a fix arrives; otherwise the stored coordinates are
				// used at once.
				if (lng <= 0 || lat <= 0) {
					getLocationPerssions();

				} else {
					toModifyInfoActivity();
				}

			}
			else if (tag == 3)// add
			{
				Intent intent = new Intent(StationActivity.this,StationMaintainWebViewActivity.class);
				intent.putExtra(globalconfig.INTENT_EXTRA1, mCurrentNode.stationSID);
				// Mode 2 opens the web screen in add mode, and onActivityResult with request code
				// 0 refreshes the calendar after it returns.
				intent.putExtra(globalconfig.INTENT_EXTRA2, 2);//add
				startActivityForResult(intent,0);
			}
			break;
		}
		case R.id.button1:
		{
			//toggle
			enableMenu(v.getId());
			break; 
		}
		case R.id.button2:
		{
			enableMenu(v.getId());
			break;
		}
		case R.id.button3:
		{
			enableMenu(v.getId());
			break;
		}
		case R.id.selectbtn:
		{
			int tag = Integer.parseInt(v.getTag().toString());
			if (tag == 1)//normal showing
			{
				v.setTag(2);
				mStationSelect.setVisibility(View.VISIBLE);
			}
			else
			{
				v.setTag(1);
				mStationSelect.setVisibility(View.GONE);
			}
			break;
		}
		case R.id.stationselectbg:
		{
			int iId = Integer.parseInt(v.getTag().toString());
			mCurrentNode = LoginActivity.getAppRef().m_ActualStationList.get(iId);
			// Syncs the favourite button with the new station, then resets the item state so the
			// next query fetches this station's item list.
			mTopbarFavBtn.setTag(mCurrentNode.isFavourite ? 1 : 0);
			mTopbarFavBtn.setBackgroundResource(mCurrentNode.isFavourite ? R.drawable.topbar_fav_selected : R.drawable.topbar_fav);
			miCurrentItemIndex = -1;
			mItemArray = null;
			
			Button sel = (Button)findViewById(R.id.selectbtn);
			sel.setTag(1);
			
			TextView tv = (TextView)findViewById(R.id.stationName);
			tv.setText(mCurrentNode.stationName);
			mStationSelect.setVisibility(View.GONE);
			
			int btnid = R.id.button1;

			//keep the currently shown menu
			if (mTopbarRightBtn.getVisibility() == View.VISIBLE)
			{
				int tag = Integer.parseInt(mTopbarRightBtn.getTag().toString());
				if(tag == 2 ) btnid = R.id.button2;
				else if(tag == 3) btnid = R.id.button3;
			}
			enableMenu(btnid);
			
			break;
		}
		case R.id.gotoprev:
		{
			// Steps back one month and reloads the calendar and its day list.
			mDisplayDate = dateMonthHelper.getMonth(mDisplayDate, -1);
			updateMonth();
			break;
		}
		case  R.id.gotonext:
		{
			mDisplayDate = dateMonthHelper.getMonth(mDisplayDate, 1);
			updateMonth();
			break;
		}
		case R.id.maintainresult:
		{
			Intent intent = new Intent(StationActivity.this,StationMaintainWebViewActivity.class);
			intent.putExtra(globalconfig.INTENT_EXTRA1, mCurrentNode.stationSID);
			// Mode 3 opens an existing maintenance record; its id comes from the row tag set in
			// updateMaintainResult.
			intent.putExtra(globalconfig.INTENT_EXTRA2, 3);
			intent.putExtra(globalconfig.INTENT_EXTRA3, v.getTag().toString());
			activityIn(intent);

			break;
		}
		case R.id.day6:
		case R.id.day5:
		case R.id.day4:
		case R.id.day3:
		case R.id.day2:
		case R.id.day1:
		{
			// The date cells' tags hold the day strings set in updateDateList, so the tapped one
			// becomes the query date.
			updateDateListStatus(v.getId());//update UI
			mCurrentDate = (String)v.getTag();
			updateRealData(miCurrentItemIndex,mCurrentDate);
			break;
		}
		case R.id.itemcell:
		{
			// The tag of an item cell is its index in mItemArray, as set in updateItemList.
			miCurrentItemIndex = Integer.parseInt(v.getTag().toString());
			updateRealData(miCurrentItemIndex,mCurrentDate);
			updateItemListStatus(miCurrentItemIndex);
			break;
		}
		case R.id.calcell:
			onDayClick(v);
			break;
		case R.id.favouritebtn:
		{	
			//show process dialog
			mWaiting = DialogLoading.show(this);
			// Tag 0 sends the add request, and any other value sends the removal request.
			int tag = Integer.parseInt(v.getTag().toString());
			if (tag == 0)
			{
				//add to favourites
				new Thread()
				{
					@Override
					public void run()
					{
						// Adding sends the station's group id, while removal sends 0 as gid.
						String url = "https://station.example/app/addCollection.ashx?token="
								+LoginActivity.getAppRef().mLoginToekn
								+"&gid="
								+mCurrentNode.groupId
								+"&sid="
								+mCurrentNode.stationSID;
						String strRet = ZjswHttp.get(url);
						if (strRet != null)
						{
							String[] st = strRet.split("\\,");
							// Success needs at least two fields and a non-null result from
							// parseResultFromUrl; the parsed list is posted, but the handler only
							// uses the message code.
							if (st.length > 1) 
							{
								if (st[0].equalsIgnoreCase("False"))
								{
									Message msg = new Message();
									msg.what = eHM_HTTP_Fail;
									msg.obj = st[1];
									mHandle.sendMessage(msg);
									return;
								}
								else if ((st.length > 1) && st[0].equalsIgnoreCase("True"))// collected a item
								{
									// success
									ArrayList<MaintainResult> list = MaintainResult.parseResultFromUrl(st[1]);
									if (list != null)
									{
										// The station's favourite flag is set here on the worker
										// thread, before the handler updates the button.
										mCurrentNode.isFavourite = true;
										Message msg = new Message();
										msg.what = eHM_Get_AddToFav;
										msg.obj = list;
										mHandle.sendMessage(msg);
										return;
									}
								}
							}
						}
						// request fail
						Message msg = new Message();
						msg.what = eHM_Fail;
						mHandle.sendMessage(msg);
					}//Thread
				}.start();
			}
			else
			{
				//remove from favourites
				new Thread()
				{
					@Override
					public void run()
					{
						String url = "https://station.example/app/delStation.ashx?token="
								+LoginActivity.getAppRef().mLoginToekn
								+"&gid="
								+0
								+"&sid="
								+mCurrentNode.stationSID;
						String strRet = ZjswHttp.get(url);
						if (strRet != null)
						{
							String[] st = strRet.split("\\,");
							if (st.length > 1) 
							{
								if (st[0].equalsIgnoreCase("False"))
								{
									Message msg = new Message();
									msg.what = eHM_HTTP_Fail;
									msg.obj = st[1];
									mHandle.sendMessage(msg);
									return;
								}
								else if ((st.length > 1) && st[0].equalsIgnoreCase("True"))// removed a item
								{
									// success
									ArrayList<MaintainResult> list = MaintainResult.parseResultFromUrl(st[1]);
									if (list != null)
									{
										Message msg = new Message();
										msg.what = eHM_Get_DelFromFav;
										msg.obj = list;
										mHandle.sendMessage(msg);
										return;
									}
								}
							}
						}
						// request fail
						Message msg = new Message();
						msg.what = eHM_Fail;
						mHandle.sendMessage(msg);
					}//Thread
				}.start();
			}
		}
		break;
		}
	}

	/**
	 * If coarse location is already granted it starts locating. On API 23 and later it asks for
	 * the permission with request code 100; on older versions without the permission nothing
	 * happens.
	 */
	private void getLocationPerssions() {
		//检查权限(NEED_PERMISSION)是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			//用户已经同意该权限
				getLocaiton();

		}else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
		}
	}

	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults){
		// Request code 100 matches the request above; only a first result of GRANTED starts
		// locating, and anything else shows a toast.
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		//刚才的识别码
		if(requestCode==100){
			//用户同意使用权限
			if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){

				 getLocaiton();
			}else{
				 ToastUtils.showShort("您拒绝了打开定位权限，无法使用定位服务");
			}
		}

	}

	/**
	 * Destroys any earlier client and starts a new high-accuracy client with a 2000 ms interval.
	 * The first fix with error code 0 stores the coordinates, stops and destroys the client, and
	 * opens the modify screen. A failed fix is only logged, and the client keeps polling.
	 */
	private void getLocaiton() {
		if (mlocationClient != null)
			mlocationClient.onDestroy();
		mlocationClient = new AMapLocationClient(this);
		AMapLocationClientOption mLocationOption;
		mLocationOption = new AMapLocationClientOption();
		mlocationClient.setLocationListener(aMapLocation -> {
			if (aMapLocation != null) {
				if (aMapLocation.getErrorCode() == 0) {
					//定位成功
					Log.d("TAGGGGG", "拿到经纬度");

					lng = aMapLocation.getLongitude();
					lat = aMapLocation.getLatitude();

					mlocationClient.stopLocation();
					mlocationClient.onDestroy();
					toModifyInfoActivity();
				} else {
					//定位失败
					Log.e("TAGGGGG", "location Error, ErrCode:"
							+ aMapLocation.getErrorCode() + ", errInfo:"
							+ aMapLocation.getErrorInfo());
				}
			}

			// The dialog is dismissed after every callback, whether or not the fix succeeded.
			if(mWaiting!=null){
				mWaiting.dismiss();
			}
		});
		//设置为高精度定位模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置定位时间2000毫秒
		mLocationOption.setInterval(2000);
		//设置定位参数
		mlocationClient.setLocationOption(mLocationOption);

		//启动定位服务
		mlocationClient.startLocation();
		// The dialog is created only if none exists yet; otherwise the existing one is shown
		// again.
		if(mWaiting==null){
			mWaiting=DialogLoading.show(context);
		}else{
			mWaiting.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location client if one was created, for example when leaving while a fix is
		// still pending.
		if (mlocationClient != null)
			mlocationClient.onDestroy();
	}

	/**
	 * Opens the web screen in mode 1 (modify) with the stored coordinates, under request code 0.
	 */
	private void toModifyInfoActivity() {
		Intent intent = new Intent(StationActivity.this,StationMaintainWebViewActivity.class);
		intent.putExtra(globalconfig.INTENT_EXTRA1, mCurrentNode.stationSID);
		intent.putExtra(globalconfig.INTENT_EXTRA2, 1);//modify
		intent.putExtra(globalconfig.INTENT_EXTRA_LNG,lng);
		intent.putExtra(globalconfig.INTENT_EXTRA_LAT,lat);
		startActivityForResult(intent,0);
	}

	//on Activity result
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Only request code 0 with result 1 and a "mode" extra of 2 clears the records and reloads
		// the month; modify results leave the screen unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0 && resultCode == 1){
			if (data.hasExtra("mode") && data.getIntExtra("mode", 0) == 2)
			{
				//clear
				updateMaintainResult(null);
				
				updateMonth(); 
			}
		} 
	}

	/**
	 * Fetches the station's maintenance list with no time parameter, right after each calendar
	 * reply, and posts it as eHM_Get_MaintainResult or as a failure.
	 */
	public void onInitDay()
	{
		//show process dialog
		mWaiting = DialogLoading.show(this);
		//query maintain list
		new Thread()
		{
			@Override
			public void run()
			{

				String url = "https://station.example/app/runlist.ashx?token="
						+LoginActivity.getAppRef().mLoginToekn
						+"&Sid="
						+mCurrentNode.stationSID;
				String strRet = ZjswHttp.get(url);

				if (strRet != null)
				{
					String[] st = strRet.split("\\,");
					if (st.length > 1) 
					{
						if (st[0].equalsIgnoreCase("False"))
						{
							Message msg = new Message();
							msg.what = eHM_HTTP_Fail;
							msg.obj = st[1];
							mHandle.sendMessage(msg);
							return;
						}
						else if ((st.length > 1) && st[0].equalsIgnoreCase("True"))// get list
						{
							ArrayList<MaintainResult> list = MaintainResult.parseResultFromUrl(st[1]);
							if (list != null)
							{
								// success
								Message msg = new Message();
								msg.what = eHM_Get_MaintainResult;
								msg.obj = list;
								mHandle.sendMessage(msg);
								return;
							}
						}
					}
				}
				// get list fail
				Message msg = new Message();
				msg.what = eHM_Fail;
				mHandle.sendMessage(msg);
			}//Thread
		}.start();
	}

	/**
	 * Redraws the calendar with the stored maintenance days, marks the tapped cell and fetches the
	 * records for that cell's date. The cell's tag is cast to Date, and the reply is handled like
	 * the one from onInitDay.
	 */
	public void onDayClick(View view) 
	{
		mCalHelper.ClearDayStatus(mCalendarBg);
		mCalHelper.UpdateMonth(mCalendarBg, mAvaliableDaysOfMonth, this);
		TextView tv = (TextView)view.findViewById(R.id.textView1);
		tv.setBackgroundResource(R.drawable.cal_day_textview_bg2);

		//start query
		Date date = (Date)view.getTag();

		//show process dialog
		mWaiting = DialogLoading.show(this);
		//query maintain list of the day
		new Thread()
		{
			@Override
			public void run()
			{
				String url = "https://station.example/app/runlist.ashx?token="
				+LoginActivity.getAppRef().mLoginToekn
				+"&Sid="
				+mCurrentNode.stationSID
				+"&time="
				+dateMonthHelper.getDisplayYearMonthDay(date);
				String strRet = ZjswHttp.get(url);

				
				if (strRet != null)
				{
					String[] st = strRet.split("\\,");
					if (st.length > 1) 
					{
						if (st[0].equalsIgnoreCase("False"))
						{
							Message msg = new Message();
							msg.what = eHM_HTTP_Fail;
							msg.obj = st[1];
							mHandle.sendMessage(msg);
							return;
						}
						else if ((st.length > 1) && st[0].equalsIgnoreCase("True"))// get list
						{
							ArrayList<MaintainResult> list = MaintainResult.parseResultFromUrl(st[1]);
							if (list != null)
							{
								// success
								Message msg = new Message();
								msg.what = eHM_Get_MaintainResult;
								msg.obj = list;
								mHandle.sendMessage(msg);
								return;
							}
						}
					}
				}
				// get list fail
				Message msg = new Message();
				msg.what = eHM_Fail;
				mHandle.sendMessage(msg);
			}//Thread
		}.start();
	}
	
	/**
	 * Returns "" for null, empty input or any exception. Otherwise it re-reads the string's bytes
	 * as UTF-8 and percent-encodes them in UTF-8, so "a b" becomes "a+b".
	 */
	public static String toURLEncoded(String value){
        if (value == null || value.equals("")) {
            return "";
        }

        try {
            String str = new String(value.getBytes(), "UTF-8");
            str = URLEncoder.encode(str, "UTF-8");

            return str;
        } catch (Exception e) {
        }

        return "";
    }

	/**
	 * Queries the values of one item on one day. A valid itemIndex into mItemArray gives the item
	 * name, type and string. Otherwise the station's item list is fetched first and item 0 is
	 * used; after a station switch the index is -1, so the list is fetched, item 0 is queried, and
	 * the WithItem reply makes the handler highlight item 0. Whether itemlist is non-null decides
	 * between the WithItem and WithOutItem messages.
	 */
	public void updateRealData(int itemIndex, String date)
	{
		//show process dialog
		mWaiting = DialogLoading.show(this);
		//query real data
		new Thread()
		{
			@Override
			public void run()
			{
				String itemId = null;
				String itemType = null;
				// mItemArray is read on the worker thread, while itemIndex and date are the values
				// captured at the call.
				if (mItemArray != null)
				{
					if (itemIndex >= 0 && itemIndex < mItemArray.size()) 
					{
						itemId = mItemArray.get(itemIndex).itemName;
						itemType  = mItemArray.get(itemIndex).itemType;
					}
				}

				//get item first
				ArrayList<StationItemNode> itemlist = null;
				String url;
				if (itemId == null)
				{
					url = "https://station.example/app/getitem.ashx?token="
							+LoginActivity.getAppRef().mLoginToekn
							+"&Sid="
							+mCurrentNode.stationSID
							+"&Type=1";
					String strRet = ZjswHttp.get(url);

					if (strRet != null)
					{
						String[] st = strRet.split("\\,");
						if (st.length > 1) 
						{
							if (st[0].equalsIgnoreCase("False"))
							{
								Message msg = new Message();
								msg.what = eHM_HTTP_Fail;
								msg.obj = st[1];
								mHandle.sendMessage(msg);
								return;
							}
							else if ((st.length > 2) && st[0].equalsIgnoreCase("True"))// get list
							{
								itemlist = StationItemNode.parseFromUrl(st[1],st[2]);
								if (itemlist.size() == 0)
								{
									// no item
									Message msg = new Message();
									msg.what = eHM_Fail;
									mHandle.sendMessage(msg);
									return;
								}
								else
								{
									itemId = itemlist.get(0).itemName;
									itemType = itemlist.get(0).itemType;
								}
							}
						}
					}
				}
				if (itemId == null) 
				{
					// no item
					Message msg = new Message();
					msg.what = eHM_Fail;
					mHandle.sendMessage(msg);
					return;
				}
				String itemStringEncode;

				// The same index check as above picks the source of the item string, so it always
				// matches the item whose name and type were chosen.
				if ( mItemArray != null && itemIndex >= 0 && itemIndex < mItemArray.size()) 
				{
					itemStringEncode = toURLEncoded(mItemArray.get(itemIndex).itemString);
				}
				else
				{
					itemStringEncode = toURLEncoded(itemlist.get(0).itemString);
				}

				url = "https://station.example/app/getitemdata.ashx?token="
						+LoginActivity.getAppRef().mLoginToekn
						+"&Sid="
						+mCurrentNode.stationSID
						+"&time="
						+date
						+"&item="
						+itemStringEncode
						+"&type="
						+itemType;
				String strRet = ZjswHttp.get(url);

				if (strRet != null)
				{
					String[] st = strRet.split("\\,");
					if (st.length > 1) 
					{
						if (st[0].equalsIgnoreCase("False"))
						{
							Message msg = new Message();
							msg.what = eHM_HTTP_Fail;
							msg.obj = st[1];
							mHandle.sendMessage(msg);
							return;
						}
						else if ((st.length > 1) && st[0].equalsIgnoreCase("True"))// get list
						{
							//get real data
							ArrayList<StationDataNode> list = StationDataNode.parseFromUrl(st[1]);
							// Empty data posts the failure code matching whether an item list was
							// fetched, carrying that list, or null when none was fetched.
							if (list.size() == 0)
							{
								// no data
								Message msg = new Message();
								msg.what = (itemlist != null)?eHM_Get_RealDataWithItem_Fail:eHM_Get_RealDataWithOutItem_Fail;
								msg.obj = itemlist;
								mHandle.sendMessage(msg);
								return;
							}
							else
							{
								if (itemlist != null)
								{
									// success
									Message msg = new Message();
									msg.what = eHM_Get_RealDataWithItem;
									HashMap<String,ArrayList<?>> hashmap = new HashMap<String,ArrayList<?>>();
									hashmap.put("item", itemlist);
									hashmap.put("data", list);
									msg.obj = hashmap;
									mHandle.sendMessage(msg);
									return;
								}
								else
								{
									// success
									Message msg = new Message();
									msg.what = eHM_Get_RealDataWithOutItem;
									msg.obj = list;
									mHandle.sendMessage(msg);
									return;
								}
							}
						}
					}
				}
				// get list fail
				Message msg = new Message();
				msg.what = eHM_Fail;
				mHandle.sendMessage(msg);
			}//Thread
		}.start();
	}

	@SuppressLint("InflateParams")
	public void updateRealDataList(ArrayList<StationDataNode> datalist)
	{
		//remove all
		mRealDataList.removeAllViews();

		// update view
		for (int i = 0; i < datalist.size(); i++)
		{
			StationDataNode node = datalist.get(i);

			View view = LayoutInflater.from(this).inflate(R.layout.activity_station_datalist_cell, null);

			TextView tv = (TextView)view.findViewById(R.id.datatime);
			tv.setText(node.dataTime);

			tv = (TextView)view.findViewById(R.id.datavalue);
			if (node.dataValue.startsWith("@"))
			{
				tv.setText(node.dataValue.substring(1));
			}
			else
			{
				tv.setText(node.dataValue);
			}
			mRealDataList.addView(view);
		}

	}

	/**
	 * Clears every item cell, then highlights the cell at iIndex and copies that item's display
	 * name into the label. An index outside the cells highlights nothing. The cells must be in the
	 * same order as mItemArray, which holds because the handler builds both from the same list.
	 */
	public void updateItemListStatus(int iIndex)
	{
		int icount = mItemList.getChildCount();
		for (int i = 0; i < icount; i++)
		{
			View view = mItemList.getChildAt(i);
			TextView tv;
			ImageView iv;
			iv = (ImageView)view.findViewById(R.id.itemcellhighlight);
			iv.setVisibility(View.GONE);
			view.setBackgroundResource(R.color.TRANSPARENT);
			if ( iIndex == i)
			{
				view.setBackgroundResource(R.color.STATIONITEMHIGHLISHTBGT);
				iv.setVisibility(View.VISIBLE);

				tv = (TextView)findViewById(R.id.itemname);
				tv.setText(mItemArray.get(iIndex).itemDisplayName);
			}
		}
	}

	/**
	 * Builds one cell per item with its display name cut to 4 characters, so a six-character name
	 * shows only its first four. All cells start unhighlighted.
	 */
	@SuppressLint("InflateParams")
	public void updateItemList(ArrayList<StationItemNode> list)
	{
		//remove all
		mItemList.removeAllViews();

		for (int i = 0; i < list.size(); i++)
		{
			StationItemNode node = list.get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.activity_station_item_cell, null);
			RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.itemcell);

			TextView tv = (TextView)rl.findViewById(R.id.itemcellname);
			if (node.itemDisplayName.length() > 4)
			{
				tv.setText(node.itemDisplayName.substring(0,4));
			}
			else
			{
				tv.setText(node.itemDisplayName);
			}

			ImageView iv = (ImageView)rl.findViewById(R.id.itemcellhighlight);
			iv.setVisibility(View.GONE);
			rl.setBackgroundResource(R.color.TRANSPARENT);

			// The tag is the item's position in the list, which onClick stores as
			// miCurrentItemIndex.
			rl.setTag(i);
			rl.setOnClickListener(this);

			mItemList.addView(view);
		}
	}

	/**
	 * Registers the six date listeners again, clears their backgrounds and marks only the cell
	 * with the given id; any other id leaves all six unmarked.
	 */
	public void updateDateListStatus(int resid)
	{
		TextView tv6 = (TextView)findViewById(R.id.day6);
		tv6.setOnClickListener(this);

		TextView tv5 = (TextView)findViewById(R.id.day5);
		tv5.setOnClickListener(this);

		TextView tv4 = (TextView)findViewById(R.id.day4);
		tv4.setOnClickListener(this);

		TextView tv3 = (TextView)findViewById(R.id.day3);
		tv3.setOnClickListener(this);

		TextView tv2 = (TextView)findViewById(R.id.day2);
		tv2.setOnClickListener(this);

		TextView tv1 = (TextView)findViewById(R.id.day1);
		tv1.setOnClickListener(this);

		tv6.setBackgroundResource(R.color.TRANSPARENT);
		tv5.setBackgroundResource(R.color.TRANSPARENT);
		tv4.setBackgroundResource(R.color.TRANSPARENT);
		tv3.setBackgroundResource(R.color.TRANSPARENT);
		tv2.setBackgroundResource(R.color.TRANSPARENT);
		tv1.setBackgroundResource(R.color.TRANSPARENT);

		switch(resid)
		{
		case R.id.day1:
			tv1.setBackgroundResource(R.drawable.chart_date_bg);
			break;
		case R.id.day2:
			tv2.setBackgroundResource(R.drawable.chart_date_bg);
			break;
		case R.id.day3:
			tv3.setBackgroundResource(R.drawable.chart_date_bg);
			break;
		case R.id.day4:
			tv4.setBackgroundResource(R.drawable.chart_date_bg);
			break;
		case R.id.day5:
			tv5.setBackgroundResource(R.drawable.chart_date_bg);
			break;
		case R.id.day6:
			tv6.setBackgroundResource(R.drawable.chart_date_bg);
			break;
		}

	}

	/**
	 * Fills the strip from the clock at the time of the call: day6 is today and day1 is five days
	 * earlier. Each tag holds the year-month-day string used as the query time, while the text
	 * shows only month and day.
	 */
	public void updateDateList()
	{
		TextView tv6 = (TextView)findViewById(R.id.day6);
		tv6.setOnClickListener(this);

		TextView tv5 = (TextView)findViewById(R.id.day5);
		tv5.setOnClickListener(this);

		TextView tv4 = (TextView)findViewById(R.id.day4);
		tv4.setOnClickListener(this);

		TextView tv3 = (TextView)findViewById(R.id.day3);
		tv3.setOnClickListener(this);

		TextView tv2 = (TextView)findViewById(R.id.day2);
		tv2.setOnClickListener(this);

		TextView tv1 = (TextView)findViewById(R.id.day1);
		tv1.setOnClickListener(this);

		//set time
		Date now = new Date();
		tv6.setTag(dateMonthHelper.getDisplayYearMonthDay(now));
		tv6.setText(dateMonthHelper.getDisplayMonthDay(now));

		Date d1 = dateMonthHelper.getDay(now, -1);
		tv5.setTag(dateMonthHelper.getDisplayYearMonthDay(d1));
		tv5.setText(dateMonthHelper.getDisplayMonthDay(d1));

		Date d2 = dateMonthHelper.getDay(now, -2);
		tv4.setTag(dateMonthHelper.getDisplayYearMonthDay(d2));
		tv4.setText(dateMonthHelper.getDisplayMonthDay(d2));

		Date d3 = dateMonthHelper.getDay(now, -3);
		tv3.setTag(dateMonthHelper.getDisplayYearMonthDay(d3));
		tv3.setText(dateMonthHelper.getDisplayMonthDay(d3));

		Date d4 = dateMonthHelper.getDay(now, -4);
		tv2.setTag(dateMonthHelper.getDisplayYearMonthDay(d4));
		tv2.setText(dateMonthHelper.getDisplayMonthDay(d4));

		Date d5 = dateMonthHelper.getDay(now, -5);
		tv1.setTag(dateMonthHelper.getDisplayYearMonthDay(d5));
		tv1.setText(dateMonthHelper.getDisplayMonthDay(d5));

		// same format as the day tags used for queries
		mCurrentDate = dateMonthHelper.getDisplayYearMonthDay(now);

	}

	/**
	 * Draws a bar chart when the item name contains the literal below or the chart type is
	 * "column" (in any case), and a line chart otherwise.
	 */
	public void updateDataChart(final ArrayList<StationDataNode> datalist,String itemName,String chartType)
	{
		if (itemName.contains("雨量") || chartType.equalsIgnoreCase("column"))
			drawBarChart(datalist);
		else 
			drawLineChart(datalist);
	}

	/**
	 * Required by ScrollViewListener; scroll changes cause no action here.
	 */
	@Override
	public void onScrollChanged(ObserverableHScrollView scrollView, int x, int y, int oldx, int oldy) {
	}


	/**
	 * Shows the bar chart and hides the line chart. Each x value is the position of its value in
	 * datalist, and the label formatter maps that position back to dataTime. A value that does not
	 * parse as a float is logged and skipped but keeps its position, so "1", "x", "3" give bars at
	 * 0 and 2 only.
	 */
	public void drawBarChart(final ArrayList<StationDataNode> datalist)
	{
		//bar chart data
		mDataBarChart.setNoDataText("当前暂无数据");
		mDataBarChart.setVisibility(View.VISIBLE);
		mDataLineChart.setVisibility(View.GONE);

		mDataBarChart.setDoubleTapToZoomEnabled(false);
		mDataBarChart.setHighlightPerTapEnabled(false);
		mDataBarChart.setScaleYEnabled(false);
		mDataBarChart.getLegend().setEnabled(false);
		Description des = new Description();
		des.setEnabled(false);
		mDataBarChart.setDescription(des);

		mDataBarChart.getAxisRight().setEnabled(false);

		//init y axis
		YAxis ya1 = mDataBarChart.getAxisLeft();
		ya1.setDrawGridLines(false);
		ya1.setAxisLineColor(Color.WHITE);
		ya1.setAxisLineWidth(0.5f);
		ya1.setTextColor(Color.WHITE);
		// Bars start from 0 on the y axis.
		ya1.setAxisMinimum(0f);

		//fill page
		mDataBarChart.fitScreen();
		mDataBarChart.resetViewPortOffsets();

		XAxis xAxis = mDataBarChart.getXAxis();
		xAxis.setAxisLineColor(Color.WHITE);
		xAxis.setAxisLineWidth(0.5f);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setTextSize(11);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawLabels(true);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		xAxis.setGranularity(1f);
		xAxis.setLabelCount(8);
		xAxis.setValueFormatter(new ValueFormatter()
		{
			@Override
			public String getFormattedValue(float value) {
				int va = (int)value;
				if (va >= 0 && va < datalist.size()) 
				{
					return datalist.get(va).dataTime;
				}
				return "";
			}
		});

		//build entries
		ArrayList<BarEntry> entries = new ArrayList<>();
		for (StationDataNode data : datalist)
		{
			try {
				BarEntry entry = new BarEntry(datalist.indexOf(data) ,Float.parseFloat(data.dataValue));
				entries.add(entry);
			}catch (NumberFormatException e){
				Log.d(TAG, e.getMessage());
			}
		}
		BarDataSet ds = new BarDataSet(entries,"label");
		ds.setColor(Color.argb(255, 89, 175, 242));

		BarData barData = new BarData(ds);
		barData.setDrawValues(false);
		barData.setHighlightEnabled(false);
		// More than 15 bars doubles the horizontal scale before setData; after the redraw the view
		// moves near the end, so 30 bars start the view at x = 30 - 5 = 25.
		if (entries.size() > 15)
			mDataBarChart.zoom(2.0F, 1f, 0, 0);

		mDataBarChart.setData(barData);
		mDataBarChart.invalidate();

		if (entries.size() > 15)
			mDataBarChart.moveViewToX(entries.size() - (entries.size() / 6));
	}

	/**
	 * Shows the line chart and hides the bar chart, using the same index-based x values, labels
	 * and parse skipping as drawBarChart. The zoom and the final move depend on the number of
	 * points that parsed.
	 */
	public void drawLineChart(final ArrayList<StationDataNode> datalist)
	{
		mDataLineChart.setNoDataText("当前暂无数据");
		mDataLineChart.setVisibility(View.VISIBLE);
		mDataBarChart.setVisibility(View.GONE);

		mDataLineChart.setDoubleTapToZoomEnabled(false);
		mDataLineChart.setHighlightPerTapEnabled(false);
		mDataLineChart.getLegend().setEnabled(false);
		Description des= new Description();
		des.setEnabled(false);
		mDataLineChart.setDescription(des);
		mDataLineChart.setScaleYEnabled(false);

		mDataLineChart.getAxisRight().setEnabled(false);

		//disable grid line
		YAxis ya1 = mDataLineChart.getAxisLeft();
		ya1.setDrawGridLines(false);
		ya1.setAxisLineColor(Color.WHITE);
		ya1.setAxisLineWidth(0.5f);
		ya1.setTextColor(Color.WHITE);

		//fill page
		mDataLineChart.fitScreen();
		mDataLineChart.resetViewPortOffsets();
		// Moves the view back to the start before the new data sets a fresh zoom.
		mDataLineChart.moveViewToX(0);

		XAxis xAxis = mDataLineChart.getXAxis();
		xAxis.setAxisLineColor(Color.WHITE);
		xAxis.setAxisLineWidth(0.5f);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setTextSize(11);
		xAxis.setAxisMinimum(0f);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawLabels(true);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		xAxis.setGranularity(1f);
		xAxis.setLabelCount(8);
		xAxis.setValueFormatter(new ValueFormatter()
		{
			@Override
			public String getFormattedValue(float value) {
				int va = (int)value;
				if (va >= 0 && va < datalist.size()) 
				{
					return datalist.get(va).dataTime;
				}
				return "";
			}
		});

		List<Entry> entries = new ArrayList<>();
		for (StationDataNode data : datalist)
		{
			try {
				Entry entry = new Entry(datalist.indexOf(data) ,Float.parseFloat(data.dataValue));
				entries.add(entry);
			}catch (NumberFormatException e){
				Log.d(TAG, e.getMessage());
			}
		}
		LineDataSet ds = new LineDataSet(entries,"Label");
		ds.setColor(Color.WHITE);
		ds.setCircleColor(Color.WHITE);
		ds.setLineWidth(0.5f);

		LineData lineData = new LineData(ds);
		lineData.setDrawValues(false);
		// Zoom tiers: more than 200 points gives a 30x horizontal zoom, 16 to 200 points gives 6x,
		// and 15 or fewer show everything.
		if (entries.size() > 200)
			mDataLineChart.zoom(30, 1, 0, 0);
		else if (entries.size() > 15)
			mDataLineChart.zoom(6, 1, 0, 0);
		else 
			mDataLineChart.zoom(1, 1, 0, 0);

		mDataLineChart.setData(lineData);
		mDataLineChart.invalidate();

		// Moves the view toward the newest points: 240 points give x = 240 - 8 = 232, and 60
		// points give x = 60 - 10 = 50.
		if (entries.size() > 200)
			mDataLineChart.moveViewToX(entries.size() - (entries.size() / 30));
		else if (entries.size() > 15)
			mDataLineChart.moveViewToX(entries.size() - (entries.size() / 6));
	}
}
