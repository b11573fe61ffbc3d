// Stand-in for AMap's map SDK (native renderer and AMap servers not available here): the map's on-screen controls.
package com.amap.api.maps;

public final class UiSettings {

    private int logoPosition;
    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled;

    public void setLogoPosition(int position) {
        this.logoPosition = position;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }
}
