/*
 * Stand-in for ExoPlayer as PlayerActivity calls it (the served versions lack these calls, and a
 * video renderer is not rebuilt here): it keeps what the player is given and decodes nothing.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
            DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
