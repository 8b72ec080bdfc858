/*
 * Plays the first URL from the "url" intent extra through the shared VideoPlayManager. It hands
 * the manager a single play task for the player view and starts it each time the activity starts.
 * Finishing or pressing back also calls UniAppUtil.resumeUni.
 */
package com.elsalix.babymo.app.android.module.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.lib.view.BaseFragmentActivity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.view.VideoPlayManager;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class VideoExoActivity extends BaseFragmentActivity {

    ConstraintLayout root;

    private SimpleExoPlayerView playerView;

    private int videoWidth, videoHeight;
    boolean videoFixMode = true;

    private View playBtn, nextBtn, preBtn, muteBtn, fullBtn;
    private TextView timeTv;
    private SeekBar seekBar;

    int playIndex;
    ArrayList<String> url;
    private Handler handler;
    private SimpleExoPlayer player;

    private Timer timer;
    private TimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_video);
        setFitSystemWindows(false);
        initView();
        initData();
    }

    public void initView() {
        playerView = findViewById(R.id.textureView);
    }


    private void initPlayer() {
        // Queues one task on the view: the first URL from the extra. Only index 0 of the list is
        // read, so the list needs at least one entry.
        VideoPlayManager.getInstance(this).setCurVideoPlayTask(Arrays.asList(new VideoPlayManager.VideoPlayTask(this, playerView, url.get(0))));
        // Starts the task that was just queued on the shared manager instance.
        VideoPlayManager.getInstance(this).startPlay();
    }

    private void initData() {
        handler = new Handler();
        // initData runs in onCreate, which comes before onStart, so url is already set when
        // initPlayer reads it.
        url = getIntent().getStringArrayListExtra("url");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, so the play task is set and
        // started again each time.
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void finish() {
        super.finish();
        // resumeUni runs after the activity has been asked to finish. On back it runs before the
        // default back handling.
        UniAppUtil.resumeUni();
    }

    @Override
    public void onBackPressed() {
        UniAppUtil.resumeUni();
        super.onBackPressed();
    }
}
