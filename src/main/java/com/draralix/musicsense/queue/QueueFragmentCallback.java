/*
 * Declares one callback that receives a MusicFeed for a generate request.
 */
package com.draralix.musicsense.queue;

import com.draralix.musicsense.model.MusicFeed;

public interface QueueFragmentCallback {

    void onGenerateRequest(MusicFeed musicFeed);
}
