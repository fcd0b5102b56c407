/*
 * Works out how many degrees a captured photo must be rotated, from the active camera's mounting
 * angle and the device's physical orientation. A nested OrientationEventListener is created when
 * the fragment attaches, listens only between onStart and onStop, and keeps the latest sensor
 * angle snapped to 0, 90, 180 or 270. getPhotoRotation takes a snapshot of that snapped value and
 * combines it with the Camera.CameraInfo of the camera id returned by CameraHelper. The other
 * lifecycle overrides only call their superclass.
 */
package com.nordefen.photoeditor.gridcollages.camera.fragment;

import android.app.Fragment;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.cfilter.camera.CameraHelper;

public class CameraPreviewFragment extends Fragment
{
	protected DeviceOrientationListener orientationListener;

	protected int getPhotoRotation()
	{
		// Before attach there is no listener, so the device is treated as upright. Reading the
		// listener also stores the current angle as the remembered one.
		int orientation = orientationListener == null ? 0 : orientationListener.getRememberedNormalOrientation();
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(CameraHelper.getmCameraID(), info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			// Front cameras subtract the device angle, and the added 360 keeps the result
			// non-negative: sensor 270 with device 90 gives (270 - 90 + 360) % 360 = 180.
			return (info.orientation - orientation + 360) % 360;
		} else
		{
			// Back cameras add the two angles and wrap them, so sensor 90 with device 270 gives
			// 360 % 360 = 0.
			return (info.orientation + orientation) % 360;
		}
	}

	private static class DeviceOrientationListener extends OrientationEventListener
	{
		/**
		 * Latest snapped angle; it is read by rememberOrientation each time getPhotoRotation runs.
		 */
		private int currentRotation;
		private int rememberedOrientation;

		public DeviceOrientationListener(Context context)
		{
			super(context, SensorManager.SENSOR_DELAY_NORMAL);
		}

		@Override
		public void onOrientationChanged(int orientationInDegrees)
		{
			if (orientationInDegrees == ORIENTATION_UNKNOWN)
				return;
			// Unknown readings are ignored, so currentRotation keeps the last known angle instead
			// of dropping to 0.
			currentRotation = roundOrientation(orientationInDegrees);
		}

		// Snaps the sensor angle to the nearest multiple of 90 degrees
		private int roundOrientation(int orientationInDegrees)
		{
			int roundedOrientation = 0;
			// Angles from 0 to 45 and above 315 stay at 0. For example, 100 becomes 90, 200
			// becomes 180 and 300 becomes 270.
			if (orientationInDegrees <= 315 && orientationInDegrees > 45)
			{
				if (orientationInDegrees > 45 && orientationInDegrees <= 135)
				{
					roundedOrientation = 90;
				} else if (orientationInDegrees > 135 && orientationInDegrees <= 225)
				{
					roundedOrientation = 180;
				} else if (orientationInDegrees > 225 && orientationInDegrees <= 315)
				{
					roundedOrientation = 270;
				} else
				{
					throw new RuntimeException("The physics as we know them are no more. Watch out for anomalies.");
				}
			}
			return roundedOrientation;
		}

		public int getRememberedNormalOrientation()
		{
			rememberOrientation();
			return rememberedOrientation;
		}

		public void rememberOrientation()
		{
			this.rememberedOrientation = currentRotation;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		orientationListener = new DeviceOrientationListener(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Sensor updates arrive only while the fragment is started, and after onStop the last
		// snapped angle stays in place.
		if (orientationListener != null) orientationListener.enable();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (orientationListener != null) orientationListener.disable();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}
}
