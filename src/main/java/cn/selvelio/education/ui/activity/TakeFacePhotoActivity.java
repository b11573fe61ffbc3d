/*
 * Produces a face photo either by capturing it with the camera view or by copying a picked image,
 * and in both cases writes it to the File the caller supplied before returning RESULT_OK. Callers
 * start the screen through a takePhoto helper, which puts that File in the "file" extra. onCreate
 * reads the File from saved state first and from the intent otherwise, and onSaveInstanceState
 * writes it back, so a recreated screen still targets the same file. No data Intent is set on
 * success, so the caller reads the file it passed in.
 */
package cn.selvelio.education.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.view.CameraView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.selvelio.education.R;
import cn.selvelio.education.utils.S;

import java.io.File;
import java.util.ArrayList;

public class TakeFacePhotoActivity extends FragmentActivity implements View.OnClickListener {

    private CameraView cameraView;

    private View take;

    private static final int REQUEST_CAMERA_PERMISSION = 1;

    /**
     * Destination for both the captured and the copied image; it is set in onCreate and kept
     * across recreation under the "file" key.
     */
    private File targetFile;

    private View change;


    /**
     * Starts the screen from an Activity; once the file has been written, that Activity's
     * onActivityResult receives this requestCode with RESULT_OK.
     */
    public static void takePhoto(Activity activity, File targetFile, int requestCode) {
        Intent intent = new Intent(activity, TakeFacePhotoActivity.class);
        intent.putExtra("file", targetFile);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the Activity overload, except the intent is built from the fragment's context and
     * the result goes to the Fragment's onActivityResult.
     */
    public static void takePhoto(Fragment fragment, File targetFile, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), TakeFacePhotoActivity.class);
        intent.putExtra("file", targetFile);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority, so a recreated screen keeps the target that
        // onSaveInstanceState stored.
        if (savedInstanceState != null) {
            targetFile = (File) savedInstanceState.getSerializable("file");
        } else {
            targetFile = (File) getIntent().getSerializableExtra("file");
        }

        setContentView(R.layout.activity_take_ai_face_photo);
        cameraView = findViewById(R.id.view_finder);
        cameraView.setCameraLensFacing(0);

        cameraView.setCaptureMode(CameraView.CaptureMode.IMAGE);
        // Without camera permission it is requested and the view is bound once granted. The
        // buttons below are still wired.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            cameraView.bindToLifecycle(this);
        }

       take = findViewById(R.id.takePhoto);
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the capture ends, so a second tap cannot start
                // an overlapping capture into the same file; on error it is enabled again.
                take.setClickable(false);

                // Callbacks run on the main executor, so setResult, finish and the clickable
                // change all happen on the UI thread.
                cameraView.takePicture(targetFile, ContextCompat.getMainExecutor(getApplicationContext()), new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        take.setClickable(true);
                    }
                });

            }
        });

        change = findViewById(R.id.change);
        change.setOnClickListener(this);

        findViewById(R.id.fromFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult accepts only request code 1 and reads the pick from the
                // "selectedPicList" extra.
                SelectImageActivity.startActivityForResult(TakeFacePhotoActivity.this, false, 1, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("selectedPicList");
            // An empty selection leaves the screen open with nothing done; otherwise only the
            // first path is used.
            if (S.isNotEmpty(list)) {
                String path = list.get(0);
                File file = new File(path);

                // The copy runs on the thread-pool executor, which keeps file I/O off the main
                // thread; onPostExecute then handles the result on the UI thread.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        S.copyFile(file.getAbsolutePath(), targetFile.getAbsolutePath());
                        // Success is judged by size alone. A 2,048,000-byte source is accepted
                        // only if targetFile exists and is also 2,048,000 bytes, so a short copy
                        // shows the failure toast instead of returning.
                        return targetFile.exists() && targetFile.length() == file.length();
                    }

                    @Override
                    protected void onPostExecute(Boolean suc) {
                        super.onPostExecute(suc);
                        if (suc) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "选择失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!S.isFastClick(2000)) {
            cameraView.toggleCamera();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back under the same "file" key after recreation.
        outState.putSerializable("file", targetFile);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults array counts as a denial. After a denial the camera stays
            // unbound, but the buttons are still wired.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraView.bindToLifecycle(this);
            } else {
                Toast.makeText(this, "无相机权限", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
