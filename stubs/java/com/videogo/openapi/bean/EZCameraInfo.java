// Stand-in for EZVIZ's open SDK (a camera cloud, not available here): one camera of a device.
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants;

import java.util.ArrayList;

public class EZCameraInfo {

    private int cameraNo;
    private int videoLevel;
    private ArrayList<EZVideoQualityInfo> videoQualityInfos = new ArrayList<>();

    public EZCameraInfo(int cameraNo, int videoLevel, ArrayList<EZVideoQualityInfo> videoQualityInfos) {
        this.cameraNo = cameraNo;
        this.videoLevel = videoLevel;
        this.videoQualityInfos = videoQualityInfos;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public ArrayList<EZVideoQualityInfo> getVideoQualityInfos() {
        return videoQualityInfos;
    }

    public EZConstants.EZVideoLevel getVideoLevel() {
        return EZConstants.EZVideoLevel.getVideoLevel(videoLevel);
    }

    public void setVideoLevel(int videoLevel) {
        this.videoLevel = videoLevel;
    }
}
