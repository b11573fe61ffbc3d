// Stand-in for Hikvision's HCNetSDK (a camera device, not available here): which channel to play back.
package com.hikvision.netsdk;

public class NET_DVR_STREAM_INFO {
    public int dwChannel;
}
