// Stand-in for EZVIZ's open SDK (a camera cloud, not available here): why a player call failed.
package com.videogo.errorlayer;

public class ErrorInfo {

    public int errorCode;
    public String moduleCode = "";
    public String description;

    public ErrorInfo(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }
}
