// Stand-in for EZVIZ's open SDK (a camera cloud, not available here): a quality a camera offers.
package com.videogo.openapi.bean;

public class EZVideoQualityInfo {

    private String videoQualityName;
    private int videoLevel;

    public EZVideoQualityInfo(String videoQualityName, int videoLevel) {
        this.videoQualityName = videoQualityName;
        this.videoLevel = videoLevel;
    }

    public String getVideoQualityName() {
        return videoQualityName;
    }

    public int getVideoLevel() {
        return videoLevel;
    }
}
