/*
 * Runs once per start intent on the IntentService worker thread: fetches the instance ID token for
 * the sender ID held in resources, then passes it with the device name to the server's GCM
 * registration request, whose reply or error code is only logged.
 */
package com.draralix.musicsense.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.util.DeviceUtil;

import java.io.IOException;

/**
 * Gets this install's GCM token and registers it with the server. Without a token (an
 * IOException) the failure is logged and nothing is sent.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	/**
	 * The name given to super also labels the IntentService worker thread.
	 */
	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			// getToken blocks on network I/O, so it can run here but not on the main thread.
			String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
					GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

			// A null or empty token also sends nothing.
			if (!TextUtils.isEmpty(token)) {
				RequestUtil.MusicFeed.withTag(TAG).sendRegisterGcm(token, DeviceUtil.getDeviceName(), "101020",
						new ConnectionCallback<JsonObject>() {
							@Override
							public void success(JsonObject responseEntity) {
								Log.d(TAG, responseEntity.toString());
							}

							@Override
							public void error(String errorCode) {
								Log.d(TAG, errorCode);
							}
						});
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
