/*
 * Shows toasts while keeping at most one system toast alive: each show call cancels the previous
 * toast before making a new one. A null context falls back to the application instance. The custom
 * layout toast is built once on first use and reused by later calls.
 */
package com.nordefen.photoeditor.gridcollages.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;

public class Toaster {
	private static Toast systemToast;
	private static Toast customToast;
	
	public static void customShow(Context context, String content) {
		if (customToast == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        ViewGroup toastView = (ViewGroup)inflater.inflate(R.layout.toast_custom_permission_activity, null);
	        TextView mBodyText = (TextView) toastView.findViewById(R.id.toast_content);
	        mBodyText.setText(content);
	        customToast = new Toast(MagicPhotoApplication.getInstance());
	        customToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100);
			customToast.setDuration(Toast.LENGTH_LONG);
			customToast.setMargin(0f, 0f);
			customToast.setView(toastView);
		}
		customToast.show();
	}
	
	/**
	 * When context is null, delegates to the application-context overload, which shows nothing if
	 * the application instance is not yet set.
	 */
	public static void show(Context context, String msg, int duration) {
		// Cancelling the previous toast first keeps rapid calls from queueing toasts one after
		// another.
		if (systemToast != null) {
			systemToast.cancel();
		}
		if (context != null) {
			systemToast = Toast.makeText(context, msg, duration);
	        systemToast.show();
		} else {
			Toaster.show(msg, duration);
		}
	}
	
	public static void show(String msg, int duration) {
		if (systemToast != null) {
			systemToast.cancel();
		}
		if (MagicPhotoApplication.getInstance() != null) {
			systemToast = Toast.makeText(MagicPhotoApplication.getInstance(), msg, duration);
	        systemToast.show();
		}
	}
}
