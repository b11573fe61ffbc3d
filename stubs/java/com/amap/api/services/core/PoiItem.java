// Stand-in for AMap's search SDK (AMap's servers are not available here): a POI search hit (the app reads none).
package com.amap.api.services.core;

public class PoiItem {
}
