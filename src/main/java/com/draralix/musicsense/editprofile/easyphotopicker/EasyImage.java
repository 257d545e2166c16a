package com.draralix.musicsense.editprofile.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Opens the camera or the gallery for a picture and hands the result of the activity back as a
 * Uri. The results arrive in the activity that opened them.
 */
public class EasyImage implements EasyImageConfig {

	public enum ImageSource {
		GALLERY, CAMERA
	}

	public interface Callbacks {
		void onImagePickerError(Exception e, ImageSource source);

		void onImagePicked(Uri imageUri, ImageSource source);
	}

	private static final String PREFS_NAME = "easy_image";
	private static final String KEY_PHOTO = "last_photo";

	public static void openGalleryPicker(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQ_PICK_PICTURE_FROM_GALLERY);
	}

	/**
	 * The camera writes into a new file of the external cache folder (shared through the app's
	 * FileProvider from Android 7). Its path is kept in preferences, as the app may be stopped
	 * while the camera runs.
	 */
	public static void openCamera(Activity activity) {
		try {
			File photo = File.createTempFile("photo", ".jpg", activity.getExternalCacheDir());
			activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putString(KEY_PHOTO, photo.getAbsolutePath()).apply();
			Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					? FileProvider.getUriForFile(activity, activity.getPackageName() + ".com.draralix.musicsense.provider", photo)
					: Uri.fromFile(photo);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			activity.startActivityForResult(intent, REQ_TAKE_PICTURE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Answers only the two picker requests that ended with RESULT_OK; anything else is left to
	 * the caller.
	 */
	public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQ_PICK_PICTURE_FROM_GALLERY) {
			if (data != null && data.getData() != null) {
				callbacks.onImagePicked(data.getData(), ImageSource.GALLERY);
			} else {
				callbacks.onImagePickerError(new IllegalStateException("No picture returned"), ImageSource.GALLERY);
			}
		} else if (requestCode == REQ_TAKE_PICTURE) {
			String path = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PHOTO, null);
			if (path != null && new File(path).length() > 0) {
				callbacks.onImagePicked(Uri.fromFile(new File(path)), ImageSource.CAMERA);
			} else {
				callbacks.onImagePickerError(new IllegalStateException("No picture taken"), ImageSource.CAMERA);
			}
		}
	}
}
