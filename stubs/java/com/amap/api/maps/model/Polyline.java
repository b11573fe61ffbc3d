// Stand-in for AMap's map SDK (native renderer and AMap servers not available here): a polyline the app put on the map.
package com.amap.api.maps.model;

public class Polyline {

    private boolean dottedLine;

    public void setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
    }
}
