/*
 * Builds and cancels the app's status-bar notifications: a new-photo notification that opens the
 * beauty editor on the given image, and six push variants that open either the camera or the main
 * screen. Each kind uses a fixed notification id: 16 for a new photo, 19 for a camera push and 20
 * for a main-screen push. The cancel methods and the notify calls must keep these numbers in step.
 * The push path maps one count through getPushSource for the launch extra and through
 * buildPushNotifyType for the layout. Both map counts outside 0 to 5 back to the first variant.
 */
package com.nordefen.photoeditor.gridcollages.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.BitmapUtils;
import com.nordefen.photoeditor.gridcollages.main.activity.NewMainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Notifications {

	/**
	 * Maps the push count to the "from" extra. Counts 0 to 5 give suffixes 1 to 6, so count 2
	 * yields "open_camera_from_notification3", and negative or larger counts fall back to suffix
	 * 1. showPushNotification compares the result against the suffix-6 value to choose the main
	 * screen.
	 */
	private static String getPushSource(int count) {
		String source = "open_camera_from_notification";
		if (count == 0) {
			source += "1";
		} else if (count == 1) {
			source += "2";
		} else if (count == 2) {
			source += "3";
		} else if (count == 3) {
			source += "4";
		} else if (count == 4) {
			source += "5";
		} else if (count == 5) {
			source += "6";
		} else {
			source += "1";
		}
		return source;
	}
	
	/**
	 * Picks one of six custom layouts with the same count mapping as getPushSource: count 0 gives
	 * type1, count 5 gives type6, and anything else gives type1. Its btn_enable view is wired to
	 * the same PendingIntent as the notification body, so the button and the body launch the same
	 * screen.
	 */
	public static RemoteViews buildPushNotifyType(Context context, PendingIntent pendingIntent, int count) {
		RemoteViews mContentViewBig;
		if (count == 0) {
			mContentViewBig = new RemoteViews(context.getPackageName(),
					R.layout.layout_notify_push_type1);
			mContentViewBig.setOnClickPendingIntent(R.id.btn_enable,
					pendingIntent);
		} else if (count == 1) {
			mContentViewBig = new RemoteViews(context.getPackageName(),
					R.layout.layout_notify_push_type2);
			mContentViewBig.setOnClickPendingIntent(R.id.btn_enable,
					pendingIntent);
		} else if (count == 2) {
			mContentViewBig = new RemoteViews(context.getPackageName(),
					R.layout.layout_notify_push_type3);
			mContentViewBig.setOnClickPendingIntent(R.id.btn_enable,
					pendingIntent);
		} else if (count == 3) {
			mContentViewBig = new RemoteViews(context.getPackageName(),
					R.layout.layout_notify_push_type4);
			mContentViewBig.setOnClickPendingIntent(R.id.btn_enable,
					pendingIntent);
		} else if (count == 4) {
			mContentViewBig = new RemoteViews(context.getPackageName(),
					R.layout.layout_notify_push_type5);
			mContentViewBig.setOnClickPendingIntent(R.id.btn_enable,
					pendingIntent);
		} else if (count == 5) {
			mContentViewBig = new RemoteViews(context.getPackageName(),
					R.layout.layout_notify_push_type6);
			mContentViewBig.setOnClickPendingIntent(R.id.btn_enable,
					pendingIntent);
		} else {
			mContentViewBig = new RemoteViews(context.getPackageName(),
					R.layout.layout_notify_push_type1);
			mContentViewBig.setOnClickPendingIntent(R.id.btn_enable,
					pendingIntent);
		}
		return mContentViewBig;
	}
	
	/**
	 * Each cancel method removes one fixed id. Ids 19 and 20 match those posted by
	 * showPushNotification, while 17 and 18 are not posted anywhere in this class.
	 */
	public static void cancelFilterNotification(Context context) {
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(18);
	}
	
	public static void cancelPushCameraNotification(Context context) {
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(19);
	}
	
	public static void cancelPushMainNotification(Context context) {
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(20);
	}
	
	public static void cancelSmartLockNotification(Context context) {
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(17);
	}


	/**
	 * Posts notification 16 for a new photo, and does nothing when the file cannot be decoded and
	 * no uri is given. A decoded bitmap feeds both the thumbnail and the expanded preview, and the
	 * uri is the image fallback when decoding fails.
	 */
	public static void showNewPhotoNotification(Context context,
			String imagePath, Uri imageUri) {
		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
				context);
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		if (bitmap != null || imageUri != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a",
					Locale.ENGLISH);
			String time = sdf.format(new Date());
			// Strips the leading zero of the 12-hour clock: 09:05 PM becomes 9:05 PM, while 10:05
			// PM stays unchanged.
			if (time.startsWith("0")) {
				time = time.substring(1, time.length());
			}
			Intent intent = new Intent(context, BeautyActivity.class);
			intent.putExtra("from", "msg-newpic-from");
			if (UriUtils.isLocalContentUri(imageUri)) {
				if (UriUtils.ifContentUriIntact(imageUri)) {
					intent.putExtra("beauty_input_uri",
							FileUtils.contentUri2FileUri(context,
									imageUri));
				} else {
					if (!TextUtils.isEmpty(imagePath)) {
						intent.putExtra("beauty_input_uri",
								Uri.fromFile(new File(imagePath)));
					}
				}
			} else {
				intent.putExtra("beauty_input_uri", imageUri);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 200 is shared with the push notification, but the different target
			// activity keeps the two PendingIntents apart. FLAG_UPDATE_CURRENT refreshes the
			// extras of an earlier photo notification's intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 200, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			mNotifyBuilder.setContentIntent(pendingIntent);

			RemoteViews mContentView = new RemoteViews(context.getPackageName(),
					R.layout.remoteview_small);
			mContentView.setTextViewText(R.id.message_text, time);
			mContentView.setTextViewText(R.id.content_title, context.getResources().getString(R.string.notification_new_photo));
			if (bitmap != null) {
				mContentView.setImageViewBitmap(R.id.small_img, BitmapUtils.getNotificationRoundedSmallImage(context, bitmap, 4));
			} else {// the file could not be decoded, fall back to the uri
				mContentView.setImageViewUri(R.id.small_img, imageUri);
			}
			mNotifyBuilder.setContent(mContentView);
			mNotifyBuilder.setSmallIcon(R.drawable.status_icon);
			mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.status_icon));

			Notification note = mNotifyBuilder.build();
			// Plain assignment replaces any flags the builder set, leaving only auto-cancel, so a
			// tap dismisses the notification.
			note.flags = Notification.FLAG_AUTO_CANCEL;
			note.priority = Notification.PRIORITY_MAX;
			// The expanded view is attached only on API 21 and later; older devices show just the
			// small custom view.
			if (Build.VERSION.SDK_INT >= 21) {
				RemoteViews mContentViewBig = new RemoteViews(context.getPackageName(),
						R.layout.remoteview_new_photo);
				if (bitmap != null) {
					mContentViewBig.setImageViewBitmap(R.id.photo_preview, BitmapUtils.getNotificationRoundedBigImage(context, bitmap, 4));
				} else {
					// the file could not be decoded, fall back to the uri
					mContentViewBig.setImageViewUri(R.id.photo_preview, imageUri);
				}
				mContentViewBig.setTextViewText(R.id.content_title, context.getResources().getString(R.string.notification_new_photo));
				mContentViewBig.setTextViewText(R.id.content_desc, time);
				note.bigContentView = mContentViewBig;
			}
			NotificationManager mNM = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Because id 16 is reused, a newer photo notification replaces the previous one.
			mNM.notify(16, note);
		}
	}
	
	/**
	 * Posts one push variant chosen by notifyCount. The suffix-6 variant (count 5) opens the main
	 * activity as a launcher start and is posted as id 20. Every other count opens the camera and
	 * is posted as id 19, so a new camera push replaces the previous one.
	 */
	public static void showPushNotification(Context context, int notifyCount) {
		String from = getPushSource(notifyCount);
		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
				context);
		Intent intent;
		if (from.equals("open_camera_from_notification6")) {
			intent = new Intent(context, NewMainActivity.class);
			// The launcher action and category, together with RESET_TASK_IF_NEEDED, start the main
			// activity the way the app icon would.
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.putExtra("from", from);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		} else {
			intent = new Intent(context, CameraActivity.class);
			intent.putExtra("from", from);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// All camera pushes share one component, and extras do not count when PendingIntents are
		// matched. With FLAG_UPDATE_CURRENT, a later camera push therefore rewrites the from extra
		// of an earlier one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 200,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotifyBuilder.setContentIntent(pendingIntent);
		mNotifyBuilder.setContent(buildPushNotifyType(context, pendingIntent, notifyCount));
		mNotifyBuilder.setSmallIcon(R.drawable.status_icon);
		mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.status_icon));
		mNotifyBuilder.setAutoCancel(true);
		Notification note = mNotifyBuilder.build();
		note.flags = Notification.FLAG_AUTO_CANCEL;
		note.priority = Notification.PRIORITY_MAX;
		NotificationManager mNM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (from.equals("open_camera_from_notification6")) {
			mNM.notify(20, note);
		} else {
			mNM.notify(19, note);
		}
	}

}
