/*
 * Decides whether to offer a sharing option based on which of four packages are installed, and
 * shares a photo or video through the Facebook share dialog in native mode. Both share methods
 * build content with the SDK builders, show it only when the native dialog can display it, and
 * report whether it was shown.
 */
package com.nordefen.photoeditor.gridcollages.common.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookShare {
	/**
	 * Returns false only when none of the four packages is installed; any exception during the
	 * check leaves it true.
	 */
	public static boolean isShowFB(Context c) {
		boolean show = true;
		try {
			if (!CommonUtils.isAppInstalled(c, "com.facebook.katana")
					&& !CommonUtils.isAppInstalled(c, "com.facebook.lite")
					&& !CommonUtils.isAppInstalled(c, "com.instagram.android")
					&& !CommonUtils.isAppInstalled(c, "com.facebook.orca")) {
				show = false;
			}
		} catch (Exception e) {
			// keep showing the option if the check fails
		}
		return show;
	}

	/**
	 * The photo is passed by image URL and tagged with a hashtag made of # plus the share_hash_tag
	 * string. Returns false and shows nothing when the native dialog cannot handle the content; no
	 * other mode is tried.
	 */
	public static Boolean sharePhotoToFb(Uri imageUri, Activity host) {
		SharePhoto photo = new SharePhoto.Builder()
				.setImageUrl(imageUri)
				.build();

		SharePhotoContent content = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.setShareHashtag(new ShareHashtag.Builder().setHashtag("#" +
						host.getString(R.string.share_hash_tag)).build())
				.build();

		ShareDialog shareDialog = new ShareDialog(host);
		if (shareDialog.canShow(content, ShareDialog.Mode.NATIVE)) {
			shareDialog.show(content, ShareDialog.Mode.NATIVE);
			return true;
		}

		return false;
	}

	/**
	 * The video is set as a local URL and carries no hashtag; returns true only when the native
	 * dialog is shown.
	 */
	public static Boolean shareVideoToFb(Uri videoUri, Activity host) {
		ShareVideo video = new ShareVideo.Builder()
				.setLocalUrl(videoUri)
				.build();

		ShareVideoContent videoContent = new ShareVideoContent.Builder()
				.setVideo(video)
				.build();

		ShareDialog shareDialog = new ShareDialog(host);
		if (shareDialog.canShow(videoContent, ShareDialog.Mode.NATIVE)) {
			shareDialog.show(videoContent, ShareDialog.Mode.NATIVE);
			return true;
		}

		return false;
	}
}
