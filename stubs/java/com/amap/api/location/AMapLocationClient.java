// Stand-in for AMap's location client (AMap's location servers are not available here).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Fixes come from this machine's stand-in place: system properties amap.location.latitude, .longitude
 * and .city (a latitude or longitude that is not a number gives an error fix). They are delivered
 * on the main thread, once or every interval until stopLocation.
 */
public class AMapLocationClient {

    private static final int ERROR_NO_FIX = 12;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.onceLocation) {
                started = false;
            } else {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(fix());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation fix() {
        try {
            double latitude = Double.parseDouble(System.getProperty("amap.location.latitude", "22.5431"));
            double longitude = Double.parseDouble(System.getProperty("amap.location.longitude", "114.0579"));
            String city = option.needAddress ? System.getProperty("amap.location.city", "深圳市") : "";
            return new AMapLocation(0, latitude, longitude, city);
        } catch (NumberFormatException e) {
            return new AMapLocation(ERROR_NO_FIX, 0, 0, "");
        }
    }
}
