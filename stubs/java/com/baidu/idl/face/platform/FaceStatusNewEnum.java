// Stand-in for Baidu's face SDK (its camera and face engine are not available here): how a liveness check ended.
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK,
    DetectRemindCodeTimeout
}
