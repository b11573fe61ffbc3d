// Stand-in for AMap's search SDK (AMap's servers are not available here): its result codes.
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
}
