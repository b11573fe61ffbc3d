// Stand-in for AMap's map SDK (native renderer and AMap servers not available here): a requested camera move.
package com.amap.api.maps;

public final class CameraUpdate {

    final int padding;

    CameraUpdate(int padding) {
        this.padding = padding;
    }
}
