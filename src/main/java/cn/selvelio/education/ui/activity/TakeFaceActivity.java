/*
 * Callers use either takePhoto overload. After a repeat-tap guard, it writes the detection
 * settings from init into the face SDK's shared config, initializes the SDK and, on success,
 * starts this activity for a result with the destination File as extra "file". The activity keeps
 * that File in targetFile across recreation through the saved-instance bundle. When the inherited
 * liveness flow reports completion, it picks the top-scoring captured frame, decodes its Base64
 * into a bitmap and writes it to targetFile before finishing.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.utils.Base64Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a blink liveness check and writes the highest-scoring frame as JPEG to the file supplied by
 * the caller. The result code is RESULT_OK on completion and RESULT_CANCELED on timeout or
 * when the file cannot be written.
 */
public class TakeFaceActivity extends FaceLivenessActivity {

    /**
     * Destination for the JPEG. It is read in onCreate from the saved state or from the launching
     * intent; both use the key "file".
     */
    private File targetFile;

    public static void takePhoto(Activity activity, File targetFile, int requestCode) {
        // Returns with no SDK call and no activity result when S.isFastClick(1000L) returns true.
        if (S.isFastClick(1000L)) {
            return;
        }
        // The config is written before initialize is called.
        init();
        // On init failure the error is only logged, so no activity starts and the caller never
        // gets a result for this requestCode.
        FaceSDKManager.getInstance().initialize(activity, "idl-license33.face-android", "idl-license33.face-android", new IInitCallback() {
            @Override
            public void initSuccess() {
                // Starts the activity through runOnUiThread, so the launch happens on the main
                // thread whichever thread delivers initSuccess.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(activity, TakeFaceActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // File is Serializable, so it travels as a serializable extra and is read
                        // back with getSerializableExtra in onCreate.
                        i.putExtra("file", targetFile);
                        activity.startActivityForResult(i, requestCode);
                    }
                });
            }

            @Override
            public void initFailure(final int errCode, final String errMsg) {
                L.w(TAG, "初始化失败 = " + errCode + " " + errMsg);
            }
        });
    }

    private static void init() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setMinFaceSize(120); //最小人脸阈值
        config.setNotFaceValue(0.6f); //非人脸阈值
        config.setBlurnessValue(0.30f); //模糊度阈值
        config.setBrightnessValue(82); //光照阈值
        config.setOcclusionValue(0.5f); //遮挡阈值
        config.setHeadPitchValue(8); //俯仰角阈值
        config.setHeadYawValue(8); //偏航角阈值
        config.setEyeClosedValue(0.7f); //闭眼阈值

        config.setCacheImageNum(3);
        config.setOpenMask(true);//是否开启口罩检测
        config.setMaskValue(0.7f);//口罩检测阈值
        // Blink is the only liveness action, so random ordering has a single-item list to work
        // with.
        List<LivenessTypeEnum> livenessList = new ArrayList<>();
        livenessList.add(LivenessTypeEnum.Eye);
        config.setLivenessTypeList(livenessList);
        config.setLivenessRandom(true);
        config.setSound(true);
        // 裁剪参数设置
        config.setScale(1);
        config.setCropHeight(640);

        config.setEnlargeRatio(1.5f);
        config.setSecType(0);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }


    /**
     * Mirrors the Activity overload, but launches through the fragment, so the result arrives in
     * the fragment's onActivityResult.
     */
    public static void takePhoto(Fragment fragment, File targetFile, int requestCode) {
        if (S.isFastClick(1000L)) {
            return;
        }
        init();
        FaceSDKManager.getInstance().initialize(fragment.requireContext(), "idl-license33.face-android", "idl-license33.face-android", new IInitCallback() {
            @Override
            public void initSuccess() {
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached when initSuccess arrives.
                fragment.requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(fragment.getContext(), TakeFaceActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra("file", targetFile);
                        fragment.startActivityForResult(i, requestCode);
                    }
                });
            }

            @Override
            public void initFailure(final int errCode, final String errMsg) {
                L.w(TAG, "初始化失败 = " + errCode + " " + errMsg);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence, so after recreation the File stored by onSaveInstanceState
        // is used instead of the intent extra.
        if (savedInstanceState != null) {
            targetFile = (File) savedInstanceState.getSerializable("file");
        } else {
            targetFile = (File) getIntent().getSerializableExtra("file");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", targetFile);
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageMap, HashMap<String, ImageInfo> base64CropImageMap, int currentLiveness) {
        super.onLivenessCompletion(status, message, base64ImageMap, base64CropImageMap, currentLiveness);
        // Only OK with mIsCompletion set saves and returns, and only the timeout status cancels;
        // every other status is left to the superclass.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            // 活体动作完成，取分值最高的图片保存后直接返回
            if (base64ImageMap != null && base64ImageMap.size() > 0) {
                List<Map.Entry<String, ImageInfo>> imageList = new ArrayList<>(base64ImageMap.entrySet());
                // Sorts by the float in the third "_"-separated field of each key, highest first.
                // For fields 0.9 and 0.7, the 0.9 entry ends up at index 0. A key with fewer than
                // three fields would throw here.
                Collections.sort(imageList, new Comparator<Map.Entry<String, ImageInfo>>() {
                    @Override
                    public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                        String key1 = o1.getKey().split("_")[2];
                        return Float.valueOf(o2.getKey().split("_")[2]).compareTo(Float.valueOf(key1));
                    }
                });
                // When the map is null or empty, mBmpStr keeps the value the superclass already
                // holds.
                mBmpStr = imageList.get(0).getValue().getBase64();
            }
            // RESULT_OK is set before saving so that the catch in saveImage can override it with
            // RESULT_CANCELED before finish runs.
            setResult(RESULT_OK);
            saveImage(mBmpStr);
            finish();
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            Toast.makeText(this, "活体检测采集超时", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void saveImage(String mBestImage0) {
        Bitmap bitmap = base64ToBitmap(mBestImage0);
        try {
            FileOutputStream out = new FileOutputStream(targetFile);
            // JPEG at quality 90. An IOException is printed, and the result becomes RESULT_CANCELED.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
    }

    private static Bitmap base64ToBitmap(String base64Data) {
        // Decodes the Base64 text with the NO_WRAP flag and turns the bytes into a bitmap.
        // BitmapFactory returns null if the bytes are not a decodable image.
        byte[] bytes = Base64Utils.decode(base64Data, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
