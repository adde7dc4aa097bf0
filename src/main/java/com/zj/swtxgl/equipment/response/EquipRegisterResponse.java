package com.zj.swtxgl.equipment.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <p>
 * 功能描述：设备注册返回信息
 */
public class EquipRegisterResponse implements Serializable {

    /**
     * sid : 20033
     */

    @SerializedName("sid")
    public int sid;
}
