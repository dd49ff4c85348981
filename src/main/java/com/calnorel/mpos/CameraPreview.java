package com.calnorel.mpos;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview and, once its surface exists, hands every frame to the preview
 * callback and starts the auto-focus cycle. The owner opens and releases the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;
	private Camera.PreviewCallback mPreviewCallback;
	private Camera.AutoFocusCallback mAutoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
			Camera.AutoFocusCallback autoFocusCallback) {
		super(context);
		mCamera = camera;
		mPreviewCallback = previewCallback;
		mAutoFocusCallback = autoFocusCallback;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Without a camera (none, or held by another app) there is nothing to show.
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.d("CameraPreview", "setPreviewDisplay: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null) {
			return;
		}
		// The preview restarts on the new surface size.
		mCamera.stopPreview();
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.d("CameraPreview", "setPreviewDisplay: " + e.getMessage());
		}
		mCamera.setPreviewCallback(mPreviewCallback);
		mCamera.startPreview();
		mCamera.autoFocus(mAutoFocusCallback);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// BarcodeScanActivity stops and releases the camera in onPause.
	}
}
