/*
 * Base for the app's activities. Each time one is created, it logs to Crashlytics if the player or
 * download service singleton is not yet available, asks App to start both services, and reports
 * the activity as opened to the analytics delegate, then reports it as closed in onDestroy.
 * Subclasses opt out of analytics by overriding isAnalyticsSendingEnabled; the same flag controls
 * both the open and the close event.
 */
package com.draralix.musicsense.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.draralix.musicsense.App;
import com.draralix.musicsense.download.DownloadService;

import ru.draralix.playercore.PlayerService;

public abstract class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The simple class name identifies which subclass was being created in the Crashlytics log
		// lines.
		String className = getClass().getSimpleName();
		if (PlayerService.getSharedService() == null) {
            Crashlytics.log("PlayerService is null while creating " + className);
        }

		if (DownloadService.getDownloadService() == null) {
			Crashlytics.log("DownloadService is null while creating " + className);
		}

		// Both start requests are made every time, whatever the checks above found; those checks
		// only record the state before the start.
		App.get().startDownloadService();
		App.get().startPlayerService();

		if (isAnalyticsSendingEnabled()) {
			App.getAnalyticsDelegate().sendAnalyticsActivityOpened(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (isAnalyticsSendingEnabled()) {
			App.getAnalyticsDelegate().sendAnalyticsActivityClosed(this);
		}
	}

	/**
	 * When activity should be ignored by analytics, override this method and return false
	 */
	protected boolean isAnalyticsSendingEnabled() {
		return true;
	}
}
