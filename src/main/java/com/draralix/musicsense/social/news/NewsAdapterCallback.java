/*
 * Queue callback for news rows that also exposes the host's FragmentActivity.
 */
package com.draralix.musicsense.social.news;

import android.support.v4.app.FragmentActivity;

import com.draralix.musicsense.queue.QueueAdapterCallback;

public interface NewsAdapterCallback extends QueueAdapterCallback {
  FragmentActivity getActivity();
}
