/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which can't be had: only the playback
 * states and the state listener that the app's VideoPlayManager uses.
 */
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }
}
