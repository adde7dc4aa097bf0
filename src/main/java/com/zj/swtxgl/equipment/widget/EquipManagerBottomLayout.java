/*
 * Bottom panel of the equipment screen. It shows a station's name, city and county, lets the user
 * edit them, or lists stations to choose from. The visibility of the three rows (station, city,
 * county) serves as the mode flag: all hidden is the default view, all shown is the verified view,
 * and only the station row shown is the edit view. The click handlers test this visibility to
 * decide what a tap does. City and county come from one lazily built CityPicker whose picks update
 * the name fields and mCountyId; the host reads them through getters and gets events through
 * OnClickOfBottomListener.
 */
package com.zj.swtxgl.equipment.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zj.swtxgl.AppMain;
import com.zj.swtxgl.R;
import com.zj.swtxgl.equipment.response.StationInfoResponse;
import com.zj.swtxgl.util.ToastUtils;

import java.util.List;

/**
 * <p>
 * 功能描述：底部布局 - 展示验证结果、更新信息、展示id
 */
public class EquipManagerBottomLayout extends LinearLayout {
    // 验证信息相关控件
    //-站点名称编辑布局
    private EditText mEtStationName;
    private RelativeLayout mRlStation;
    //-市编辑布局
    private TextView mTvShiName;
    private RelativeLayout mRlShi;
    //-县编辑布局
    private TextView mTvXianName;
    private RelativeLayout mRlXian;
    //-验证信息布局
    private ConstraintLayout mClModifyStationInfo;

    //修改市县布局
    private ConstraintLayout mClShi;
    private ConstraintLayout mClXian;

    // id和密码信息相关控件
    private RecyclerView mRecycStation;
    private LinearLayout mLlResetIdStation;

    //适配器
    private StationInfoAdapter mAdapter;

    // 图标控件
    private ImageView mIvShiMore;
    private ImageView mIvXianMore;

    //城市/区县Picker
    private CityPicker mCityPicker;

    //设置监听
    private EquipManagerBottomLayout.OnClickOfBottomListener mOnClickOfBottomListener;

    //站点名称数据
    private String mStnName;
    /**
     * These fields are what the getters return, not the view text. A value set to null can stay
     * null here while the view shows empty text.
     */
    private String mShiName;
    private String mXianName;
    //编辑区县时保存的id
    private int mCountyId = 0;


    public EquipManagerBottomLayout(Context context) {
        this(context, null);
    }

    public EquipManagerBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view before initView looks up its children. The later
        // steps rely on those fields, so this order must be kept.
        View.inflate(context, R.layout.layout_equip_manager_bottom, this);
        initView();
        initData();
        bindListener();
    }

    private void initView() {
        mEtStationName = findViewById(R.id.et_station_val);
        mTvShiName = findViewById(R.id.tv_shi_val);
        mTvXianName = findViewById(R.id.tv_xian_val);
        mRlStation = findViewById(R.id.rl_station_edit);
        mRlShi = findViewById(R.id.rl_shi_edit);
        mRlXian = findViewById(R.id.rl_xian_edit);

        mClModifyStationInfo = findViewById(R.id.cl_station_info);
        mClShi = findViewById(R.id.cl_shi);
        mClXian = findViewById(R.id.cl_xian);

        mRecycStation = findViewById(R.id.recycler_station);
        mIvShiMore = findViewById(R.id.iv_shi_more);
        mIvXianMore = findViewById(R.id.iv_xian_more);

        mLlResetIdStation = findViewById(R.id.ll_station);
    }

    private void initData() {
        setDefaultView();
    }

    private void bindListener() {
        //更新信息
        mRlStation.setOnClickListener(v -> {
            // In the verified view (city and county rows shown), the first tap on the station row
            // switches to editing. In the edit view, the same tap asks the host to submit the
            // changes through onModifyInfo.
            if (mRlShi.getVisibility() == View.VISIBLE && mRlXian.getVisibility() == View.VISIBLE) {
                setEditView();
            } else {
                if (mOnClickOfBottomListener != null) {
                    mOnClickOfBottomListener.onModifyInfo();
                }
            }

        });
        // Tapping the city or county row in the verified view also enters editing.
        mRlShi.setOnClickListener(v -> setEditView());
        mRlXian.setOnClickListener(v -> setEditView());

        //编辑市/县
        mClShi.setOnClickListener(v -> {
            // Acts only in the edit view, where just the station row is visible; in other views a
            // tap here does nothing.
            if (mRlShi.getVisibility() == View.INVISIBLE &&
                    mRlXian.getVisibility() == View.INVISIBLE &&
                    mRlStation.getVisibility() == View.VISIBLE) {
                showSelect(true);
            }
        });
        mClXian.setOnClickListener(v -> {
            if (mRlShi.getVisibility() == View.INVISIBLE &&
                    mRlXian.getVisibility() == View.INVISIBLE &&
                    mRlStation.getVisibility() == View.VISIBLE) {
                // County choices depend on the chosen city, so an empty mShiName stops here with a
                // toast instead of opening the picker.
                if (TextUtils.isEmpty(mShiName)) {
                    ToastUtils.showShort("请先设置城市，再设置县或区");
                } else {
                    showSelect(false);
                }
            }
        });

        //输入站点名称
        mEtStationName.setOnClickListener(v -> {
            // The field is enabled only in the edit view. A click makes it focusable and asks the
            // input method to show the soft keyboard.
            mEtStationName.setFocusableInTouchMode(true);
            mEtStationName.setFocusable(true);
            mEtStationName.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) AppMain.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(mEtStationName, InputMethodManager.SHOW_IMPLICIT);
            }

        });
        mEtStationName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps mStnName in step with every edit, so getStnName returns the typed text.
                mStnName = s.toString();
            }
        });
    }

    //设置站点名称数据
    public void setStnName(String stnName) {
        this.mStnName = stnName;
        // setText also fires the text watcher, which copies the shown text back. Passing null
        // therefore leaves mStnName as an empty string.
        mEtStationName.setText(TextUtils.isEmpty(mStnName) ? "" : mStnName);
    }

    //得到站点名称
    public String getStnName() {
        return mStnName;
    }

    //设置市
    public void setShi(String shi) {
        this.mShiName = shi;
        // No watcher is attached to this view, so a null city stays null in mShiName while the
        // view shows empty text.
        mTvShiName.setText(TextUtils.isEmpty(mShiName) ? "" : mShiName);
    }

    public String getShi() {
        return mShiName;
    }

    //设置县
    public void setXian(String xian) {
        this.mXianName = xian;
        // As with the city, a null county stays null in mXianName. mCountyId is left unchanged.
        mTvXianName.setText(TextUtils.isEmpty(mXianName) ? "" : mXianName);
    }

    public String getXian() {
        return mXianName;
    }


    //得到县id
    public int getCountyId() {
        // Zero until a county is picked in this layout. Picking a different city resets it to
        // zero.
        return mCountyId;
    }

    //设置默认布局
    public void setDefaultView() {
        // Default view: all three rows are hidden, no picker arrows show, and the station name
        // cannot be typed into.
        mLlResetIdStation.setVisibility(View.INVISIBLE);
        mClModifyStationInfo.setVisibility(View.VISIBLE);
        mRlStation.setVisibility(View.INVISIBLE);
        mRlShi.setVisibility(View.INVISIBLE);
        mRlXian.setVisibility(View.INVISIBLE);

        mIvShiMore.setVisibility(View.INVISIBLE);
        mIvXianMore.setVisibility(View.INVISIBLE);

        mEtStationName.setBackgroundColor(Color.TRANSPARENT);
        mTvShiName.setBackgroundColor(Color.TRANSPARENT);
        mTvXianName.setBackgroundColor(Color.TRANSPARENT);
        mEtStationName.setEnabled(false);
    }

    //设置验证成功布局
    public void setVerfySuccessView() {
        mLlResetIdStation.setVisibility(View.INVISIBLE);
        mClModifyStationInfo.setVisibility(View.VISIBLE);
        // All three rows shown marks the verified view, which the station-row click handler checks
        // for.
        mRlStation.setVisibility(View.VISIBLE);
        mRlShi.setVisibility(View.VISIBLE);
        mRlXian.setVisibility(View.VISIBLE);

        mIvShiMore.setVisibility(View.INVISIBLE);
        mIvXianMore.setVisibility(View.INVISIBLE);

        mRlStation.setBackgroundColor(AppMain.getContext().getResources().getColor(R.color.btn_reset));
        mEtStationName.setBackgroundColor(Color.TRANSPARENT);
        mTvShiName.setBackgroundColor(Color.TRANSPARENT);
        mTvXianName.setBackgroundColor(Color.TRANSPARENT);
        mEtStationName.setEnabled(false);
    }

    //设置编辑布局
    public void setEditView() {
        mLlResetIdStation.setVisibility(View.INVISIBLE);
        mClModifyStationInfo.setVisibility(View.VISIBLE);
        // Only the station row shown marks the edit view, the one state in which the city and
        // county pickers open.
        mRlStation.setVisibility(View.VISIBLE);
        mRlShi.setVisibility(View.INVISIBLE);
        mRlXian.setVisibility(View.INVISIBLE);

        mIvShiMore.setVisibility(View.VISIBLE);
        mIvXianMore.setVisibility(View.VISIBLE);

        mRlStation.setBackgroundColor(Color.TRANSPARENT);
        mEtStationName.setBackgroundColor(AppMain.getContext().getResources().getColor(R.color.edit_bg));
        mTvShiName.setBackgroundColor(AppMain.getContext().getResources().getColor(R.color.edit_bg));
        mTvXianName.setBackgroundColor(AppMain.getContext().getResources().getColor(R.color.edit_bg));
        mEtStationName.setEnabled(true);
        // Runs on every switch into the edit view, whether started by a row tap or by the host.
        if (mOnClickOfBottomListener != null) {
            mOnClickOfBottomListener.onEdit();
        }
    }

    //设置站点信息列表
    public void setListView(List<StationInfoResponse.StationInfo> list) {
        // Each call builds a new layout manager and adapter for the given list and switches the
        // panel from station details to the list.
        mClModifyStationInfo.setVisibility(View.INVISIBLE);
        mLlResetIdStation.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycStation.setLayoutManager(layoutManager);
        mAdapter = new StationInfoAdapter(list);
        mRecycStation.setAdapter(mAdapter);
    }

    //获取城市/区县信息
    private void showSelect(boolean isCity) {
        //设置picker
        if (mCityPicker == null) {
            // Created once and reused, so its recorded city name and its listener persist between
            // picks.
            mCityPicker = new CityPicker(getContext());
            mCityPicker.setSelectListener((item, isCity1) -> {
                // Picking the county already shown changes nothing; picking another one stores its
                // id and name.
                if (!isCity1) {
                    if (!item.name.equals(mXianName)) {
                        mCountyId = item.id;
                        mXianName = item.name;
                        mTvXianName.setText(item.name);
                    }
                } else {
                    // A different city clears the county (empty name, id 0) because the old county
                    // may not belong to it. Example: after county 46 and then a new city,
                    // getCountyId returns 0 until a county is picked again.
                    if (!item.name.equals(mShiName)) {
                        mTvXianName.setText("");
                        mXianName = "";
                        mCountyId = 0;
                        mShiName = item.name;
                        mTvShiName.setText(item.name);
                    }
                }
            });
        }
        if (!isCity) {
            // County mode needs the current city name passed in before showType, because the
            // picker looks it up when its data arrives.
            mCityPicker.setCityName(mShiName);
        }
        mCityPicker.showType(isCity);
    }

    /**
     * 站点信息列表适配器
     */
    private class StationInfoAdapter extends RecyclerView.Adapter<StationInfoAdapter.InfoViewHoder> {
        private List<StationInfoResponse.StationInfo> list;

        public StationInfoAdapter(List<StationInfoResponse.StationInfo> infoList) {
            this.list = infoList;
        }

        @Override
        public StationInfoAdapter.InfoViewHoder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.recycler_item_station_info, viewGroup, false);
            return new InfoViewHoder(view);
        }

        @Override
        public void onBindViewHolder(StationInfoAdapter.InfoViewHoder infoViewHoder, int i) {
            StationInfoResponse.StationInfo info = list.get(i);
            infoViewHoder.sid.setTextColor(AppMain.getContext().getResources().getColor(R.color.text_skin_first));
            // String.valueOf is needed because setText(int) would treat the number as a string
            // resource id.
            infoViewHoder.sid.setText(String.valueOf(info.sid));
            infoViewHoder.stnName.setTextColor(AppMain.getContext().getResources().getColor(R.color.text_skin_first));
            infoViewHoder.stnName.setText(info.name);
            infoViewHoder.shi.setTextColor(AppMain.getContext().getResources().getColor(R.color.text_skin_first));
            infoViewHoder.shi.setText(info.shi);
            infoViewHoder.xian.setTextColor(AppMain.getContext().getResources().getColor(R.color.text_skin_first));
            infoViewHoder.xian.setText(info.xian);
            // Each row reports its station to the host; the panel itself does not change view.
            infoViewHoder.itemView.setOnClickListener(view -> {
                // 选定station
                if (mOnClickOfBottomListener != null) {
                    mOnClickOfBottomListener.selectStation(info);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class InfoViewHoder extends RecyclerView.ViewHolder {
            TextView sid;
            TextView stnName;
            TextView shi;
            TextView xian;

            InfoViewHoder(View itemView) {
                super(itemView);
                sid = itemView.findViewById(R.id.tv_sid);
                stnName = itemView.findViewById(R.id.tv_stn);
                shi = itemView.findViewById(R.id.tv_shi);
                xian = itemView.findViewById(R.id.tv_xian);
            }
        }
    }


    /**
     * 更新相关监听
     */
    public void setOnModifyStationInfoListener(EquipManagerBottomLayout.OnClickOfBottomListener onClickOfBottomListener) {
        this.mOnClickOfBottomListener = onClickOfBottomListener;
    }

    /**
     * onModifyInfo fires on a station-row tap in the edit view, selectStation on a tap on a
     * station-list row, and onEdit whenever setEditView runs.
     */
    public interface OnClickOfBottomListener {
        void onModifyInfo();

        void selectStation(StationInfoResponse.StationInfo info);

        void onEdit();
    }
}
