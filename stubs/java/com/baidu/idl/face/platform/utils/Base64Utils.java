// Stand-in for Baidu's face SDK (its camera and face engine are not available here): base64 of frames.
package com.baidu.idl.face.platform.utils;

import android.util.Base64;

public class Base64Utils {

    /** flags as android.util.Base64's (2 = NO_WRAP). */
    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
