/*
 * Stand-in for ExoPlayer 2.x's SimpleExoPlayer, which can't be had: it decodes and renders nothing.
 * It holds the media URL and playWhenReady and walks the playback states on the main looper:
 * prepare goes IDLE -> BUFFERING -> READY; a prepared medium counts as played through, so READY
 * with playWhenReady set goes on to ENDED. release ends it for good. Only the members the app's
 * VideoPlayManager uses, and getters that show the state.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private Uri uri;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean released;

    public SimpleExoPlayer(Context context) {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(Uri uri) {
        if (released) {
            throw new IllegalStateException("player released");
        }
        handler.removeCallbacksAndMessages(null);
        this.uri = uri;
        setState(STATE_BUFFERING);
        handler.post(() -> setState(STATE_READY));
    }

    public Uri getMediaUri() {
        return uri;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        notifyListeners();
        maybeEnd();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        released = true;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        notifyListeners();
        maybeEnd();
    }

    private void maybeEnd() {
        if (playbackState == STATE_READY && playWhenReady && !released) {
            handler.post(() -> {
                if (playbackState == STATE_READY && playWhenReady) {
                    setState(STATE_ENDED);
                }
            });
        }
    }

    private void notifyListeners() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
