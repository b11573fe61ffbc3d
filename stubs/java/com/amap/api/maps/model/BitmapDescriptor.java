// Stand-in for AMap's map SDK (native renderer and AMap servers not available here): a marker icon (nothing is drawn, so no picture is kept).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
}
