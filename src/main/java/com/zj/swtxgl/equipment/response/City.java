/*
 * Gson model of one city in the area list: its numeric id, its name, and its county entries, which
 * are read from the JSON key "items".
 */
package com.zj.swtxgl.equipment.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 功能描述：城区
 */
public class City implements Serializable {

    /**
     * id : 1
     * name : 余姚市
     * items : [{"id":"49","name":"小曹娥"},{"id":"46","name":"梁弄"},{"id":"267","name":"市内"}]
     */

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("items")
    public List<Country> countryList;

}
