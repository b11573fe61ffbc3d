// Stand-in for AMap's location SDK (AMap's location servers are not available here): hears each fix.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
