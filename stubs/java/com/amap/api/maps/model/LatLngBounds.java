// Stand-in for AMap's map SDK (native renderer and AMap servers not available here): the box around some points (no camera moves here, so none is kept).
package com.amap.api.maps.model;

public class LatLngBounds {

    public static final class Builder {

        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
