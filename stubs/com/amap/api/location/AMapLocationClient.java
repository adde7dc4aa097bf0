// Stand-in for the AMap location SDK: reports the device's last known location from Android's
// LocationManager (which a Robolectric run can set) instead of asking AMap's location service.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** Error code and message when no location is known or it may not be read. */
    private static final int NO_LOCATION = 12;
    private static final String NO_LOCATION_INFO = "缺少定位权限或无可用定位";
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private long interval = 2000;
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (listener != null) {
                listener.onLocationChanged(lastKnownLocation());
            }
            // The listener may have stopped the client.
            if (started) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Only the interval is used; below 1000 ms it counts as 1000 ms, as in the SDK. */
    public void setLocationOption(AMapLocationClientOption option) {
        interval = Math.max(1000, option.interval);
    }

    /** Posts one report on the main looper, then one every interval until stopped. */
    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The newest last known location of the GPS, network and passive providers. */
    private AMapLocation lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        if (manager != null) {
            for (String provider : PROVIDERS) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                } catch (SecurityException e) {
                    // No location permission: as if nothing were known.
                }
            }
        }
        if (newest == null) {
            return new AMapLocation(NO_LOCATION, NO_LOCATION_INFO);
        }
        return new AMapLocation(newest.getLatitude(), newest.getLongitude());
    }
}
