// Stand-in for AMap's search SDK (AMap's servers are not available here): a POI search answer (the app reads none).
package com.amap.api.services.poisearch;

public class PoiResult {
}
