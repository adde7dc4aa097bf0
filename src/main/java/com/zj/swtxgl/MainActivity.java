package com.zj.swtxgl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zj.swtxgl.struct.StationNode;
import com.zj.swtxgl.network.ZjswHttp;
import com.zj.swtxgl.util.globalconfig;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Home screen showing up to ten followed stations as cards. The card order can be edited, and it
 * is kept in shared preferences between visits.
 */
public class MainActivity extends NewBasicActivity implements View.OnClickListener,View.OnTouchListener{

	/**
	 * Set only at the end of onCreate, so it is null until the first instance has been created,
	 * and each new instance replaces it.
	 */
	private static MainActivity appRef = null;
	public static MainActivity getAppRef()
	{
		return appRef;
	}	
	
	private RelativeLayout mBottomBarOP;
	private ArrayList<View> mStationList;
	private ArrayList<String> mStationListOrder;
	private ImageView mImageBtnEdit;
	private int nMsgCount = 0;
	private Handler mHandle = null;
	DialogLoading mWaiting = null;
	LinearLayout mContentView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		InitUI();
		// Every message first dismisses the loading dialog shown in onResume. Message 1 toasts
		// msg.obj, 2 rebuilds the cards, and 3 stores the unread count and switches the settings
		// icon. Message 0 only dismisses the dialog.
		mHandle = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mWaiting.dismiss();
				switch (msg.what) {
				case 1:
					Toast.makeText(MainActivity.this,
							(String) msg.obj, Toast.LENGTH_SHORT)
							.show();
					break;
				case 2:
					//更新主界面内容
					UpdateContent();
					break;
				case 3:
					Button b = (Button)findViewById(R.id.logout);
					// Kept so that the settings screen opened from the logout button receives it
					// as "MsgCount".
					nMsgCount = msg.arg1;
					if (msg.arg1 > 0)
					{
						b.setBackgroundResource(R.drawable.settingman_2);
					}
					else
					{
						b.setBackgroundResource(R.drawable.settingman_1);
					}
					break;
				default:
					break;
				}
			}
		};	
		appRef = this;
	}
	

	/**
	 * The bottom bar and the settings button start hidden. The bar only appears in edit mode.
	 */
	public void InitUI()
	{
		mStationList = new ArrayList<View>();
		mStationListOrder = new ArrayList<String>();		
        mBottomBarOP = (RelativeLayout) findViewById(R.id.bottomBarOP);
        mBottomBarOP.setVisibility(View.GONE);
		Button tbSetting = (Button) findViewById(R.id.setting);
		tbSetting.setOnClickListener(this);
		tbSetting.setVisibility(View.GONE);
		Button tbMenu = (Button) findViewById(R.id.menu);
		tbMenu.setOnClickListener(this);
		Button tbLogout = (Button)findViewById(R.id.logout);
		tbLogout.setOnClickListener(this);
		RelativeLayout btnOk = (RelativeLayout) findViewById(R.id.bottomBarBtnOk);
		btnOk.setOnClickListener(this);
		RelativeLayout btnCancel = (RelativeLayout) findViewById(R.id.bottomBarBtnCancel);
		btnCancel.setOnClickListener(this);
		mContentView = (LinearLayout)findViewById(R.id.contentViewContainer);	
	}
	
	@SuppressLint("InflateParams")
	public void UpdateContent()
	{
		// The order of these steps matters. The saved order is loaded and applied to m_StationList
		// before any card is built, so card i always shows list entry i. That index is later read
		// back from the imageBg tag in onClick.
		mStationList.clear();
		mStationListOrder.clear();
		this.loadStationOrder();
		this.resortStationOrder();		
		mContentView.removeAllViews();
		int stationCount = LoginActivity.getAppRef().m_StationList.size();
		// One background per card. The loop stops at ten cards, so bgres[i] stays in range.
		final int[] bgres = {R.drawable.first_cell1,R.drawable.first_cell2,
				R.drawable.first_cell3,R.drawable.first_cell4,
				R.drawable.first_cell5,R.drawable.first_cell6,
				R.drawable.first_cell7,R.drawable.first_cell8,
				R.drawable.first_cell9,R.drawable.first_cell10,};
		for (int i = 0; i < stationCount; i++) 
		{
			if (i >= 10)	//最多只能添加十个标签
				break;				
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_main_cell,null);
			TextView tv = ((TextView) view.findViewById(R.id.stationgroup));
			tv.setText(LoginActivity.getAppRef().m_StationList.get(i).stationName);
			tv = ((TextView) view.findViewById(R.id.rain));
			tv.setText(LoginActivity.getAppRef().m_StationList.get(i).rainLevel);
			tv = ((TextView) view.findViewById(R.id.water));
			tv.setText(LoginActivity.getAppRef().m_StationList.get(i).waterLevel);
			tv = ((TextView) view.findViewById(R.id.refreshtime));
			tv.setText("来报时间：" + LoginActivity.getAppRef().m_StationList.get(i).resfreshTime);
			ImageView iv = (ImageView) view.findViewById(R.id.imageBg);
			iv.setImageResource(bgres[i]);
			//add click event
			iv=  (ImageView)view.findViewById(R.id.imageBtnEdit);
			iv.setOnClickListener(this);
			// Only the first card shows the edit button. It is remembered in mImageBtnEdit so
			// onClick can hide and restore it.
			if (i == 0)
			{
				mImageBtnEdit = iv;
			}
			else
			{
				iv.setVisibility(View.GONE);
			}
			
			iv = (ImageView) view.findViewById(R.id.imageBtnUp);
			iv.setVisibility(View.GONE);
			iv.setOnClickListener(this);
			iv = (ImageView) view.findViewById(R.id.imageBtnDown);
			iv.setVisibility(View.GONE);			
			iv.setOnClickListener(this);
			// saveStationOrder writes this SID tag, so the saved order follows the card order in
			// mStationList.
			view.setTag(LoginActivity.getAppRef().m_StationList.get(i).stationSID);
			mContentView.addView(view);
			mStationList.add(view);
		
			
			view.findViewById(R.id.imageBg).setTag(i);
			view.findViewById(R.id.imageBg).setOnClickListener(this);
		}		
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Both threads below post to mHandle, and every handled message dismisses this dialog, so
		// the first reply closes it.
		mWaiting = DialogLoading.show(this);	
		new Thread(){
			public void run() {
				// The reply is comma separated. "True" with the unread count in the third field
				// posts message 3. "False", or any other reply, posts nothing, and the settings
				// icon keeps its state.
				String strRet = ZjswHttp.get("https://api.example/app/app/smscount.ashx?token=" + LoginActivity.getAppRef().mLoginToekn);
				if (strRet != null) {
					String[] st = strRet.split("\\,");
					if (st.length > 1)
					{
						if (st[0].equalsIgnoreCase("False")) {
							return;
						}
						else if (st.length > 2
								&& st[0].equalsIgnoreCase("True")) {
							Message msg = new Message();
							msg.what = 3;
							msg.arg1 = Integer.parseInt(st[2]);
							mHandle.sendMessage(msg);															
							return;
						}
					}
				}				
			}
		}.start();
		
		new Thread()
		{
			public void run() {
				// The station list is fetched first, then the followed-station list. Message 2 is
				// sent only when both replies start with "True". A "False" reply posts its second
				// field as a toast.
				String strRet = ZjswHttp.get("https://api.example/app/StationList.ashx?&type=1&token=" + LoginActivity.getAppRef().mLoginToekn);
				if (strRet != null)
				{
					String st[] = strRet.split("\\,");
					if (st.length > 1)
					{
						if (st[0].equalsIgnoreCase("False")) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = st[1];
							mHandle.sendMessage(msg);
							return;
						}
						else if (st.length > 1
								&& st[0].equalsIgnoreCase("True")) {
							StationNode node = new StationNode();
							// m_StationList is replaced before the second request, but the cards
							// are rebuilt only after both requests succeed.
							LoginActivity.getAppRef().m_StationList = node.ParseNodeFromURL(st[1]);
							//查询已关注的列表
							strRet = ZjswHttp.get("https://api.example/app/MyStationList.ashx?token=" + LoginActivity.getAppRef().mLoginToekn+ "&PageSize=20&PageIndex=1");
							if (strRet != null)
							{
								st = strRet.split("\\,");
								if (st.length > 1)
								{
									if (st[0].equalsIgnoreCase("False")) {
										Message msg = new Message();
										msg.what = 1;
										msg.obj = st[1];
										mHandle.sendMessage(msg);
										return;
									}
									else if (st.length > 1
											&& st[0].equalsIgnoreCase("True")) {
										StationNode node2 = new StationNode();
										LoginActivity.getAppRef().m_ActualStationList = node2.ParseActualNodeFromURL(st[1], "");
										
										Message msg = new Message();												
										msg.what = 2;
										mHandle.sendMessage(msg);
										return;
									}
								}								
							}
						}
					}
				}
				// Reached when a reply is null or unrecognised. Message 0 only closes the loading
				// dialog.
				Message msg = new Message();
				msg.what = 0;
				mHandle.sendMessage(msg);				
			}
		}.start();
	}
	
	/**
	 * Called after cards have been swapped, so only the card now first in mStationList shows the
	 * edit button.
	 */
	private void showEditButton()
	{
		int count = mStationList.size();
		for (int i = 0; i < count; i++)
		{
			ImageView iv = (ImageView) mStationList.get(i).findViewById(R.id.imageBtnEdit);
			iv.setOnClickListener(this);
			if (i == 0)
			{
				iv.setVisibility(View.VISIBLE);
				mImageBtnEdit = iv;
			}
			else
			{
				iv.setVisibility(View.GONE);
			}
		}
	}
	
	private void showUpDownButton(int visibility)
	{
		int count = mContentView.getChildCount();
		for (int i = 0; i < count; i++)
		{
			View view = mContentView.getChildAt(i);			
			ImageView iv = (ImageView) view.findViewById(R.id.imageBtnUp);
			iv.setVisibility(visibility);
			iv = (ImageView) view.findViewById(R.id.imageBtnDown);			
			iv.setVisibility(visibility);
		}
	}
	
	private void setContentCilck(boolean CanClick)
	{
		int count = mContentView.getChildCount();
		for (int i = 0; i < count; i++)
		{
			ImageView iv = (ImageView) mContentView.getChildAt(i).findViewById(R.id.imageBg);
			if (CanClick)
				iv.setOnClickListener(this);
			else
				iv.setOnClickListener(null);				
		}				
	}
	
	/**
	 * Writes the count and one SID per position, as a_station_0 to a_station_n-1, in the current
	 * mStationList order. Keys beyond a new, smaller count remain stored, but they are never read,
	 * because loading stops at a_stationCount.
	 */
	private void saveStationOrder()
	{
		SharedPreferences sp = getSharedPreferences(globalconfig.SharedPerferenceName, MODE_PRIVATE);
	   	SharedPreferences.Editor editor = sp.edit();
	   	editor.putInt("a_stationCount", mStationList.size());
	   	for (int i = 0; i < mStationList.size(); i++)
	   	{
	   		View view = mStationList.get(i);
	   		editor.putString("a_station_" + i,view.getTag().toString());
	   	}
	    editor.apply();		
	}
	
	/**
	 * When nothing has been saved, the count defaults to 0 and the order list stays empty, which
	 * leaves the server order unchanged.
	 */
	private void loadStationOrder()
	{
		SharedPreferences sp = getSharedPreferences(globalconfig.SharedPerferenceName, MODE_PRIVATE);
		int stationCount = sp.getInt("a_stationCount",0);
		for (int i = 0; i < stationCount; i++)
		{
			String station = sp.getString("a_station_" + i,null);
			mStationListOrder.add(station);
		}		
	}
	
	/**
	 * Example: saved order [B, A] and server list [A, C, B] give [B, A, C]. Saved stations take
	 * their saved slot, and stations not in the saved order follow in server order. A slot whose
	 * saved station is no longer listed keeps a blank node with a null SID and is dropped below.
	 */
	private void resortStationOrder()
	{
		if (mStationListOrder.size() > 0)
		{
			int maxNodesCount = 10;
			if (mStationListOrder.size() < maxNodesCount)
				maxNodesCount = mStationListOrder.size();
			ArrayList<StationNode> _stationList = new ArrayList<StationNode>();
			ArrayList<StationNode> _newStationList = new ArrayList<StationNode>();
			for (int i = 0; i < maxNodesCount; i++)
			{
				StationNode _tStationNode = new StationNode();
				_stationList.add(_tStationNode);
			}
			int i = 0;
			while(i < LoginActivity.getAppRef().m_StationList.size())
			{
				int stationIndex = this.mStationListOrder.indexOf(LoginActivity.getAppRef().m_StationList.get(i).stationSID);
				if (stationIndex > -1)
				{
					_stationList.set(stationIndex, LoginActivity.getAppRef().m_StationList.get(i));
				}
				else
				{//新关注的测站排在已排序的测站之后
					_newStationList.add(LoginActivity.getAppRef().m_StationList.get(i));
				}
				i++;
			}
			//已取消关注的测站不再占位
			for (int j = _stationList.size() - 1; j >= 0; j--)
			{
				// Walks backward so that each removal does not shift the indexes still to be
				// visited.
				if (_stationList.get(j).stationSID == null)
					_stationList.remove(j);
			}
			_stationList.addAll(_newStationList);
			LoginActivity.getAppRef().m_StationList = _stationList;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		// Cancel rebuilds the cards from the saved order, discarding any swaps made since edit
		// mode began.
		case R.id.bottomBarBtnCancel:
			UpdateContent();
			mImageBtnEdit.setVisibility(View.VISIBLE);
			mBottomBarOP.setVisibility(View.GONE);
			showUpDownButton(View.INVISIBLE);
			setContentCilck(true);	
			break;
		// OK keeps the swapped order and saves it. showEditButton moves the edit button onto the
		// card that is now first.
		case R.id.bottomBarBtnOk:
			mImageBtnEdit.setVisibility(View.VISIBLE);
			mBottomBarOP.setVisibility(View.GONE);
			showEditButton();
			showUpDownButton(View.INVISIBLE);
			setContentCilck(true);	
			saveStationOrder();
			break;
		case R.id.imageBg:
		{
			// The tag is the card's index in m_StationList. The same station is found by SID in
			// m_ActualStationList, and that index is what StationActivity receives. If no station
			// matches, nothing opens.
			int iTag = Integer.parseInt(v.getTag().toString());
			StationNode node = LoginActivity.getAppRef().m_StationList.get(iTag);
			int iId = -1;
			for (int i = 0; i < LoginActivity.getAppRef().m_ActualStationList.size(); i++)
			{
				StationNode node1 = LoginActivity.getAppRef().m_ActualStationList.get(i);
				if (node!=null && node1 != null && node.stationSID.equals(node1.stationSID))
				{
					iId = i;
					break;
				}				
			}
			if (iId >= 0)
			{
				Intent intent = new Intent(this, StationActivity.class);
				intent.putExtra(globalconfig.INTENT_EXTRA1, iId);
				activityIn(intent);
			}
		}
			break;
		case R.id.imageBtnDown:
		{
			// Moving only shifts the views by one height with setY and swaps them in mStationList.
			// The child order inside mContentView stays the same. The last card cannot move down.
			RelativeLayout view = (RelativeLayout) v.getParent();
			int viewIndex = mStationList.indexOf(view);
			if (viewIndex < mStationList.size() - 1)
			{
				View viewNext = mStationList.get(viewIndex + 1); 
				view.setY(view.getHeight() + view.getY());
				viewNext.setY(viewNext.getY() - viewNext.getHeight());
				Collections.swap(mStationList, viewIndex, viewIndex + 1);
			}
		}
			break;
		case R.id.imageBtnEdit:
			// In edit mode, taps on card backgrounds are switched off so they do not open a
			// station while reordering.
			mImageBtnEdit.setVisibility(View.GONE);
			mBottomBarOP.setVisibility(View.VISIBLE);
			showUpDownButton(View.VISIBLE);
			setContentCilck(false);	
			break;
		case R.id.imageBtnUp:
		{
			RelativeLayout view = (RelativeLayout) v.getParent();
			int viewIndex = mStationList.indexOf(view);
			// The first card cannot move up.
			if (viewIndex > 0)
			{
				View viewLast = mStationList.get(viewIndex - 1);
				view.setY(view.getY() - view.getHeight());
				viewLast.setY(viewLast.getY() + viewLast.getHeight());
				Collections.swap(mStationList, viewIndex, viewIndex - 1);
			}
		}
			break;
		case R.id.logout:
		{
			Intent intent = new Intent(this, SettingActivity.class);
			intent.putExtra("MsgCount", nMsgCount);
			activityIn(intent);			
		}
		break;
		case R.id.menu:
		{
			Intent intent = new Intent(this, StationGroupActivity.class);
			activityIn(intent);	
		}
			break;
		case R.id.setting:
		{
			Intent intent = new Intent(this, SettingActivity.class);
			activityIn(intent);			
		}
		break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  
		// Any child result other than RESULT_OK also closes this screen and passes result 1 up.
		if (resultCode != RESULT_OK)
		{
			this.setResult(1, getIntent());
			this.finish();
			overridePendingTransition(R.animator.in_from_left,
					R.animator.out_to_right);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The back key is swallowed, so it never closes the home screen.
        if(keyCode==KeyEvent.KEYCODE_BACK){  
            return true;  
        }else{  
            return super.onKeyDown(keyCode, event);  
        }
    }
}
