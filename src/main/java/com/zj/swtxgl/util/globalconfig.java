/*
 * Holds shared keys, mode values, extra names and integer codes used across the app. The class has
 * no behavior, only constants.
 */
package com.zj.swtxgl.util;

public class globalconfig {
    public static final String YR_CONFIG_FILE = "YrConfig";
    public static final String YR_SHOWICON = "YrShowIcon1";
    public static final String YR_SERVER = "app-server.example/app/";
    
    public static final String AutoLogin = "AutoLogin";
    public static final String RememberPass = "RememberPass";
    public static final String ShowMode = "ShowMode";

    public static final String Username = "username";
    public static final String Password = "password";

    public static final String SharedPerferenceName = "YuRunSP";

    public static final String ACTIVITYINMODE = "ActivityInMode";
    /**
     * The two values paired with the ACTIVITYINMODE key.
     */
    public static final int ACTIVITYINMODE_HORIZONTAL = 0;
    public static final int ACTIVITYINMODE_VERTICAL = 1;
    public static final int PV_ACTIVITY_HOME_RESULT = 0xABCD;
    public final static String INTENT_EXTRA1 = "IntentExtra1";
    public final static String INTENT_EXTRA2 = "IntentExtra2";

    /**
     * Unlike the codes above, these three are not final, so any class can reassign them at run
     * time.
     */
    public static int ACTVITY_FORCEOUT = 0xAB01;
    public static int ACTVITY_OPENALBUM = 0xAB02;
    public static int ACTVITY_TAKE_PHOTO = 0xAB03;
    public final static String INTENT_EXTRA3 = "IntentExtra3";
    public final static String INTENT_EXTRA_LAT = "IntentExtra_lat";
    public final static String INTENT_EXTRA_LNG = "IntentExtra_lng";
}
