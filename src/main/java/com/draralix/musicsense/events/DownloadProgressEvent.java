/*
 * Pairs a song id with a progress value; the no-argument constructor leaves both at their declared
 * defaults.
 */
package com.draralix.musicsense.events;

public class DownloadProgressEvent {
    public int progressValue = 0;
    public String songId = "";

    public DownloadProgressEvent() {
    }

    /**
     * The percentage is stored as given, with no clamping to any range.
     */
    public DownloadProgressEvent(String songId, int percentage) {
        this.progressValue = percentage;
        this.songId = songId;
    }
}
