/*
 * Shares a playlist: createShareDialog lists the apps that accept an image send in a bottom sheet
 * and, on a pick, asks the server for the playlist's share URL. On success sendShare runs on the
 * main thread. Facebook packages get a link share through ShareDialog; any other app gets the
 * cover loaded by Picasso, with a bundled picture as the fallback. sendAction saves that bitmap
 * and sends an explicit ACTION_SEND with subject, text and image, while the default SMS app gets
 * an SMS body and no image. Each step first checks that the activity is still alive.
 */
package com.draralix.musicsense.sharing;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.cocosw.bottomsheet.BottomSheet;
import com.cocosw.bottomsheet.BottomSheetHelper;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.util.images.ImageSaver;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

public class ShareCreator {
	public static final String TAG = ShareCreator.class.getName();
	/**
	 * Held weakly so a pending request or image load doesn't keep the activity alive.
	 */
	WeakReference<CoreActivity> coreWR = new WeakReference<>(null);
	/**
	 * The cover's target while it loads. Picasso holds targets only weakly and nothing else holds
	 * this one, so without it a collection would drop the share.
	 */
	private static Target coverTarget;

	public ShareCreator(CoreActivity coreActivity) {
		this.coreWR = new WeakReference<>(coreActivity);
	}

	public void createShareDialog(Playlist playlist) {
		if(coreWR.get() != null) {
			final CoreActivity coreActivity = coreWR.get();
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/*");
			// Kept so the index of the tapped sheet item can be turned back into its activity.
			final List<ResolveInfo> list = coreActivity.getPackageManager().queryIntentActivities(sendIntent, 0);
			BottomSheet.Builder builder =  BottomSheetHelper.shareAction(coreActivity, sendIntent);
			builder.listener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final ResolveInfo resolveInfo = list.get(which);
					RequestUtil.MusicFeed.withTag(TAG).getShareUrlPlaylist(playlist.id, new ConnectionCallback<JsonObject>() {
						@Override
						public void success(JsonObject responseEntity) {
							// The share URL comes back as the string in the response's result
							// field.
							final String url = responseEntity.get("result").getAsString();
							Log.d("CurrentUrl", responseEntity.toString());
							// Dialogs and activities must be started on the main thread, so the
							// share is posted there.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									sendShare(resolveInfo, url, playlist.image, playlist.name);
								}
							});
						}

						@Override
						public void error(String error) {

						}
					});
				}
			});
			builder.title("Share to ").limit(R.integer.no_limit).build().show();
		}
	}


	public void sendShare(final ResolveInfo resolveInfo, final String url, final String imageUrl, final String name){
		if(coreWR.get() != null) {
			final CoreActivity coreActivity = coreWR.get();
			// For a playlist named Road with URL u this gives "Road on #musicsense " followed by a
			// newline and then u.
			final String textToShare = name +" on #musicsense \n"+ url;
			final String sharedPackageName = resolveInfo.activityInfo.applicationInfo.packageName;
			// Any package whose name contains facebook takes the link-dialog path and never gets
			// the image file.
			if(sharedPackageName.contains("facebook")) {
				ShareLinkContent.Builder shareLinkContent = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(url));
				if (imageUrl != null) {
					shareLinkContent.setImageUrl(Uri.parse(imageUrl));
				}
				ShareLinkContent content = shareLinkContent
						.setContentDescription(textToShare)
						.setContentTitle("MusicSense")
						.build();
				ShareDialog.show(coreActivity, content);
			}else {
				Target target = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						sendAction(resolveInfo, imageUrl, sharedPackageName, textToShare, bitmap);
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						// A failed or skipped load still shares, using the bundled cover.
						Bitmap bitmap = BitmapFactory.decodeResource(App.get().getResources(), R.drawable.player_cover_2);
						sendAction(resolveInfo, imageUrl, sharedPackageName, textToShare, bitmap);
					}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {

					}
				};
				coverTarget = target;
				// Without a cover (Picasso takes no empty path) the stand-in picture goes at once.
				if (TextUtils.isEmpty(imageUrl)) {
					target.onBitmapFailed(null);
				} else {
					Picasso.with(App.get()).load(imageUrl).placeholder(R.drawable.player_cover_2).error(R.drawable.player_cover_2).into(target);
				}
			}
		}
	}

	private void sendAction(final ResolveInfo resolveInfo, final String imageUrl,
							final String sharedPackageName, final String textToShare, final Bitmap bitmap) {
		if (coreWR.get() != null) {
			final CoreActivity coreActivity = coreWR.get();
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
			// The random UUID gives each share its own file; if saving fails, file is null and no
			// image is attached.
			File file = ImageSaver.savePicture(coreActivity.getApplicationContext(), bitmap, "." + UUID.randomUUID() + "ig.png");
			boolean isSms = false;
			String defaultSmsPackageName = null;
			// The default SMS package can only be queried from KitKat; on earlier versions it
			// stays null, so the SMS branch is never taken.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(coreActivity);
				if (sharedPackageName.equals(defaultSmsPackageName)) {
					intent.setType("vnd.android-dir/mms-sms");
					isSms = true;
				}
			}
			if (file != null && !sharedPackageName.equals(defaultSmsPackageName)) {
				Uri uri;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(App.get(), App.get().getApplicationContext().getPackageName() + ".com.draralix.musicsense.provider", file);
				} else {
					uri = Uri.fromFile(file);
				}
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				// On devices whose name contains htc_m8, non-SMS shares also carry the cover URL
				// as the intent's data.
				if (Build.DEVICE.contains("htc_m8") && !isSms) {
					intent.setData(Uri.parse(imageUrl));
				}
			}
			String titleToShare = "MusicSense";
			if (!TextUtils.isEmpty(titleToShare)) {
				intent.putExtra(Intent.EXTRA_SUBJECT, titleToShare);
			}
			if (TextUtils.isEmpty(textToShare)) {
				intent.putExtra(Intent.EXTRA_TEXT, " ");
			} else {
				intent.putExtra(Intent.EXTRA_TEXT, textToShare);
				if (isSms) {
					// The SMS path also puts the text under sms_body, for SMS apps that read that
					// extra.
					intent.putExtra("sms_body", textToShare);
				}
			}
			// The class name set above makes this start the picked activity directly, without a
			// chooser.
			coreActivity.startActivity(intent);
		}
	}
}
