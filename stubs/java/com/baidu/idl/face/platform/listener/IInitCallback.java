// Stand-in for Baidu's face SDK (its camera and face engine are not available here): hears how init went.
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {
    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
