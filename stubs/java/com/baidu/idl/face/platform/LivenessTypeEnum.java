// Stand-in for Baidu's face SDK (its camera and face engine are not available here): liveness actions.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye
}
