// Stand-in for Hikvision's HCNetSDK (a camera device, not available here): playback-by-time parameters.
package com.hikvision.netsdk;

import android.view.Surface;

public class NET_DVR_VOD_PARA {
    public byte byAudioFile;
    public byte byDrawFrame;
    public byte byStreamType;
    public byte byVolumNum;
    public byte byVolumType;
    public int dwFileIndex;
    public NET_DVR_TIME struBeginTime;
    public NET_DVR_TIME struEndTime;
    public NET_DVR_STREAM_INFO struIDInfo;
    public Surface hWnd;
}
