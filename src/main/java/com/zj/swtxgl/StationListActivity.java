/*
 * Shows the stations of one station group, picked by an index in the launching intent, as a list
 * of tappable rows, and lets the user scan a QR code to open equipment management. Each onResume
 * shows a loading dialog and starts a background thread. That thread fetches the group's stations
 * over HTTP, stores them in the login activity's shared station list and posts a message to the
 * main-thread Handler, which dismisses the dialog and then either shows an error or rebuilds the
 * rows. Row taps and the delete and find screens all read that same shared list, so its order
 * decides what each row index means. The add icon opens a popup whose QR entry checks the camera
 * permission, launches the scanner and exchanges the scanned text for equipment data.
 */
package com.zj.swtxgl;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tzt.zxinglib.android.CaptureActivity;
import com.tzt.zxinglib.bean.ZxingConfig;
import com.tzt.zxinglib.common.Constant;
import com.zj.swtxgl.equipment.EquipInfo;
import com.zj.swtxgl.equipment.EquipmentManagerActivity;
import com.zj.swtxgl.equipment.response.EquipInfoResponse;
import com.zj.swtxgl.equipment.utils.EquipConstant;
import com.zj.swtxgl.network.GsonUtils;
import com.zj.swtxgl.network.NetworkCallback;
import com.zj.swtxgl.network.NetworkConfig;
import com.zj.swtxgl.struct.StationGroupNode;
import com.zj.swtxgl.struct.StationNode;
import com.zj.swtxgl.util.DimenUtils;
import com.zj.swtxgl.util.ToastUtils;
import com.zj.swtxgl.network.ZjswHttp;
import com.zj.swtxgl.util.globalconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StationListActivity extends NewBasicActivity implements View.OnTouchListener,View.OnClickListener
{

	LinearLayout mContentView = null;
	/**
	 * Static handle to the latest created instance, assigned at the end of onCreate and returned
	 * by getAppRef; it is null until the first onCreate finishes.
	 */
	private static StationListActivity appRef = null;
	private Handler mHandle =null;
	private PopupWindow mPopupWindow;
	private static final int REQUEST_CODE_SCAN = 12;
	
	/**
	 * Created in onResume before the fetch thread starts; the Handler dismisses it on every
	 * message it receives, code 0 included.
	 */
	DialogLoading mWaiting = null;
	public static StationListActivity getAppRef()
	{
		return appRef;
	}
	/**
	 * Group whose stations are listed; InitUI reads its name for the title and onResume reads its
	 * id and station count for the request.
	 */
	public StationGroupNode mCurrentGroup =null;
	/**
	 * Set from the fourth comma-separated field of the list reply, and UpdateContent uses it to
	 * show or hide the delete/find bar; it keeps its previous value when that field is absent.
	 */
	private boolean isShowDelAndSearch = false;
    private RelativeLayout mBottomBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stationlist);
		
		int iId = this.getIntent().getIntExtra(globalconfig.INTENT_EXTRA1, 0);
	    // Must run before InitUI, which reads the group's name; the extra defaults to 0, so a
	    // missing extra selects the first group in the login activity's list.
	    mCurrentGroup = LoginActivity.getAppRef().m_ActualStationGroupList.get(iId);
		InitUI();
		
		// Created on the main thread so messages from the fetch thread run there. Code 1 carries
		// error text in obj and shows it, code 2 rebuilds the rows from the refreshed list, and
		// any other code (0 is sent for a missing or unrecognized reply) only closes the loading
		// dialog.
		mHandle = new Handler(){
		    @Override
		    public void handleMessage(Message msg)
		    {
			super.handleMessage(msg);
			mWaiting.dismiss();
			switch (msg.what)
			{
			case 1:
			{
			    Toast.makeText(StationListActivity.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
			}
			break;
			case 2:
			{
                UpdateContent();
			}
			break;
			default:
			    break;
			}
		    }
		};
		appRef = this;
	}

	public void InitUI()
	{
		mContentView = (LinearLayout)findViewById(R.id.contentViewContainer);
		
		Button tb=(Button)findViewById(R.id.button1);
		tb.setOnClickListener(this);

		
		RelativeLayout del=(RelativeLayout)findViewById(R.id.delete);
		del.setOnClickListener(this);
		RelativeLayout find=(RelativeLayout)findViewById(R.id.find);
		find.setOnClickListener(this);

		TextView tv=(TextView)findViewById(R.id.textView1);
		tv.setText(mCurrentGroup.stationGroupName);

        /**
         * 判断是否为我的测站，决定是否显示加号
         * */
		ImageView mIvAdd = (ImageView) findViewById(R.id.iv_add);
		// Only groups whose name starts with this prefix get the add icon; INVISIBLE rather than
		// GONE keeps the icon's space in the layout.
		if (mCurrentGroup.stationGroupName.startsWith("我的测站")) {
            mIvAdd.setVisibility(View.VISIBLE);
        } else {
            mIvAdd.setVisibility(View.INVISIBLE);
        }
        mIvAdd.setOnClickListener(this);
        
        mBottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
	}

	/**
	 * Rebuilds every row from the shared station list in list order. Each row's tag is its list
	 * index, and onClick passes that index to StationActivity, so the rows must be rebuilt
	 * whenever the list changes.
	 */
	public void UpdateContent()
	{
        mBottomBar.setVisibility(isShowDelAndSearch ? View.VISIBLE : View.GONE);
		mContentView.removeAllViews();
		int isize = LoginActivity.getAppRef().m_ActualStationList.size();
		for(int i=0;i<isize;i++)
		{
			View view =LayoutInflater.from(this).inflate(R.layout.activity_stationlist_cell,null);
			 TextView tv = (TextView)view.findViewById(R.id.stationname);
			StationNode  stationNode = LoginActivity.getAppRef().m_ActualStationList.get(i);
			String sStationName =stationNode.stationName;
			// Names longer than 8 characters are cut, so a 10-character name shows its first 8
			// characters followed by "..". A null name is passed to setText as is.
			if (sStationName !=null && sStationName.length()>8){
			 tv.setText(sStationName.substring(0, 8) + "..");
			}else {
                tv.setText(sStationName);
            }
			 TextView tv1 = (TextView)view.findViewById(R.id.stationsid);
			String sStationID =stationNode.stationSID;
			// SIDs are cut at 5 characters, so "1234567" shows as "SID:12345.."; a null SID shows
			// as "SID:null" through string concatenation.
			if (sStationID !=null && sStationID.length()>5){
                tv1.setText("SID:" + sStationID.substring(0, 5) + "..");
            }else {
                tv1.setText("SID:" + sStationID);
            }
			 TextView tv2 =(TextView)view.findViewById(R.id.stationrefreshtime);
             tv2.setText(stationNode.resfreshTime);
			mContentView.addView(view,new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(45)));
			view.setTag(i);
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
        // Shown before the thread starts so the Handler always has a dialog to dismiss when the
        // reply arrives.
        mWaiting = DialogLoading.show(this);
		new Thread()
    	{
    		@Override
    		public void run()
    		{
    			// Asks for the whole group in one page by using the group's station count as the
    			// page size, with page index 1.
    			String strRet = ZjswHttp
    					.get("https://station-cloud.example/app/mygroupstationlist.ashx?token="
    							+ LoginActivity.getAppRef().mLoginToekn
    							+ "&Gid="
    							+mCurrentGroup.stationGroupID
    							+ "&PageSize="
    							+ mCurrentGroup.stationCount
    							+ "&PageIndex=1");

    			if (strRet != null)
    			{
    				// The reply is comma-separated: field 0 is True or False, field 1 a message,
    				// field 2 the station payload and field 3 the delete/find flag. Because of
    				// this split, the parser receives only the text between the second and third
    				// commas.
    				String[] st = strRet.split("\\,");
    				if (st.length > 1 )
    				{
    					// For example, "False,some text" sends code 1 with "some text" as the
    					// toast.
    					if (st[0].equalsIgnoreCase("False"))
    					{
    						Message msg = new Message();
    						msg.what = 1;
    						msg.obj = st[1];
    						mHandle.sendMessage(msg);
    						return;
    					}
    					else
    					if (st.length > 1 && st[0].equalsIgnoreCase("True"))
    					{
                            // "True,ok" yields an empty station list, while "True,ok,<data>,true"
                            // parses <data> for this group and shows the bottom bar.
                            StationNode node = new StationNode();
    					    if (st.length > 2) {
                                LoginActivity.getAppRef().m_ActualStationList = node.ParseActualNodeFromURL(st[2],mCurrentGroup.stationGroupID);
                            } else {
                                LoginActivity.getAppRef().m_ActualStationList = new ArrayList<StationNode>();
                            }
                            if (st.length > 3) {
                                isShowDelAndSearch = st[3].equalsIgnoreCase("true");
                            }
    						Message msg = new Message();
    						msg.what = 2;
    						mHandle.sendMessage(msg);
    						return;
    					}
    				}
    			}
    			{
    				// Reached on a null reply, on a reply without a comma, or when the first field
    				// is neither True nor False; code 0 only closes the dialog.
    				Message msg = new Message();
    				msg.what = 0;
    				mHandle.sendMessage(msg);
    			}
    		};

    	}.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false leaves the event to the view's normal touch handling.
		return false;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Closes the add popup when the screen pauses so it does not stay open over a paused
		// activity.
		if (null != mPopupWindow && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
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

		case R.id.delete:
		{
			Intent intent = new Intent(this,StationListDeleteActivity.class);
			activityIn(intent);
		}
		break;
		
		case R.id.find:
		{
			Intent intent = new Intent(this,StationListFindActivity.class);
			activityIn(intent);
		}
		break;

		case R.id.stationlistcell:
		{
		    // The tag set in UpdateContent is this row's index in the shared station list.
		    int iId = Integer.parseInt(view.getTag().toString());
			Intent intent = new Intent(this,StationActivity.class);
			intent.putExtra(globalconfig.INTENT_EXTRA1,iId);
		    activityIn(intent);
		}
		break;
		case R.id.iv_add :{
			initPopupWindow(view);

		}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the popup once and reuses it, so only the view inflated on the first call is ever
	 * shown and carries the listeners. The popup is focusable and outside-touchable, so a tap
	 * outside it dismisses it.
	 */
	private void initPopupWindow(View parent) {
		View view = LayoutInflater.from(StationListActivity.this).inflate(R.layout.popup_window_add,null,false);
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(view,
					DimenUtils.dp2px(135),
					ViewGroup.LayoutParams.WRAP_CONTENT,
					true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOnDismissListener(() -> {
				WindowManager.LayoutParams tempLayoutParams = getWindow().getAttributes();
				tempLayoutParams.alpha = 1.0f;
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				getWindow().setAttributes(tempLayoutParams);
			});
			view.findViewById(R.id.ll_qr_add_devices).setOnClickListener(v -> {
                requestCameraPerssion();
            });

		}

		mPopupWindow.setAnimationStyle(R.style.add_pop_animation);
		mPopupWindow.showAsDropDown(parent,0,0);

		// The window is set to full opacity with dimming cleared both here and in the dismiss
		// listener, so the screen behind the popup is not dimmed.
		WindowManager.LayoutParams tempLayoutParams = getWindow().getAttributes();
		tempLayoutParams.alpha = 1.0f;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(tempLayoutParams);
	}

	/**
	 * Request code 11 must match the check in onRequestPermissionsResult; when the permission is
	 * already granted, the scanner opens directly.
	 */
	private void requestCameraPerssion() {
        if (ContextCompat.checkSelfPermission(StationListActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            //申请相机权限
            ActivityCompat.requestPermissions(StationListActivity.this,
                    new String[]{Manifest.permission.CAMERA},11);
        } else {
            startCapture();
        }
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 11) {
            // Only the first result is checked because exactly one permission was requested.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCapture();
            } else {
                ToastUtils.showShort(StationListActivity.this, "您拒绝打开相机权限，二维码扫描功能无法使用");
            }
        }
    }

    private void startCapture() {
		Intent intent = new Intent(StationListActivity.this, CaptureActivity.class);
		ZxingConfig config = new ZxingConfig();
		config.setPlayBeep(true);//是否播放扫描声音
		config.setShake(true);//是否震动
		config.setDecodeBarCode(true);//是否扫描条形码
		config.setReactColor(R.color.qr_scan_react);//设置扫描框四个角的颜色
		config.setFrameLineColor(R.color.qr_scan_frame_Line);//设置扫描框边框颜色
		config.setScanLineColor(R.color.qr_scan_react);//设置扫描线的颜色
		config.setFullScreenScan(false);//是否全屏扫描，设为false则只会在扫描框中扫描
		// The scanner reads its options from the "zxingConfig" extra, and REQUEST_CODE_SCAN routes
		// its result back to onActivityResult.
		intent.putExtra("zxingConfig", config);
		startActivityForResult(intent, REQUEST_CODE_SCAN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled scans and other request codes; the decoded text comes from the
		// library's result extra.
		if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK && data != null) {
			getSid(data.getStringExtra(Constant.CODED_CONTENT));
		}
	}

	//扫描结果换取设备信息，打开设备管理
	private void getSid(final String qrCode) {
		// Sends the equipment token and the raw scanned text. On success the JSON reply is mapped
		// to EquipInfoResponse, tagged with the scanned code and handed to the equipment manager
		// screen; on error the error text is shown.
		Map<String, String> params = new HashMap<>();
		params.put("token", EquipInfo.get().getToken());
		params.put("qrcode", qrCode);
		ZjswHttp.get(NetworkConfig.HTTP_BASE + NetworkConfig.HTTP_CONTENT_GET_SID, params, new NetworkCallback() {
			@Override
			public void onSuccess(String result) {
				EquipInfoResponse info = GsonUtils.get().fromJson(result, EquipInfoResponse.class);
				info.mQrCode = qrCode;
				Intent intent = new Intent(StationListActivity.this, EquipmentManagerActivity.class);
				intent.putExtra(EquipConstant.TO_EQUIPMENT_VERIFY_DATA, info);
				activityIn(intent);
			}

			@Override
			public void onError(String error) {
				ToastUtils.showShort(StationListActivity.this, error);
			}
		});
	}

}
