/*
 * Stand-in for ExoPlayer as PlayerActivity calls it (the served versions lack these calls, and a
 * video renderer is not rebuilt here): it keeps what the player is given and decodes nothing.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

public class MediaSource {
    private final Uri uri;

    MediaSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
