/*
 * Bottom-anchored dialog that lets the user pick a city or, for one named city, one of its
 * counties. Every show() starts a fresh request for the whole area list. The success callback
 * rebuilds the adapter's items either from the parsed cities or from the counties of the city
 * matching mCityName. Callers must call setCityName before showType(false). Tapping an item hands
 * it and the current mode to the listener and closes the dialog, and dismissing cancels the latest
 * request.
 */
package com.zj.swtxgl.equipment.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zhy.http.okhttp.request.RequestCall;
import com.zj.swtxgl.R;
import com.zj.swtxgl.equipment.response.City;
import com.zj.swtxgl.equipment.response.CityCountryResponse;
import com.zj.swtxgl.equipment.response.Country;
import com.zj.swtxgl.network.GsonUtils;
import com.zj.swtxgl.network.NetworkCallback;
import com.zj.swtxgl.network.ZjswHttp;
import com.zj.swtxgl.util.DimenUtils;
import com.zj.swtxgl.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 功能描述：城市选择自定义Dialog
 */
public class CityPicker extends Dialog {

    //City数据列表类
    private List<City> mList;
    //当前类型--城市/区县
    private boolean mIsCity = true;
    /**
     * Name of the city whose counties are listed in county mode. It is set by setCityName or by
     * tapping a city, and is compared exactly with City.name.
     */
    private String mCityName;

    private RecyclerView mRecycler;
    /**
     * Only the adapter's starting list. replace() swaps in new list objects, so this field no
     * longer backs the adapter after the first refresh.
     */
    private List<Item> mItems = new ArrayList<>();
    private CityAdapter mAdapter;
    private ImageView mIvClose;
    private ProgressBar mProgress;
    private TextView mTvRefresh;
    //城市/区县数据请求
    private RequestCall mRequest;

    //点击选择监听
    private CityPicker.OnSelectListener mSelectListener;


    public CityPicker(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_picker);
        initView();
        initData();
        bindListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the dialog becomes visible, so these window settings are
        // reapplied on every show.
        Window window = getWindow();
        //底部
        window.setGravity(Gravity.BOTTOM);
        //透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //大小
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.getScreenHeight() / 3 * 2);
        // The attributes applied last decide the final height. With integer division, a 1920 px
        // screen gives 1920 / 7 * 4 = 274 * 4 = 1096 px.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = DimenUtils.getScreenHeight() / 7 * 4;
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.city_picker);
    }

    private void initView() {
        mRecycler = findViewById(R.id.recycler);
        mIvClose = findViewById(R.id.iv_close);
        mProgress = findViewById(R.id.progress);
        mTvRefresh = findViewById(R.id.tv_refresh);
    }

    private void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        mAdapter = new CityAdapter(mItems);
        mRecycler.setAdapter(mAdapter);
    }

    //显示列表时去刷新数据
    @Override
    public void show() {
        // super.show() creates the dialog on first use and runs onCreate. The views that refresh()
        // touches exist only after this call.
        super.show();
        refresh();
    }

    private void refresh() {
        mProgress.setVisibility(View.VISIBLE);
        // Clearing first keeps entries from the previous mode off screen while the request is
        // pending. If the response has no cities, the list stays empty.
        mAdapter.replace(new ArrayList<>());
        //获取城市/区县列表数据
        mRequest = ZjswHttp.getRequestCall("https://www.station.example/app/machine/area.ashx", new NetworkCallback() {
            @Override
            public void onSuccess(String result) {
                //正常显示数据列表
                mProgress.setVisibility(View.INVISIBLE);
                mRecycler.setVisibility(View.VISIBLE);
                mTvRefresh.setVisibility(View.INVISIBLE);
                // mIsCity is read here, when the response arrives, not when the request starts.
                // Changing the mode before the reply therefore changes what is listed.
                CityCountryResponse response = GsonUtils.get().fromJson(result, CityCountryResponse.class);
                mList = response.cityList;
                List<Item> items = new ArrayList<>();
                // With a null or empty city list, neither branch runs, and the progress indicator
                // is already hidden over the cleared list.
                if (mList != null && mList.size() > 0) {
                    if (mIsCity) {
                        //城市
                        for (City city : mList) {
                            // Entries named "系统保留" are skipped at both the city and the county
                            // level.
                            if (!"系统保留".equals(city.name)) {
                                items.add(new Item(city.id, city.name));
                            }
                        }
                        mAdapter.replace(items);
                    } else {
                        //区县
                        City cuCity = null;
                        // Linear scan by exact name: with duplicate city names the last match
                        // wins, and an empty mCityName leaves cuCity null.
                        if (!TextUtils.isEmpty(mCityName)) {
                            for (City city : mList) {
                                if (mCityName.equals(city.name)) {
                                    cuCity = city;
                                }
                            }
                        }
                        if (cuCity != null) {
                            if (cuCity.countryList != null && cuCity.countryList.size() > 0) {
                                for (Country country : cuCity.countryList) {
                                    if (!"系统保留".equals(country.name)) {
                                        items.add(new Item(country.id, country.name));
                                    }
                                }
                            }
                            // A matching city with a null or empty county list still replaces the
                            // list, showing no rows.
                            mAdapter.replace(items);
                        } else {
                            // No matching city: the dialog closes instead of showing an empty
                            // list, and a toast asks the user to set a city first.
                            CityPicker.this.dismiss();
                            ToastUtils.showShort(getContext(), "请先设置城市，再设置县区");
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                //请求失败
                mRecycler.setVisibility(View.INVISIBLE);
                mProgress.setVisibility(View.INVISIBLE);
                mTvRefresh.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindListener() {
        //Dialog dismiss监听消灭请求
        setOnDismissListener(dialog -> {
            // Dismissing stops the latest request so a closed picker does not keep loading.
            if (mRequest != null) {
                mRequest.cancel();
            }
        });
        //取消
        mIvClose.setOnClickListener(v -> dismiss());
        //重新刷新
        mTvRefresh.setOnClickListener(v -> refresh());
    }

    /**
     * 设置类型--显示前
     */
    public void showType(boolean isCity) {
        // The mode must be stored before show(), because refresh() and the row click handler both
        // read mIsCity.
        mIsCity = isCity;
        show();
    }

    /**
     * 设置当前城市名称--显示前
     */
    public void setCityName(String cityName) {
        // Must be called before showType(false). The success callback uses this name to find the
        // city whose counties to list.
        this.mCityName = cityName;
    }


    /**
     * 增加Item选择监听
     */
    public void setSelectListener(OnSelectListener selectListener) {
        this.mSelectListener = selectListener;
    }

    public interface OnSelectListener {
        void select(Item item, boolean isCity);
    }

    //自定义数据
    public class Item {
        public int id;
        public String name;

        Item(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    //自定义适配器
    private class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
        private List<Item> itemList;

        CityAdapter(List<Item> list) {
            this.itemList = list;
        }

        @Override
        public CityAdapter.CityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_city_picker, viewGroup, false);
            return new CityViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CityAdapter.CityViewHolder cityViewHolder, int i) {
            Item item = itemList.get(i);
            cityViewHolder.tvName.setText(item.name);
            cityViewHolder.itemView.setOnClickListener(v -> {
                // In city mode the tapped name becomes mCityName, so a later county request on
                // this same picker lists this city's counties.
                if (mIsCity) {
                    mCityName = item.name;
                }
                // Without a listener, the tap still records a city name but leaves the dialog
                // open.
                if (mSelectListener != null) {
                    mSelectListener.select(item, mIsCity);
                    CityPicker.this.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        //替换数据-改变类型--城市/区县
        void replace(List<Item> list) {
            // Swaps the list reference instead of copying it, then redraws every row.
            this.itemList = list;
            notifyDataSetChanged();
        }

        class CityViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;

            CityViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
            }
        }
    }
}
