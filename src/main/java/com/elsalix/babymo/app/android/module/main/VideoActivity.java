/*
 * Plays a list of video URLs, passed in the "url" intent extra, with a MediaPlayer drawn onto a
 * TextureView inside the root layout. onCreate wires the views and then creates the player, and
 * loading of the first URL waits until root has been laid out. The prepared listener sets the
 * shared prepared flag and starts playback. Next and previous clear the flag while the player
 * loads a new URL. A Timer thread reads the flag every second to update the seek bar and time
 * text. onDestroy cancels that timer under the task's lock before it releases the player.
 */
package com.elsalix.babymo.app.android.module.main;

import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lib.util.StringUtil;
import com.lib.view.BaseFragmentActivity;
import com.elsalix.babymo.app.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends BaseFragmentActivity {

    ConstraintLayout root;
    TextureView textureView;

    MediaPlayer mediaPlayer;

    /**
     * Native size of the current video, taken from the player when the surface appears and
     * whenever the player reports a size change.
     */
    private int videoWidth, videoHeight;
    /**
     * When true, updateTextureViewSizeCenter shows the video at its native pixel size instead of
     * scaling it to cover root.
     */
    boolean videoFixMode = true;

    private View playBtn, nextBtn, preBtn, muteBtn, fullBtn;
    private TextView timeTv;
    private SeekBar seekBar;

    /**
     * Index into url of the item now playing. It starts at 0, and next and previous keep it
     * between 0 and url.size() - 1.
     */
    int playIndex;
    ArrayList<String> url;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        setFitSystemWindows(false);
        initView();
        initData();
    }

    public void initView() {
        playBtn = findViewById(R.id.play);
        nextBtn = findViewById(R.id.next);
        preBtn = findViewById(R.id.pre);
        muteBtn = findViewById(R.id.mute);
        fullBtn = findViewById(R.id.full);
        root = findViewById(R.id.root);
        timeTv = findViewById(R.id.time);
        seekBar = findViewById(R.id.seekBar);

        // The cancel control simply finishes the activity. It does not wait for the video to be
        // tapped first.
        findViewById(R.id.cancel).setOnClickListener(v -> finish());
        textureView = findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Gives the player the TextureView's surface, then reads the video size, which
                // MediaPlayer reports as 0 until it knows the dimensions.
                mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
                if (mediaPlayer != null) {
                    videoWidth = mediaPlayer.getVideoWidth();
                    videoHeight = mediaPlayer.getVideoHeight();
                    updateTextureViewSizeCenter();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                updateTextureViewSizeCenter();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // The playback controls get their click handlers only once the video has been tapped, and
        // each further tap replaces them. Each tap also shows the overlay again.
        textureView.setOnClickListener(v -> {
            // Selection is the play button's toggle state, so it is first synced with whether the
            // player is actually playing.
            playBtn.setSelected(mediaPlayer.isPlaying());
            playBtn.setOnClickListener(click -> {
                playBtn.setSelected(!playBtn.isSelected());
                if (playBtn.isSelected()) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
            });
            muteBtn.setOnClickListener(view -> {
                muteBtn.setSelected(!muteBtn.isSelected());
                if (muteBtn.isSelected()) {
                    mediaPlayer.setVolume(0, 0);
                } else {
                    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                    // The unmuted volume is the system stream volume divided by 10, applied to
                    // both channels, so a stream volume of 7 gives 0.7.
                    mediaPlayer.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / 10f, audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / 10f);
                }
            });
            nextBtn.setOnClickListener(click -> {
                if (playIndex + 1 < url.size()) {
                    try {
                        // The flag is cleared before stopping, so timer ticks and seek drags skip
                        // the player while it loads the new source. reset returns the player to
                        // its idle state, which setDataSource requires, and the prepared listener
                        // restarts playback.
                        prepared = false;
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(url.get(++playIndex));
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            preBtn.setOnClickListener(click -> {
                if (playIndex - 1 >= 0) {
                    try {
                        prepared = false;
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(url.get(--playIndex));
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            fullBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            });
            findViewById(R.id.logo).setVisibility(View.VISIBLE);
            findViewById(R.id.flowLayout).setVisibility(View.VISIBLE);
            // Dropping the pending hide restarts the 5 s countdown, so the overlay stays visible
            // for 5 s after the latest tap.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                findViewById(R.id.flowLayout).setVisibility(View.GONE);
                findViewById(R.id.logo).setVisibility(View.GONE);
            }, 5000);
        });
        seekBar.setMax(100);
        seekBar.setOnTouchListener((view, motionEvent) -> {
            int left = seekBar.getLeft();
            int right = seekBar.getRight();
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && prepared) {
                float off = motionEvent.getX();
                // Maps the touch x onto 0–100 across the bar's width, then seeks by that share of
                // the duration. For example, x 150 on a 300 px bar gives 50, which seeks to 60000
                // ms of a 120000 ms video. Returning true consumes every touch, so the bar moves
                // only through this code, and only on drags once prepared.
                int value = (int) (off * 100.0 / (right - left));
                seekBar.setProgress(value);
                int time = (int) (mediaPlayer.getDuration() * (value / 100.0));
                mediaPlayer.seekTo(time);
            }
            return true;
        });
    }

    public void initData() {
        handler = new Handler();
        url = getIntent().getStringArrayListExtra("url");
        mediaPlayer = new MediaPlayer();
        // Fires for the first URL and again after each next or previous, so every newly loaded
        // item starts on its own.
        mediaPlayer.setOnPreparedListener(it -> {
            prepared = true;
            mediaPlayer.start();
        });

        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            updateTextureViewSizeCenter();
        });
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);//注意防止重复回调
                // Loading waits for root's first layout, so root already has its size when the
                // size callbacks call updateTextureViewSizeCenter.
                try {
                    mediaPlayer.setDataSource(url.get(playIndex));
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        timer = new Timer();
        // Runs on the Timer thread every 1000 ms, after a 1 s delay. Progress is
        // position*100/duration, so 30000 of 120000 ms gives 25. The time text is posted to the UI
        // thread only once progress is above 0. Ticks wait for the current URL to be prepared, and
        // stop once onDestroy has released the player.
        timer.schedule(timerTask = new TimerTask() {
            @Override
            public synchronized void run() {
                if (!prepared || isDestroyed()) {
                    return;
                }
                int time = (int) (mediaPlayer.getCurrentPosition() * 100.0 / mediaPlayer.getDuration());
                seekBar.setProgress(time);
                if (time > 0) {
                    String text = String.format("%s/%s", StringUtil.formatPlayTime(mediaPlayer.getCurrentPosition()), StringUtil.formatPlayTime(mediaPlayer.getDuration()));
                    runOnUiThread(() -> timeTv.setText(text));
                }
            }
        }, 1000, 1000);
    }

    /**
     * Builds the TextureView transform. Scale then translate shrinks the full-view texture to the
     * video's pixel size, centred in root. For a 640x360 video in a 1080x1920 root, the corners
     * land at (220,780) and (860,1140). When videoFixMode is false, the larger of the two fit
     * ratios (here 1920/360, about 5.33) is then applied about the centre, so the video covers
     * root and its overflow is cropped.
     */
    private void updateTextureViewSizeCenter() {
        float viewWidth = root.getWidth();
        float viewHeight = root.getHeight();
        float sx = viewWidth / videoWidth;
        float sy = viewHeight / videoHeight;
        if (videoFixMode) {
            sx = 1;
            sy = 1;
        }
        Matrix matrix = new Matrix();
        matrix.preTranslate((float) (viewWidth - videoWidth) / 2, (float) (viewHeight - videoHeight) / 2);
        matrix.preScale((float) videoWidth / viewWidth, (float) videoHeight / viewHeight);
        if (sx >= sy) {
            matrix.postScale(sx, sx, viewWidth / 2, viewHeight / 2);
        } else {
            matrix.postScale(sy, sy, viewWidth / 2, viewHeight / 2);
        }
        textureView.setTransform(matrix);
        textureView.postInvalidate();
    }

    private Timer timer;

    /**
     * The progress task's monitor also serves as a lock. Its run method is synchronized, so
     * onDestroy's synchronized block waits for any tick that is still running.
     */
    private TimerTask timerTask;

    /**
     * True from the current URL's prepared callback until next or previous resets the player.
     */
    private volatile boolean prepared;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending overlay hide, so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        // Stops further progress ticks and the timer thread. A tick still running ends before the
        // player is released.
        synchronized (timerTask) {
            timer.cancel();
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }
}
