// Stand-in for Baidu's face liveness screen (its camera and face engine are not available here): shows a
// plain view and, once resumed after a successful FaceSDKManager.initialize, completes with one frame
// from the stand-in camera, a plain picture; without it, the screen finishes cancelled.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class FaceLivenessActivity extends Activity {

    public static final String TAG = "FaceLivenessActivity";

    protected boolean mIsCompletion = false;
    protected String mBmpStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setBackgroundColor(Color.rgb(0x20, 0x28, 0x30));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText("人脸采集");
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsCompletion) {
            return;
        }
        if (!FaceSDKManager.getInstance().isInitialized()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mIsCompletion || isFinishing()) {
                    return;
                }
                HashMap<String, ImageInfo> images = new HashMap<>();
                HashMap<String, ImageInfo> cropImages = new HashMap<>();
                // Keys are action_index_score.
                images.put("Eye_0_1.0", new ImageInfo(capture(480, 640)));
                cropImages.put("Eye_0_1.0", new ImageInfo(capture(320, 320)));
                onLivenessCompletion(FaceStatusNewEnum.OK, "OK", images, cropImages, 0);
            }
        });
    }

    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageMap,
                                     HashMap<String, ImageInfo> base64CropImageMap, int currentLiveness) {
        if (status == FaceStatusNewEnum.OK) {
            mIsCompletion = true;
            if (base64ImageMap != null && !base64ImageMap.isEmpty()) {
                mBmpStr = base64ImageMap.values().iterator().next().getBase64();
            }
        }
    }

    /** The stand-in camera's frame: a plain picture, JPEG in base64 (NO_WRAP). */
    private static String capture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0xC8, 0xA0, 0x80));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
