/*
 * Switches the torch through CameraManager on the first camera in id list order whose
 * characteristics report a flash. turnOn stores that id and turnOff reuses it, so turnOff does
 * nothing until a camera with a flash has been found.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;

/**
 * 手电筒: 通过CameraManager的闪光灯模式开关
 */
public class FlashlightView extends View {
	private CameraManager cameraManager;
	private String torchCameraId;

	public FlashlightView(Context context) {
		super(context);
		cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
	}

	private String findTorchCamera() throws Exception {
		for (String id : cameraManager.getCameraIdList()) {
			Boolean hasFlash = cameraManager.getCameraCharacteristics(id).get(
					CameraCharacteristics.FLASH_INFO_AVAILABLE);
			if (Boolean.TRUE.equals(hasFlash)) {
				return id;
			}
		}
		return null;
	}

	/**
	 * @return 手电筒是否已打开
	 */
	public boolean turnOn() {
		try {
			// The search runs again on every turnOn. When no camera has a flash, the id becomes
			// null, which also makes a later turnOff do nothing.
			torchCameraId = findTorchCamera();
			if (torchCameraId == null) {
				return false;
			}
			cameraManager.setTorchMode(torchCameraId, true);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void turnOff() {
		if (torchCameraId != null) {
			try {
				cameraManager.setTorchMode(torchCameraId, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
