/*
 * Stand-in for the camera code scanner library (com.budiyev.android.codescanner), which no
 * registry here serves: only the members the app calls, written from those calls. The device
 * camera (android.hardware.Camera) sends its preview frames to the view; zxing decodes each frame's
 * luminance, and a decoded code stops the preview and goes to the decode callback.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

public class CodeScanner {

    private final CodeScannerView view;
    private final MultiFormatReader reader = new MultiFormatReader();
    private DecodeCallback decodeCallback;
    private Camera camera;

    public CodeScanner(Context context, CodeScannerView view) {
        this.view = view;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    /** Opens the camera when it is not open yet and starts sending its frames to the decoder. */
    public void startPreview() {
        if (camera == null) {
            camera = Camera.open();
        }
        try {
            camera.setPreviewDisplay(view.getHolder());
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo mostrar la cámara", e);
        }
        camera.setPreviewCallback(this::decode);
        camera.startPreview();
    }

    /** Stops the preview and frees the camera for other apps. */
    public void releaseResources() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Runs as the camera's preview callback, so the decode callback is called on the thread that
     * opened the camera, whereas the library decodes on a thread of its own and calls back there.
     */
    private void decode(byte[] frame, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            // No code in this frame; the next one is tried.
            return;
        } finally {
            reader.reset();
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        if (decodeCallback != null) {
            decodeCallback.onDecoded(result);
        }
    }
}
