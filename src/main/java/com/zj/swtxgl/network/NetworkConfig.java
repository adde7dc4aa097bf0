/*
 * Holds the server's base address and the relative endpoint names as string constants.
 */
package com.zj.swtxgl.network;

public class NetworkConfig {
    /**
     * The endpoint constants below are file names only; callers must build the full URL
     * themselves.
     */
    public final static String HTTP_BASE = "https://www.station-api.example/app/machine/";
    //内容---获取城市
    public final static String HTTP_CONTENT_CITY_COUNTY = "area.ashx";
    //内容---获取站点
    public static final String HTTP_CONTENT_NEARLY_STATION = "getnearbystation.ashx";

    //内容---密码验证
    public final static String HTTP_CONTENT_VERIFY = "verifypassword.ashx";

    //内容---设置ID
    public final static String HTTP_CONTENT_RESET_ID = "replace.ashx";

    //内容---设置密码
    public final static String HTTP_CONTENT_RESET_PSW = "uppassword.ashx";

    //内容---设置基本信息
    public final static String HTTP_CONTENT_MODIFY_STATION_INFO = "setstationinfo.ashx";

    //内容---获取SID信息
    public final static String HTTP_CONTENT_GET_SID = "getsid.ashx";

}
