/*
 * Result of an equipment verification. The short JSON keys are mapped to readable field names:
 * city, county, station name, message, token and a reg flag.
 */
package com.zj.swtxgl.equipment.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <p>
 * 功能描述：设备验证信息
 */
public class EquipVerifyResponse implements Serializable {

    @SerializedName("sid")
    public int sid;
    @SerializedName("shi")
    public String city;
    @SerializedName("xian")
    public String country;
    @SerializedName("stnm")
    public String stationName;
    @SerializedName("msg")
    public String msg;
    @SerializedName("mtoken")
    public String equipToken;
    @SerializedName("reg")
    public int reg;
}
