/*
 * Gson model of one county entry inside a city's "items" array, with its id and name.
 */
package com.zj.swtxgl.equipment.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <p>
 * 功能描述：区县
 */
public class Country implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;

}
