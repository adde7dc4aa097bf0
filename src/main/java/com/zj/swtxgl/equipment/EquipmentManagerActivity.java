/*
 * Maintains one device passed in through the intent. Once its password is verified, the user can
 * change its station ID, its password, or its station name and area, and can activate it.
 * Callbacks from the top and bottom layout widgets call the request methods here. Each request
 * sends the shared user token from EquipInfo.get(), and every request except verify also sends the
 * device mtoken that verify stores in mEquipInfo. Successful requests write the new values back
 * into mEquipInfo and return both layouts to their verified view, and the right icon shows only
 * while mEquipInfo.state is 0.
 */
package com.zj.swtxgl.equipment;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.zj.swtxgl.NewBasicActivity;
import com.zj.swtxgl.R;
import com.zj.swtxgl.equipment.response.EquipInfoResponse;
import com.zj.swtxgl.equipment.response.StationInfoResponse;
import com.zj.swtxgl.equipment.utils.EquipConstant;
import com.zj.swtxgl.equipment.widget.EquipManagerBottomLayout;
import com.zj.swtxgl.equipment.widget.EquipManagerTopLayout;
import com.zj.swtxgl.network.GsonUtils;
import com.zj.swtxgl.network.NetworkCallback;
import com.zj.swtxgl.network.ZjswHttp;
import com.zj.swtxgl.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 设备管理
 */
public class EquipmentManagerActivity extends NewBasicActivity implements View.OnClickListener {

    private Button mBtnBack;
    private TextView mTvTitle;
    private ImageView mIvRight;

    private EquipManagerTopLayout mTopLayout;
    private EquipManagerBottomLayout mBottomLayout;

    private TextView mTvNearly;

    /**
     * Device being edited, read from the intent in onCreate; it holds the tokens, password and
     * station fields that the requests send and update.
     */
    private EquipInfoResponse mEquipInfo;

    /**
     * Last location fix; both values start at 0, and onEditID treats only positive values as a
     * known position.
     */
    private double lng = 0;
    private double lat = 0;
    /**
     * Created anew by each getLocaiton call and released either on a successful fix or in
     * onDestroy.
     */
    private AMapLocationClient mlocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is read before initData, which dereferences mEquipInfo, so the screen cannot start
        // without this extra.
        mEquipInfo = (EquipInfoResponse) getIntent().getSerializableExtra(EquipConstant.TO_EQUIPMENT_VERIFY_DATA);
        setContentView(R.layout.activity_equipment_maintain);
        initView();
        initData();
        bindListener();
    }

    private void initView() {
        mBtnBack = findViewById(R.id.btn_left);
        mTvTitle = findViewById(R.id.tv_center_title);
        mIvRight = findViewById(R.id.iv_right);

        mTopLayout = findViewById(R.id.top_layout);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mTvNearly = findViewById(R.id.tv_nearly);
    }

    private void initData() {
        mIvRight.setImageResource(R.drawable.yes_icon);
        mTvTitle.setText(R.string.equipment_manager);

        mTopLayout.setSid(mEquipInfo.sid);
        mBottomLayout.setStnName(mEquipInfo.stnm);
        mBottomLayout.setShi(mEquipInfo.shi);
        mBottomLayout.setXian(mEquipInfo.xian);
    }

    private void bindListener() {
        mIvRight.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        // Top layout actions are routed to the request methods below; editing the password also
        // hides the activate icon and resets the bottom layout.
        mTopLayout.setOnLayoutClickListener(new EquipManagerTopLayout.OnLayoutClickListener() {
            @Override
            public void verfifyEquip(String equipPsw) {
                verify(equipPsw);
            }

            @Override
            public void reSetID(int id, String equipPsw) {
                resetID(id, equipPsw);
            }

            @Override
            public void resetPassWord(String pwd) {
                resetPassword(pwd);
            }

            @Override
            public void onEditID() {
                // With a stored fix the nearby stations are fetched directly; otherwise permission
                // and location are obtained first, and the location callback then fetches them.
                if (lng > 0 && lat > 0) {
                    getStationInfo(lng, lat);
                } else {
                    getLocationPerssions();
                }
            }

            @Override
            public void onEditPassword() {
                mIvRight.setVisibility(View.INVISIBLE);
                mBottomLayout.setDefaultView();
            }
        });
        mBottomLayout.setOnModifyStationInfoListener(new EquipManagerBottomLayout.OnClickOfBottomListener() {
            @Override
            public void selectStation(StationInfoResponse.StationInfo stationInfo) {
                // Fills both layouts from the chosen nearby station; resetID later reads the name,
                // city and county back from the bottom layout.
                mTopLayout.setSid(stationInfo.sid);
                mTvNearly.setVisibility(View.GONE);
                mBottomLayout.setDefaultView();
                mBottomLayout.setStnName(stationInfo.name);
                mBottomLayout.setShi(stationInfo.shi);
                mBottomLayout.setXian(stationInfo.xian);
            }

            @Override
            public void onEdit() {
                // Editing station info hides the nearby label and the activate icon and switches
                // the top layout to its completed state.
                mTvNearly.setVisibility(View.GONE);
                mIvRight.setVisibility(View.INVISIBLE);
                mTopLayout.setCompleteEdit();
            }

            @Override
            public void onModifyInfo() {
                modifyStationInfo();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;

            case R.id.iv_right:
                //激活
                if (!TextUtils.isEmpty(mEquipInfo.stnm) && !TextUtils.isEmpty(mEquipInfo.shi) && !TextUtils.isEmpty(mEquipInfo.xian)) {
                    // Activation only sets state to 1 locally and shows the success dialog, whose
                    // dismissal returns result code 1001; no request is sent, and the changed
                    // object is not put into a result intent.
                    mEquipInfo.state = 1;
                    mIvRight.setVisibility(View.INVISIBLE);
                    initSuccessDialog("激活");
                } else {
                    ToastUtils.showShort("站名（或市县）不能为空");
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client keeps retrying after location errors, so it is released here in case a fix
        // never arrived.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    /**
     * 验证密码
     *
     * @param password
     */
    private void verify(String password) {
        showDialog();
        String url = "https://www.station-service.example/app/machine/verifypassword.ashx";
        Map<String, String> params = new HashMap<>();
        String date = EquipConstant.getCureentDateYYYYMMDD();
        // The key is the encrypted form of the QR code, the password and the current date joined
        // as qrCode|password|date.
        String notPswkey = mEquipInfo.mQrCode + "|" + password + "|" + date;
        params.put("token", EquipInfo.get().getToken());
        params.put("key", EquipConstant.encryptionKey(notPswkey));
        ZjswHttp.get(url, params, new NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                closeDialog();
                // The password is stored once the server answers; a response without mtoken only
                // prints the stack trace, and the screen still switches to its verified view.
                mEquipInfo.mEquipPsw = password;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    mEquipInfo.mEquipToken = jsonObject.getString("mtoken");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mTopLayout.setVerfySuccessView();
                mBottomLayout.setVerfySuccessView();
                mTvNearly.setVisibility(View.GONE);
                // The activate icon reappears only for a device whose state is still 0.
                mIvRight.setVisibility(mEquipInfo.state == 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onError(String message) {
                closeDialog();
                ToastUtils.showShort(message);
            }
        });
    }

    /**
     * 获取定位权限  并开启定位
     */
    private void getLocationPerssions() {
        // Without the permission, API 23 and above ask for it with request code 100, which
        // onRequestPermissionsResult handles; older versions do nothing here.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //请求定位服务
            getLocaiton();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This matches the code 100 used in getLocationPerssions; only the first result is checked
        // because only one permission is requested.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//申请通过了
                getLocaiton();
            } else {
                ToastUtils.showShort("您拒绝了打开定位权限，无法使用定位服务");
            }
        }
    }

    private void getLocaiton() {
        // Destroys any earlier client so it stops reporting fixes before the new one starts.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        mlocationClient = new AMapLocationClient(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // The client is stopped and destroyed after a successful fix; on error it keeps
        // retrying every 2 seconds until the next request or until the screen is destroyed.
        mlocationClient.setLocationListener(aMapLocation -> {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    Log.d("TAGGGGG", "拿到经纬度");
                    lng = aMapLocation.getLongitude();
                    lat = aMapLocation.getLatitude();
                    getStationInfo(lng, lat);

                    mlocationClient.stopLocation();
                    mlocationClient.onDestroy();

                } else {
                    Log.e("TAGGGGG", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }

        });//设置定位回调监听
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度
        mLocationOption.setInterval(2000);//设置定位间隔
        // Options are applied before startLocation, so the first request already uses high
        // accuracy and the 2000 ms interval.
        mlocationClient.setLocationOption(mLocationOption);//设置定位参数
        mlocationClient.startLocation();//启动定位
        // This progress dialog stays open until a callback in getStationInfo closes it.
        showDialog();
    }

    /**
     * 获取附近站的信息
     *
     * @param lng
     * @param lat
     */
    private void getStationInfo(double lng, double lat) {
        String url = "https://www.station-service.example/app/machine/getnearbystation.ashx";
        Map<String, String> params = new HashMap<>();
        params.put("token", EquipInfo.get().getToken());
        // Coordinates are sent as their String.valueOf decimal text.
        params.put("lng", String.valueOf(lng));
        params.put("lat", String.valueOf(lat));
        ZjswHttp.get(url, params, new NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                closeDialog();
                StationInfoResponse stationInfo = GsonUtils.get().fromJson(response, StationInfoResponse.class);
                // A null or empty list leaves the screen unchanged apart from a toast; a non-empty
                // one switches the top layout to ID reset mode and the bottom layout to a
                // selectable list.
                if (stationInfo != null && stationInfo.list != null && stationInfo.list.size() > 0) {//请求成功显示附近站
                    mTvNearly.setVisibility(View.VISIBLE);
                    mTopLayout.setResetIDView();
                    mBottomLayout.setListView(stationInfo.list);
                    mIvRight.setVisibility(View.INVISIBLE);
                } else {
                    ToastUtils.showShort(mContext, "附近测站测站信息为空，无法修改ID");
                }
            }

            @Override
            public void onError(String message) {
                closeDialog();
                ToastUtils.showShort(message);
            }
        });
    }

    /**
     * 更新ID
     */
    private void resetID(int id, String equipPsw) {
        // Sends the device mtoken, the new station ID and the password; on success the name, city
        // and county are taken from the bottom layout, which selectStation filled.
        String url = "https://www.station-service.example/app/machine/replace.ashx";
        Map<String, String> params = new HashMap<>();
        params.put("token", EquipInfo.get().getToken());
        params.put("mtoken", mEquipInfo.mEquipToken);
        params.put("sid", String.valueOf(id));
        params.put("password", equipPsw);
        ZjswHttp.get(url, params, new NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                closeDialog();
                mTopLayout.setVerfySuccessView();
                mBottomLayout.setVerfySuccessView();
                mTvNearly.setVisibility(View.GONE);

                // mEquipInfo is updated only after the server accepts, so a failed request leaves
                // the old ID and password in place.
                mEquipInfo.sid = id;
                mEquipInfo.mEquipPsw = equipPsw;
                mEquipInfo.stnm = mBottomLayout.getStnName();
                mEquipInfo.shi = mBottomLayout.getShi();
                mEquipInfo.xian = mBottomLayout.getXian();
                mIvRight.setVisibility(mEquipInfo.state == 0 ? View.VISIBLE : View.INVISIBLE);
                initSuccessDialog("操作");
            }

            @Override
            public void onError(String message) {
                closeDialog();
                ToastUtils.showShort(message);
            }
        });

    }

    /**
     * 重置密码
     *
     * @param pwd
     */
    private void resetPassword(String pwd) {
        showDialog();
        // Sends the new password with the device mtoken; the stored password changes only on
        // success.
        String url = "https://www.station-service.example/app/machine/uppassword.ashx";
        Map<String, String> params = new HashMap<>();
        params.put("token", EquipInfo.get().getToken());
        params.put("mtoken", mEquipInfo.mEquipToken);
        params.put("password", pwd);
        ZjswHttp.get(url, params, new NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                closeDialog();
                mTopLayout.setVerfySuccessView();
                mBottomLayout.setVerfySuccessView();
                mTvNearly.setVisibility(View.GONE);

                mEquipInfo.mEquipPsw = pwd;
                mIvRight.setVisibility(mEquipInfo.state == 0 ? View.VISIBLE : View.INVISIBLE);
                initSuccessDialog("操作");
            }

            @Override
            public void onError(String message) {
                closeDialog();
                ToastUtils.showShort(message);
            }
        });
    }

    /**
     * 修改市、县、站名
     */
    private void modifyStationInfo() {
        // Station name, city and county must all be non-empty before anything is sent.
        if (!TextUtils.isEmpty(mBottomLayout.getStnName()) && !TextUtils.isEmpty(mBottomLayout.getShi()) && !TextUtils.isEmpty(mBottomLayout.getXian())) {//市、县、站名不能为空
            //没有修改  不需要掉接口
            if (mBottomLayout.getStnName().equals(mEquipInfo.stnm) && mBottomLayout.getCountyId() == 0) {
                mTopLayout.setVerfySuccessView();
                mBottomLayout.setVerfySuccessView();
                mIvRight.setVisibility(mEquipInfo.state == 0 ? View.VISIBLE : View.INVISIBLE);
                mTvNearly.setVisibility(View.GONE);
                return;
            }

            showDialog();
            String url = "https://www.station-service.example/app/machine/setstationinfo.ashx";
            Map<String, String> params = new HashMap<>();
            params.put("token", EquipInfo.get().getToken());
            params.put("mtoken", mEquipInfo.mEquipToken);
            params.put("sid", String.valueOf(mEquipInfo.sid));
            params.put("stnm", mBottomLayout.getStnName());
            // A county id of 0 is sent when only the station name changed.
            params.put("areaid", String.valueOf(mBottomLayout.getCountyId()));
            ZjswHttp.get(url, params, new NetworkCallback() {
                @Override
                public void onSuccess(String response) {
                    closeDialog();
                    mTopLayout.setVerfySuccessView();
                    mBottomLayout.setVerfySuccessView();
                    mIvRight.setVisibility(View.INVISIBLE);
                    mTvNearly.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(mBottomLayout.getStnName()))
                        mEquipInfo.stnm = mBottomLayout.getStnName();
                    // City and county are copied back only when a new county was picked, which
                    // matches the areaid that was sent.
                    if (mBottomLayout.getCountyId() != 0) {
                        mEquipInfo.shi = mBottomLayout.getShi();
                        mEquipInfo.xian = mBottomLayout.getXian();
                    }
                    mIvRight.setVisibility(mEquipInfo.state == 0 ? View.VISIBLE : View.INVISIBLE);
                    initSuccessDialog("操作");
                }

                @Override
                public void onError(String message) {
                    closeDialog();
                    ToastUtils.showShort(message);
                }
            });
        } else {
            ToastUtils.showShort("站名、市县不能为空");
        }
    }

    /**
     * Builds a centred dialog whose text is the formatted success string, filled with the device
     * sid and the action word in tips.
     */
    private void initSuccessDialog(String tips) {
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.success_dialog, null);
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView textView = view.findViewById(R.id.tv_success);
        String suc = String.format(getString(R.string.equipment_add_success), mEquipInfo.sid, tips);
        textView.setText(suc);
        view.setOnClickListener(v -> dialog.dismiss());
        // Only the activation word finishes the screen with result 1001; other actions just close
        // the dialog and stay on this screen.
        dialog.setOnDismissListener(dialog1 -> {
            dialog.dismiss();
            if (tips.equals("激活")) {
                setResult(1001);
                finish();
            }
        });
        dialog.show();
    }
}
