package com.draralix.musicsense.base;

import android.support.v4.app.Fragment;

import com.draralix.musicsense.App;

public class BaseFragment extends Fragment {

	public BaseFragment() {
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sent on start and stop, so a fragment returning from the background reports again each
		// time.
		if (isAnalyticsSendingEnabled()) {
			App.getAnalyticsDelegate().sendAnalyticsFragmentOpened(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (isAnalyticsSendingEnabled()) {
			App.getAnalyticsDelegate().sendAnalyticsFragmentClosed(this);
		}
	}

	/**
	 * When fragment should be ignored by analytics, override this method and return false
	 */
	protected boolean isAnalyticsSendingEnabled() {
		return true;
	}
}
