// Stand-in for AMap's map SDK (native renderer and AMap servers not available here): a marker's move to a point (nothing is drawn).
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

public class TranslateAnimation extends Animation {

    public TranslateAnimation(LatLng target) {
    }
}
