/*
 * Station id, its token and its binding state read from JSON, plus an unannotated qrCode field
 * with no explicit key.
 */
package com.zj.swtxgl.equipment.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <p>
 * 功能描述：sid信息
 */
public class SidResponse implements Serializable {

    /**
     * state : 0 未绑定 1 已开通正式sid 2.已开通小流量sid
     */

    @SerializedName("sid")
    public int sid;
    @SerializedName("sidtoken")
    public String sidToken;
    @SerializedName("state")
    public int state;

    public String qrCode;
}
