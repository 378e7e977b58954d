/*
 * Opens the camera once the preview surface exists and feeds every preview frame to a QR reader.
 * The first frame that decodes finishes the activity with RESULT_OK and puts the code's text in
 * the extra "result". The camera lives in one field from surfaceCreated until releaseCamera. Both
 * onPause and surfaceDestroyed call releaseCamera, and its null check makes the second call do
 * nothing.
 */
package com.example.dbandroid;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans a QR code: shows the camera's preview and decodes its frames until one holds a code, then
 * returns the code's text in the extra "result".
 */
@SuppressWarnings("deprecation")
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// If opening the camera or starting the preview throws, the activity shows a toast and
			// finishes without setting a result.
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The first width×height bytes of the frame are read as luminance across the whole
			// preview. A frame without a code throws ReaderException, so decoding simply goes on
			// with later frames.
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		} catch (ReaderException e) {
			// No code in this frame: the next one is tried.
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before the camera is stopped and released, so no further
			// frame reaches onPreviewFrame.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
