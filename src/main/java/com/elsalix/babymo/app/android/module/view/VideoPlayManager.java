package com.elsalix.babymo.app.android.module.view;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the URLs of the current tasks one after another on one SimpleExoPlayer, each shown in its
 * task's view. The player is released after the last task ends, when a new task list replaces the
 * current one, or when the activity of the playing task is destroyed.
 */
public class VideoPlayManager implements Player.EventListener {
    private static VideoPlayManager instance;

    private List<VideoPlayTask> tasks = new ArrayList<>();
    private int index;
    private SimpleExoPlayer player;
    private SimpleExoPlayerView playerView;
    private LifecycleOwner lifecycleOwner;
    private final LifecycleEventObserver lifecycleObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) {
            release();
        }
    };

    /**
     * One manager for the whole app; the context is not kept, each task brings its own.
     */
    public static VideoPlayManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoPlayManager();
        }
        return instance;
    }

    /**
     * Replaces the queue. Whatever was playing is released; startPlay begins the new queue.
     */
    public void setCurVideoPlayTask(List<VideoPlayTask> tasks) {
        release();
        this.tasks = new ArrayList<>(tasks);
        index = 0;
    }

    public void startPlay() {
        if (index < tasks.size()) {
            play(tasks.get(index));
        }
    }

    private void play(VideoPlayTask task) {
        if (player == null) {
            player = new SimpleExoPlayer(task.context);
            player.addListener(this);
        }
        if (playerView != null && playerView != task.playerView) {
            playerView.setPlayer(null);
        }
        playerView = task.playerView;
        playerView.setPlayer(player);
        watch(task.context instanceof LifecycleOwner ? (LifecycleOwner) task.context : null);
        player.prepare(Uri.parse(task.url));
        player.setPlayWhenReady(true);
    }

    private void watch(LifecycleOwner owner) {
        if (owner == lifecycleOwner) {
            return;
        }
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
        }
        lifecycleOwner = owner;
        if (owner != null) {
            owner.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            index++;
            if (index < tasks.size()) {
                play(tasks.get(index));
            } else {
                release();
            }
        }
    }

    /**
     * Releases the player and forgets the queue, so no activity or view is held after playback.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (playerView != null) {
            playerView.setPlayer(null);
            playerView = null;
        }
        watch(null);
        tasks = new ArrayList<>();
        index = 0;
    }

    public static class VideoPlayTask {
        Context context;
        SimpleExoPlayerView playerView;
        String url;

        public VideoPlayTask(Context context, SimpleExoPlayerView playerView, String url) {
            this.context = context;
            this.playerView = playerView;
            this.url = url;
        }
    }
}
