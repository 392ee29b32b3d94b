package com.cynonex.weiju.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;
import java.util.Locale;

/**
 * Scans a QR code with the back camera (android.hardware.Camera, preview on a SurfaceView). Preview
 * frames are taken one at a time and decoded off the main thread with zxing's QRCodeReader on the
 * frame's luminance. The first code found ends the screen with RESULT_OK and the extras "type"
 * and "str":
 * <ul>
 * <li>"3": a text starting with http:// or https://; str is the URL (MainActivity opens it).</li>
 * <li>"1": a text starting with {@link #PREFIX_DEVICE}; str is the door device id after it
 * (MainActivity logs in again for that device, ApartmentAddActivity binds it). An apartment's QR
 * code (ApartmentQrcodeActivity) holds such a text.</li>
 * <li>"2": a text starting with {@link #PREFIX_UNLOCK}; str is the unlock code after it
 * (MainActivity opens the door with it).</li>
 * <li>"0": any other text; str is the whole text, which callers show as an unknown code.</li>
 * </ul>
 */
public class WeijuCaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    public static final String TAG = WeijuCaptureActivity.class.getSimpleName();

    public static final String PREFIX_DEVICE = "weiju://device/";
    public static final String PREFIX_UNLOCK = "weiju://unlock/";

    private SurfaceHolder mHolder;
    private boolean mHasSurface = false;
    private Camera mCamera;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private final Handler mHandler = new Handler();
    private volatile boolean mDecoded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.capture_title);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.previewSurfaceView);
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);

        mDecodeThread = new HandlerThread(TAG);
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_weiju_capture;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mDecodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        closeCamera();
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                ToastUtils.show(this, R.string.capture_camera_error);
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // The screen is portrait; the frames stay landscape, which QR decoding does not mind.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            requestFrame();
        } catch (Exception e) {
            Logger2.warn(TAG, "camera: " + e);
            ToastUtils.show(this, R.string.capture_camera_error);
            closeCamera();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void requestFrame() {
        if (mCamera != null && !mDecoded) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!decodeFrame(data, width, height)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestFrame();
                        }
                    });
                }
            }
        });
    }

    /**
     * Decodes one preview frame (NV21, width x height). When it holds a QR code, the screen
     * returns the code's result (see the class comment) and finishes.
     *
     * @return whether a code was found
     */
    public boolean decodeFrame(byte[] data, int width, int height) {
        String text = decode(data, width, height);
        if (text == null || mDecoded) {
            return false;
        }
        mDecoded = true;
        final Intent result = parseResult(text);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK, result);
                finish();
            }
        });
        return true;
    }

    /** The text of the QR code in an NV21 frame, or null when there is none. */
    static String decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** The result extras "type" and "str" for a decoded text (see the class comment). */
    static Intent parseResult(String text) {
        String type;
        String str = text;
        String lower = text.toLowerCase(Locale.US);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            type = "3";
        } else if (text.startsWith(PREFIX_DEVICE)) {
            type = "1";
            str = text.substring(PREFIX_DEVICE.length());
        } else if (text.startsWith(PREFIX_UNLOCK)) {
            type = "2";
            str = text.substring(PREFIX_UNLOCK.length());
        } else {
            type = "0";
        }
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("str", str);
        return intent;
    }
}
