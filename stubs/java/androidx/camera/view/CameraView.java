// Stand-in for CameraX's CameraView (no camera here, and no release of the view is served): a plain
// preview area whose camera takes a plain picture.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class CameraView extends View {

    private Integer lensFacing = 1;
    private CaptureMode captureMode = CaptureMode.IMAGE;
    private LifecycleOwner lifecycleOwner;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setCameraLensFacing(Integer lensFacing) {
        this.lensFacing = lensFacing;
        showPreview();
    }

    public void setCaptureMode(CaptureMode captureMode) {
        // The capture mode is stored but never read in this stub.
        this.captureMode = captureMode;
    }

    public void bindToLifecycle(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        showPreview();
    }

    /** Switches between the front (0) and back (1) lens. */
    public void toggleCamera() {
        setCameraLensFacing(lensFacing != null && lensFacing == 0 ? 1 : 0);
    }

    /** Writes the camera's plain picture (JPEG) to the file; fails if the view was never bound. */
    public void takePicture(final File file, Executor executor, final ImageCapture.OnImageSavedCallback callback) {
        if (lifecycleOwner == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new ImageCaptureException(ImageCapture.ERROR_CAMERA_CLOSED, "Camera is not bound", null));
                }
            });
            return;
        }
        // This stub saves a single flat-coloured 480×640 JPEG, grey tinted by the lens, instead of
        // a camera frame. CameraX's CameraView saves the image captured by the bound camera.
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(pictureColor());
        ImageCaptureException error = null;
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            error = new ImageCaptureException(ImageCapture.ERROR_FILE_IO, "Failed to write " + file, e);
        }
        bitmap.recycle();
        final ImageCaptureException failure = error;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onError(failure);
                } else {
                    callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(file)));
                }
            }
        });
    }

    private void showPreview() {
        if (lifecycleOwner != null) {
            setBackgroundColor(pictureColor());
        }
    }

    // The front lens sees warm grey, the back lens cool grey.
    private int pictureColor() {
        return lensFacing != null && lensFacing == 0 ? Color.rgb(0xB8, 0xA8, 0x98) : Color.rgb(0x90, 0xA0, 0xB0);
    }

    public enum CaptureMode {
        IMAGE
    }
}
