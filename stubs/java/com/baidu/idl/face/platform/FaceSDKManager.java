// Stand-in for Baidu's face SDK (its camera and face engine are not available here): holds the settings.
// Its licence check stays in force: the engine starts only with the named licence file among the
// app's assets, as the SDK reads it; this project ships none, so initialisation fails.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

import java.io.IOException;
import java.io.InputStream;

public class FaceSDKManager {

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();
    private boolean initialized;

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        boolean licensed;
        try (InputStream in = context.getAssets().open(licenseFileName)) {
            licensed = in.read() >= 0;
        } catch (IOException e) {
            licensed = false;
        }
        initialized = licensed;
        if (callback == null) {
            return;
        }
        if (licensed) {
            callback.initSuccess();
        } else {
            callback.initFailure(-1, "license file " + licenseFileName + " not found");
        }
    }

    /** Whether the last initialize passed the licence check; the liveness screen runs only then. */
    public boolean isInitialized() {
        return initialized;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        this.faceConfig = config;
    }
}
