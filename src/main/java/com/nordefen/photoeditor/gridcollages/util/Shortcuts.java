/*
 * Creates and removes home-screen shortcuts through the legacy INSTALL_SHORTCUT and
 * UNINSTALL_SHORTCUT broadcasts. It checks whether a shortcut exists by querying the launcher's
 * favorites provider. checkShortcut is the entry point: it consults a per-shortcut preference
 * flag, then the launcher database, and only then calls the matching setUp method and records the
 * flag. The favorites uri is found by scanning installed providers for one guarded by a launcher
 * READ_SETTINGS permission. Removal rebuilds the shortcut's launch intent from the component and
 * action alone.
 */
package com.nordefen.photoeditor.gridcollages.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.main.activity.NewMainActivity;

import java.util.List;

public class Shortcuts { 
	/**
	 * Public and non-final; gallery creation, home creation and removal all read it at call time,
	 * so reassigning it redirects those shortcuts.
	 */
	public static Class<? extends Activity> mainActivityClass = NewMainActivity.class;
	
	private static Class<? extends Activity> cameraActivityClass = CameraActivity.class;

	/**
	 * Overwritten by each getAuthorityFromPermissionDefault call.
	 */
	private static String cachedAuthority = null;


	/**
	 * Signals that existence could not be determined; checkShortcut then treats the shortcut as
	 * absent and goes on to create it.
	 */
	public static class ShortcutException extends Exception {
		ShortcutException(String msg) {
			super(msg);
		}
	}

	private static Uri getFavoritesUri(Context context) {
		StringBuilder sb = new StringBuilder();

		String authority = getAuthorityFromPermissionDefault(context);
		LogUtil.logDebug("devtag", "check== authority-1:" + authority);
		if (authority == null || authority.trim().equals("")) {
			authority = getAuthorityFromPermission(context, getCurrentLauncherPackageName(context)
					+ ".permission.READ_SETTINGS");
		}
		LogUtil.logDebug("devtag", "check== authority-2:" + authority);

		sb.append("content://");
		if (TextUtils.isEmpty(authority)) {
			return Uri.parse(sb.toString());
		} else {
			sb.append(authority).append("/favorites?notify=true");
		}

		return Uri.parse(sb.toString());
	}

	/**
	 * Creates each shortcut at most once per recorded flag. shortcutName must be one of the three
	 * shortcut string ids: any other id leaves the key empty, creates nothing and still sets the
	 * empty-key flag. The flag is read from PreferenceHelper's local stat preferences but written
	 * to spf, so callers must pass those same preferences for the guard to hold.
	 */
	public static void checkShortcut(Context context, int shortcutName, SharedPreferences spf) {
		String shortCutStat = "";
		if (shortcutName == R.string.shortcut_gallery) {
			shortCutStat = "shared_shortcut_gallery_dd";
		} else if (shortcutName == R.string.short_cut_camera) {
			shortCutStat = "shared_shortcut_camera_dd";
		} else if (shortcutName == R.string.short_cut_home) {
			shortCutStat = "shared_shortcut_home_dd";
		}

		boolean shortCutEverCreatedBefore = checkShortcutEverCreated(context, shortCutStat);
		if (!shortCutEverCreatedBefore) {
			try {
				// A shortcut already in the launcher returns without setting the flag, so the
				// check repeats on the next call. A failed check falls through to creation.
				if (isShortCutExist(context, shortcutName)) {
					return;
				}
			} catch (ShortcutException e) {
				e.printStackTrace();
			}
			if (shortcutName == R.string.shortcut_gallery) {
				setUpGalleryShortcut(context);
			} else if (shortcutName == R.string.short_cut_camera) {
				setUpCameraShortCut(context);
			} else if (shortcutName == R.string.short_cut_home) {
				setUpHomeShortCut(context);
			}
			// commit writes synchronously, so the flag is stored before the method returns.
			spf.edit().putBoolean(shortCutStat, true).commit();
		}
	}

	public static boolean checkShortcutEverCreated(Context context, String shortcutStat) {

		return PreferenceHelper.getLocalStatShared(context).getBoolean(shortcutStat, false);
	}

	/**
	 * Scans every installed package's content providers and returns the authority of the first one
	 * whose read or write permission equals the given permission. Returns an empty string when the
	 * permission is empty, nothing matches or the package query throws.
	 */
	public static String getAuthorityFromPermission(Context context, String permission) {
		if (TextUtils.isEmpty(permission)) {
			return "";
		}
		try {
			List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);

			if (packInfos == null) {
				return "";
			}

			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
							return provider.authority;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getAuthorityFromPermissionDefault(Context context) {
		 cachedAuthority = getAuthorityFromPermission(context, "com.android.launcher.permission.READ_SETTINGS");
		return cachedAuthority;
	}

	public static Intent getCameraShortCutIntent(Context context, int icon, int resourceName, Class<?> cls, String from,
			boolean splash) {
		return getCameraShortcutIntent(context, icon, context.getString(resourceName), cls, from, splash);
	}

	/**
	 * Wraps a launch intent for cls, carrying from and Splash extras, in an INSTALL_SHORTCUT
	 * broadcast with the given label and icon resource. Unlike getShortCutIntent, it adds no
	 * CLEAR_TOP or CLEAR_TASK flags.
	 */
	public static Intent getCameraShortcutIntent(Context context, int icon, String appName, Class<?> cls, String from,
			boolean splash) {
		Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// 不允许重复创建
		addShortcutIntent.putExtra("duplicate", false);
		// 快捷方式名称
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, icon);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		Intent myIntent = new Intent(context, cls);
		myIntent.putExtra("from", from);
		myIntent.putExtra("Splash", splash);

		myIntent.setAction("android.intent.action.MAIN");
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
		return addShortcutIntent;
	}

	/**
	 * 获取当前默认Launcher包名
	 * 
	 * @return 当前默认Launcher包名
	 */
	public static String getCurrentLauncherPackageName(Context context) {
		// 通过resolveActivity找到手机当前手机型号设置的默认Launcher
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
		String packageName = "";
		if (resolveInfo != null && resolveInfo.activityInfo != null) {
			LogUtil.logDebug("devtag", "check== launcher: " + resolveInfo.activityInfo.packageName + "; "
					+ resolveInfo.activityInfo.toString());
			// A resolved package named android means the system chooser answered because no
			// default home is set, so it is reported as an empty string.
			if (!resolveInfo.activityInfo.packageName.equals("android")) {
				packageName = resolveInfo.activityInfo.packageName;
			}
		}

		return packageName;
	}

	public static Intent getShortCutIntent(Context context, int icon, int resourceName, Class<?> cls, String from,
			boolean splash) {
		return getShortCutIntent(context, icon, context.getString(resourceName), cls, from, splash);
	}

	/**
	 * Builds the same broadcast as getCameraShortcutIntent, but the launched activity also clears
	 * the activities above it and the task, so opening the shortcut restarts cls at the root.
	 */
	public static Intent getShortCutIntent(Context context, int icon, String appName, Class<?> cls, String from,
			boolean splash) {
		Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// 不允许重复创建
		addShortcutIntent.putExtra("duplicate", false);
		// 快捷方式名称
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, icon);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		Intent myIntent = new Intent(context, cls);
		myIntent.putExtra("from", from);
		myIntent.putExtra("Splash", splash);

		myIntent.setAction("android.intent.action.MAIN");
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
		return addShortcutIntent;
	}

	/**
	 * Queries favorites rows whose title equals the localized string for resourceName, returning
	 * true if at least one row matches. Any RuntimeException from building the uri or from the
	 * query becomes a ShortcutException, so callers can tell an unknown result from an absent
	 * shortcut.
	 */
	public static boolean isShortCutExist(Context context, int resourceName) throws ShortcutException {
		boolean result = false;
		Cursor cursor = null;
		try {
			String title = context.getResources().getString(resourceName);
			ContentResolver cr = context.getContentResolver();
			Uri CONTENT_URI = getFavoritesUri(context);
			LogUtil.logDebug("devtag", "check== uri:" + CONTENT_URI.toString());
			cursor = cr.query(CONTENT_URI, new String[] { "title" }, "title=? ", new String[] { title }, null);
			result = cursor != null && cursor.getCount() > 0;

		} catch (RuntimeException e) {

			throw new ShortcutException("Can not judge");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	/** 删除普通相机快捷方式 **/
	public static void removeCameraShortcut(Context context) {
		removeShortcut(context, cameraActivityClass, R.string.short_cut_camera);
	}

	/** 删除相册快捷方式 **/
	public static void removeGalleryShortcut(Context context) {
		removeShortcut(context, mainActivityClass, R.string.shortcut_gallery);
	}

	/** 删除主页快捷方式 **/
	public static void removeHomeShortcut(Context context) {
		removeShortcut(context, mainActivityClass, R.string.short_cut_home);
	}

	/**
	 * Removes shortcuts labelled with two fixed English titles rather than resource strings.
	 */
	public static void removeOldShortcuts(Context context) {
		removeShortcut(context, mainActivityClass, "Magic Gallery"); // 旧的applicaiton
																		// name
		removeShortcut(context, cameraActivityClass, "Magic Camera");

	}

	public static void removeShortcut(Context context, Class<?> cls, int resourceName) {
		removeShortcut(context, cls, context.getString(resourceName));
	}

	/**
	 * The uninstall broadcast carries only the component and ACTION_MAIN, without the from or
	 * Splash extras the install intents add. The title must equal the shortcut's label.
	 */
	public static void removeShortcut(Context context, Class<?> clazz, String title) {

		// 这里跟创建快捷方式时使用的intent内容要一致，才会准确找到要删除的快捷方式
		Intent shortcutIntent = new Intent(context.getApplicationContext(), clazz);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		// 创建删除快捷方式的intent
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		// 发出广播
		intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		context.getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Returns the bitmap rotated by rotate degrees, or the same object for 0. For any other angle
	 * the input is recycled, so the caller must use only the result; a 90-degree turn of a 400x300
	 * bitmap yields 300x400.
	 */
	public static Bitmap rotatePicture(final int rotate, final Bitmap bitmap) {
		Bitmap rotatedBitmap = bitmap;
		if (rotate != 0) {
			// Getting width & height of the given image.
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// Setting rotation to the given degrees
			Matrix mtx = new Matrix();
			mtx.setRotate(rotate);
			// Rotating Bitmap
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
			bitmap.recycle();
		}
		return rotatedBitmap;
	}

	/**
	 * Creates the camera shortcut with from set to camera_shortcut and Splash false.
	 */
	public static void setUpCameraShortCut(Context context) {

		LogUtil.logDebug("devtag", "tring to create Shortcut of Camera");
		context.sendBroadcast(getCameraShortCutIntent(context, R.drawable.shortcut_camera, R.string.short_cut_camera,
				cameraActivityClass, "camera_shortcut", false));
	}

	public static void setUpGalleryShortcut(Context context) {
		context.sendBroadcast(getShortCutIntent(context, R.drawable.shortcut_gallery, R.string.shortcut_gallery,
				mainActivityClass, "gallery_shortcut", false));

	}

	/**
	 * Creates the home shortcut, which launches the main activity with a null from extra and
	 * Splash set to true.
	 */
	public static void setUpHomeShortCut(Context context, boolean... splash) {
		context.sendBroadcast(getShortCutIntent(context, R.drawable.app_logo, R.string.short_cut_home, mainActivityClass,
				null, true));

	}
}
