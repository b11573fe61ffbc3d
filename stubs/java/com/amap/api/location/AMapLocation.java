// Stand-in for AMap's location SDK (AMap's location servers are not available here): one fix, or an error.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;
    private final String city;

    AMapLocation(int errorCode, double latitude, double longitude, String city) {
        super("lbs");
        this.errorCode = errorCode;
        setLatitude(latitude);
        setLongitude(longitude);
        setTime(System.currentTimeMillis());
        this.city = city;
    }

    /** 0 for a fix. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }
}
