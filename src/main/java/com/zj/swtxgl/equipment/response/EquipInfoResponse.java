/*
 * Station details read from JSON by the keys shown, plus three unannotated fields that have no
 * explicit JSON key.
 */
package com.zj.swtxgl.equipment.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <p>
 * 功能描述：设备信息
 */
public class EquipInfoResponse implements Serializable {

    @SerializedName("sid")
    public int sid;
    @SerializedName("stnm")
    public String stnm;
    @SerializedName("shi")
    public String shi;
    @SerializedName("xian")
    public String xian;
    @SerializedName("state")
    public int state;

    /**
     * These three fields carry no JSON key of their own, unlike the annotated fields above.
     */
    public String mQrCode;
    public String mEquipToken;
    public String mEquipPsw;
}
