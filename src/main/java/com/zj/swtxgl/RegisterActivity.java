/*
 * Registration screen that shows an agreement dialog on open, requests an SMS verification code
 * for a phone number, and submits username, password, phone and code to the server. Both requests
 * run on background threads and report back through mHandle, whose message code picks the
 * reaction: 0 a generic failure dialog, 1 the server's reason, 2 a "code sent" toast, 3 closing
 * the screen. Between onStart and onStop an SMS receiver watches incoming messages and copies the
 * code from a matching one into the code field. A loading dialog is shown before each request and
 * dismissed by the handler, and each thread path posts exactly one message.
 */
package com.zj.swtxgl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zj.swtxgl.network.ZjswHttp;

public class RegisterActivity extends Activity implements View.OnClickListener{
	/**
	 * Set in onClick just before a request thread starts; handleMessage dismisses it, so it relies
	 * on a request having been started first.
	 */
	DialogLoading mWaiting = null;
	public String mLoginToekn = null;
	
	EditText etUsername = null;
	EditText etPassword = null;
	EditText etCellphone = null;
	EditText etVcode = null;
	/**
	 * Built on the main thread in onCreate, so handleMessage runs on that thread and can touch
	 * views even though the senders are worker threads.
	 */
	private Handler mHandle = null; 
	/**
	 * The same instance is registered in onStart and unregistered in onStop; unregister needs this
	 * exact object.
	 */
	SMS_Receiver mBroadcastReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		initUI();
		
		mHandle = new Handler()
		{
            @Override  
			public void handleMessage(Message msg) 
			{  
            	super.handleMessage(msg);
            	// Dismissed before the switch, so every message code, known or not, clears the
            	// loading dialog.
            	mWaiting.dismiss();
                       				
        		switch(msg.what)
				{
            	// Code 0: no reply, a reply with fewer than two comma fields, or a first field
            	// that is neither True nor False; shows a fixed failure text.
            	case 0:
        			AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
			        builder.setTitle(R.string.app_exitdlg_title);
			        builder.setMessage(R.string.app_login_loginfail);
				    builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener()
				    					     {
	    					                    public void onClick(DialogInterface dialog, int which)
	    					                    {
	    					                    }
				    					     });
	                builder.show();
					break;
        		case 1:
        			// Code 1 carries the second comma field of the server reply as the text to
        			// show.
        			String strRet = (String) msg.obj;
        			AlertDialog.Builder builder2 = new AlertDialog.Builder(RegisterActivity.this);
			        builder2.setTitle(R.string.app_exitdlg_title);
			        builder2.setMessage(strRet);
				    builder2.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener()
				    					     {
				    	                        public void onClick(DialogInterface dialog, int which)
				    	                        {
				    	                        }
				    					     });
					builder2.show();
					break;
				case 2:
					Toast.makeText(RegisterActivity.this, "验证码将通过短信发送", Toast.LENGTH_SHORT).show();
					break;
				// Code 3 is only sent after a successful registration and closes this screen.
				case 3:
					finish();
					break;
        		}
			}
        };
        
        // Created here but only registered in onStart, which runs after onCreate.
        mBroadcastReceiver = new SMS_Receiver();
        
        showProtocal();
	}
	
	/**
	 * Loads the agreement page into a WebView inside a dialog; agreeing only closes the dialog,
	 * while declining finishes the activity.
	 */
	public void showProtocal(){
		
		View dialogView = LayoutInflater.from(this).inflate(R.layout.view_protocal, null);
		WebView webView = (WebView) dialogView.findViewById(R.id.protocal);
		webView.loadUrl("http://app.service.example/app/RegAgreement.html");
		
		AlertDialog.Builder b = new AlertDialog.Builder(this)
				.setTitle("注册协议")
				.setView(dialogView)
				.setPositiveButton("同意", new AlertDialog.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				})
				.setNegativeButton("不同意", new AlertDialog.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});
		b.show();
	}
	
	

	protected void onStart()
	{
		super.onStart();
    	IntentFilter mfFilter = new IntentFilter();
    	// Registering at runtime ties SMS listening to the time the screen is started.
    	mfFilter.addAction("android.provider.Telephony.SMS_RECEIVED"); 
    	registerReceiver(mBroadcastReceiver, mfFilter);
	}

	protected void onStop()
	{
		super.onStop();
		// Pairs with the registerReceiver in onStart; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(mBroadcastReceiver);
	}

	private void initUI() 
	{
		Button bt = (Button) findViewById(R.id.gobtn);
		bt.setOnClickListener(this);
		
		bt = (Button) findViewById(R.id.vcodebtn);
		bt.setOnClickListener(this);
		
		etUsername = (EditText) findViewById(R.id.username);
		etPassword = (EditText) findViewById(R.id.password);
		etCellphone = (EditText) findViewById(R.id.cellphone);
		etVcode = (EditText) findViewById(R.id.vcode);
		
		TextView tv = (TextView) findViewById(R.id.version);
		// Shows only the prefix when getVersionName falls back to an empty string.
		tv.setText("版本：" + getVersionName());
		
		findViewById(R.id.tv_user_agreement).setOnClickListener(this);
		findViewById(R.id.tv_privacy).setOnClickListener(this);
	}
	
	/**
	 * Reads this package's versionName from PackageManager; any exception during the lookup yields
	 * an empty string.
	 */
	private String getVersionName()
    {    
        // 获取packagemanager的实例  
         PackageManager packageManager = getPackageManager();
         // getPackageName()是当前应用的包名  
         PackageInfo packInfo;
         try
         {
        	 packInfo = packageManager.getPackageInfo(getPackageName(),0);
             String version = packInfo.versionName;
             return version;
         } catch (Exception e)
         {
        	 return "";
         }
    }  
	
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.vcodebtn:
			// Counts characters only; for example, a 10-character entry is rejected, while any 11
			// characters pass.
			if(etCellphone.length() != 11)
			{
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			mWaiting = DialogLoading.show(this);
			Thread t1 = new Thread()
			{
				public void run() 
				{
					// The reply is comma-separated text: the first field is True or False, the
					// second a message.
					String strRet = ZjswHttp.get("https://app.service.example/app/GetPhoneCode.ashx?phone=" + etCellphone.getText().toString());
					if(strRet != null)
					{
						// Example: "False,already used" gives ["False", "already used"] and code
						// 1. "True,ok" gives code 2. "True," splits to one element because
						// trailing empty strings are dropped, so it ends as code 0.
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
								if(st[0].equalsIgnoreCase("True")) 	// 验证码已发送
								{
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
					msg.what = 0;
					mHandle.sendMessage(msg);
				}
			};
			t1.start();
			break;
		case R.id.gobtn:
			// All four fields are required, and the phone number must again be exactly 11
			// characters.
			if(etCellphone.length() != 11 || etUsername.length() == 0 || etPassword.length() == 0 || etVcode.length() == 0)
			{
				Toast.makeText(this, "请填写注册信息", Toast.LENGTH_SHORT).show();
				break;
			}
			mWaiting = DialogLoading.show(this);
			Thread t = new Thread()
			{
				public void run() 
				{
					// Each value passes through Uri.encode so characters such as & or spaces
					// cannot split the query string.
					String strRet = ZjswHttp.get("https://app.service.example/app/reg.ashx?username=" + Uri.encode(etUsername.getText().toString()) + "&password=" + Uri.encode(etPassword.getText().toString()) + "&phone=" + Uri.encode(etCellphone.getText().toString()) + "&code=" + Uri.encode(etVcode.getText().toString()));
					if(strRet != null)
					{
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
								if(st[0].equalsIgnoreCase("True")) 	// 注册成功
								{
									Message msg = new Message();
									// Code 3 makes the handler finish the activity.
									msg.what = 3;
									mHandle.sendMessage(msg);
									return;
								}
							}
						}
					}
					
					// 请求失败或返回格式无法识别
					Message msg = new Message();
					msg.what = 0;
					mHandle.sendMessage(msg);
				}
			};
			t.start();
			break;
		case R.id.tv_user_agreement:
			// Both links open the given page in a separate web view activity with the given title.
			UseAgreementAndPrivacyClauseWebViewActivity.launch(this,"http://203.0.113.5/RegAgreement.html","用户协议");
			break;
		case R.id.tv_privacy:
			UseAgreementAndPrivacyClauseWebViewActivity.launch(this,"http://www.service.example/app/Agreement.html","隐私条款");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Inner class, so it can write straight into this activity's etVcode field.
	 */
	private final class SMS_Receiver extends BroadcastReceiver  
    {  
          public void onReceive(Context context, Intent intent)  
          {           
        	  if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
        	  {						
				    // The "pdus" extra holds the raw message PDUs; each one is decoded and checked
				    // on its own.
				    Object[] pdus = (Object[]) intent.getExtras().get("pdus");
				    for (int i = 0; i < pdus.length; i++)
				    {  					 
				    	SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdus[i]);
				    	String str = msg.getDisplayMessageBody();
				    	// Only bodies that contain the fixed registration-code marker text are
				    	// used.
				    	if(str.contains("【浙江省水文局】云测用户注册校验码"))
				    	{
				    		// 提取末尾6位校验码
				    		int len = str.length();
				    		// Takes the last six characters, e.g. a body ending in ":482913" fills
				    		// "482913". The marker is longer than six characters, so len - 6 is
				    		// never negative here.
				    		etVcode.setText(str.substring(len - 6, len));
				    	}
				    }  
			  }
          }  
    }  
	
	
	
}
