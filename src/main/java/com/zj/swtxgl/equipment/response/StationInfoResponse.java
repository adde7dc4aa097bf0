/*
 * Station-list response: the JSON "list" array, where each element gives a station id, name, city
 * and county.
 */
package com.zj.swtxgl.equipment.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 功能描述：获取站点信息返回bean
 */
public class StationInfoResponse implements Serializable {

    @SerializedName("list")
    public List<StationInfo> list;

    /**
     * Non-static inner class, so each element is tied to an outer response instance. Its fields
     * map to the same short keys used in the other responses.
     */
    public class StationInfo implements Serializable {
        @SerializedName("sid")
        public int sid;
        @SerializedName("name")
        public String name;
        @SerializedName("shi")
        public String shi;
        @SerializedName("xian")
        public String xian;
    }

}
