// Stand-in for Hikvision's HCNetSDK (a camera device, not available here): what a login learns of the device.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
    public byte byStartDChan;
    public byte byIPChanNum;
}
