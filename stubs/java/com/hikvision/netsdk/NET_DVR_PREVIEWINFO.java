// Stand-in for Hikvision's HCNetSDK (a camera device, not available here): live view parameters.
package com.hikvision.netsdk;

import android.view.SurfaceHolder;

public class NET_DVR_PREVIEWINFO {
    public int lChannel;
    public int dwStreamType;
    public int bBlocked;
    public byte byPreviewMode;
    public int dwLinkMode;
    public SurfaceHolder hHwnd;
}
