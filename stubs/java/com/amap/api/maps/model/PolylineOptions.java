// Stand-in for AMap's map SDK (native renderer and AMap servers not available here): what a new polyline holds.
package com.amap.api.maps.model;

public final class PolylineOptions {

    float width;
    int color;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
