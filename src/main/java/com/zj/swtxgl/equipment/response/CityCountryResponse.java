/*
 * Gson wrapper for the area-list response; the cities are read from the JSON "data" array.
 */
package com.zj.swtxgl.equipment.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 功能描述：城市区县数据
 */
public class CityCountryResponse implements Serializable {

    @SerializedName("data")
    public List<City> cityList;

}
