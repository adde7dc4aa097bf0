/*
 * Shared intent extra keys, result codes and two helpers. One helper gives today's date as eight
 * digits in year-month-day order. The other shifts each UTF-8 byte of a key by a fixed amount and
 * returns the shifted bytes as Base64 text.
 */
package com.zj.swtxgl.equipment.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * 功能描述：设备相关常量类
 */
public class EquipConstant {

    //跳转设备主界面携带的参数 - 设备验证时获取的设备信息
    public static final String TO_EQUIPMENT_MANAGER_EQUIP_DATA = "to_equipment_manager_equip_data";
    //跳转设备主界面携带的参数 - 设备重置类型
    public static final String TO_EQUIPMENT_RERSET_TYPE = "to_equipment_reset_type";

    //跳转到设备验证页面携带的数据 - 设备信息
    public static final String TO_EQUIPMENT_VERIFY_DATA = "to_equipment_verify_data";

    //设备主页面重置标志位
    public static final int EQUIPMENT_MANAGER_RESULT_ID_CODE = 111;
    public static final int EQUIPMENT_MANAGER_RESULT_PSW_CODE = 112;

    //获取日期
    public static String getCureentDateYYYYMMDD() {
        // Uses the default locale and time zone, so the date depends on the device clock and zone.
        // The pattern gives four year digits, then two for the month, then two for the day.
        SimpleDateFormat s = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        s.applyPattern("yyyyMMdd");
        return s.format(new Date());
    }


    /**
     * 对key进行加密
     */
    public static String encryptionKey(String key) {
        // The key must not be null; getBytes is called on it directly.
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] jmBytes = new byte[bytes.length];
        int le = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, and the cast keeps only the low eight bits. Example: 'A' is
            // 65, plus 88 gives 153, which is stored as byte -103 (0x99).
            le = bytes[i] + 88;
            if (le > 255) {
                jmBytes[i] = (byte) (le - 256);
            } else {
                jmBytes[i] = (byte) le;
            }
        }
        // With the DEFAULT flag, Android's Base64 wraps long output and ends the string with a
        // line terminator.
        return Base64.encodeToString(jmBytes, Base64.DEFAULT);
    }
}
