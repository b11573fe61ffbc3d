// Stand-in for the BGA QR-code scanner view (a camera; none here). Its camera gives a plain picture:
// the image file named by the system property qrcode.picture, which each spot decodes with the real
// zxing, handing the text to the delegate. With no such picture the camera cannot be opened, and a
// scan ends through the delegate's open-camera error.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public abstract class QRCodeView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint rectPaint = new Paint();
    protected Delegate mDelegate;
    private boolean scanRectShown;
    private boolean spotting;
    private boolean flashlightOn;
    private Bitmap picture;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4f);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** Opens the stand-in camera: its picture, or, with none, the delegate hears that it could not be opened. */
    public void startCamera() {
        File file = new File(System.getProperty("qrcode.picture", ""));
        try {
            byte[] data = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            picture = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            picture = null;
        }
        if (picture == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDelegate != null) {
                        mDelegate.onScanQRCodeOpenCameraError();
                    }
                }
            });
        }
    }

    public void stopCamera() {
        handler.removeCallbacksAndMessages(null);
        stopSpot();
        flashlightOn = false;
        picture = null;
    }

    /** Looks for a code in the camera's picture; a code found is handed to the delegate once. */
    public void startSpot() {
        spotting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!spotting || picture == null) {
                    return;
                }
                int[] pixels = new int[picture.getWidth() * picture.getHeight()];
                picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
                try {
                    String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
                    stopSpot();
                    if (mDelegate != null) {
                        mDelegate.onScanQRCodeSuccess(text);
                    }
                } catch (NotFoundException e) {
                    // No code in the picture: the scan goes on, as with a camera pointed elsewhere.
                }
            }
        });
    }

    public void stopSpot() {
        spotting = false;
    }

    public void showScanRect() {
        scanRectShown = true;
        invalidate();
    }

    public void openFlashlight() {
        flashlightOn = true;
    }

    public void closeFlashlight() {
        flashlightOn = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scanRectShown) {
            float side = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, rectPaint);
        }
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
