// Stand-in for AMap's map SDK (native renderer and AMap servers not available here): where the map looks.
package com.amap.api.maps.model;

public final class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
