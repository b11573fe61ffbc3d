// Stand-in for AMap's map SDK (native renderer and AMap servers not available here): a marker scale animation.
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {

    private final float fromX, toX, fromY, toY;

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }
}
