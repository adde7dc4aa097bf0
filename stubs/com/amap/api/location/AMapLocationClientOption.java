// Stand-in for the AMap location SDK: the settings of an AMapLocationClient; only the interval
// is used.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    long interval = 2000;

    public void setLocationMode(AMapLocationMode mode) { }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
