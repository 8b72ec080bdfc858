/*
 * Tests the two video screens. In the first, a playVideo event from the opened mini-program hides
 * it and starts VideoExoActivity with the URL, and going back shows the mini-program again. In the
 * second, MediaPlayer clips are registered with ShadowMediaPlayer, and VideoActivity's play, mute,
 * next, previous and seek controls are tapped while the paused main looper is advanced by hand.
 * The third test checks the progress timer while a slow clip prepares and after the screen is
 * destroyed. Each test sets its clips and create listener before the activity is built, because
 * the player is made during setup.
 */
package com.elsalix.babymo.app.android.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import io.dcloud.feature.sdk.DCUniMP;
import io.dcloud.feature.sdk.DCUniMPSDK;

/** The two video screens: the mini-program's playVideo (ExoPlayer stand-in) and the MediaPlayer screen's controls. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Test
    public void playVideoEventHidesTheMiniProgramAndPlaysTheUrl() {
        MainActivity main = AppHost.startLoggedIn();
        // The food detail page is opened first so there is a mini-program for the playVideo event
        // to hide.
        UniAppUtil.gotoPath(UniAppUtil.PATH.FOOD_DETAIL, main, null, null);
        DCUniMP uniMP = DCUniMPSDK.getInstance().getOpenedUniMP();
        JSONObject data = new JSONObject();
        data.put("videoUrl", "https://video.example/first-spoon.mp4");
        DCUniMPSDK.getInstance().sendEventToApp("playVideo", data);
        AppHost.run(50);

        assertEquals(DCUniMP.State.HIDDEN, uniMP.getState());
        // The activity is only recorded as started, so the test builds it from the recorded
        // intent.
        Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(VideoExoActivity.class.getName(), next.getComponent().getClassName());
        VideoExoActivity video = Robolectric.buildActivity(VideoExoActivity.class, next).create().start().get();
        SimpleExoPlayer player = ((SimpleExoPlayerView) video.findViewById(R.id.textureView)).getPlayer();
        assertEquals("https://video.example/first-spoon.mp4", player.getMediaUri().toString());
        assertTrue(player.getPlayWhenReady());
        // A second check after more run time shows the player's URI is unchanged, so no other item
        // followed the first.
        AppHost.run(50); // the video plays to its end, and nothing else is queued after it
        assertEquals("https://video.example/first-spoon.mp4", player.getMediaUri().toString());

        // Back must both show the mini-program again and finish the video screen.
        video.onBackPressed();
        assertEquals(DCUniMP.State.SHOWN, uniMP.getState());
        assertTrue(video.isFinishing());
    }

    @Test
    public void videoActivityControls() {
        String first = "https://video.example/a.mp4", second = "https://video.example/b.mp4";
        // the device's player: 2-minute clips that take 100 ms to prepare; a call in a wrong state puts it in its
        // error state
        for (String url : Arrays.asList(first, second)) {
            // Each MediaInfo is a 120000 ms duration with a 100 ms preparation delay, so each
            // idle(200) below lets a clip finish preparing and start.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(120000, 100));
        }
        // EMULATE makes a call in the wrong player state move the shadow player to its error
        // state, so the isPlaying checks also catch calls made out of order.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        Intent intent = new Intent().putStringArrayListExtra("url", new ArrayList<>(Arrays.asList(first, second)));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // 200 ms covers the first clip's 100 ms preparation.
        idle(200);
        ShadowMediaPlayer player = shadowOf(video.mediaPlayer);
        assertEquals(DataSource.toDataSource(first), player.getDataSource());
        assertTrue(video.mediaPlayer.isPlaying());

        // a tap on the video shows the controls, for 5 s
        video.findViewById(R.id.textureView).performClick();
        idle(0);
        View controls = video.findViewById(R.id.flowLayout);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Play toggles: the first tap pauses and the second resumes.
        video.findViewById(R.id.play).performClick();
        assertFalse(video.mediaPlayer.isPlaying());
        video.findViewById(R.id.play).performClick();
        assertTrue(video.mediaPlayer.isPlaying());

        video.findViewById(R.id.mute).performClick();
        assertEquals(0f, player.getLeftVolume(), 0f);
        video.findViewById(R.id.mute).performClick();
        AudioManager audio = (AudioManager) video.getSystemService(AudioManager.class);
        // Unmuting must restore the system stream volume divided by 10, so a stream volume of 7
        // gives a left volume of 0.7.
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_SYSTEM) / 10f, player.getLeftVolume(), 0f);

        video.findViewById(R.id.next).performClick();
        idle(200);
        assertEquals(DataSource.toDataSource(second), player.getDataSource());
        assertTrue(video.mediaPlayer.isPlaying());
        // Next at the last index keeps the current source, and because no clip is being prepared,
        // no idle is needed before the check.
        video.findViewById(R.id.next).performClick(); // at the last URL: stays
        assertEquals(DataSource.toDataSource(second), player.getDataSource());
        video.findViewById(R.id.pre).performClick();
        idle(200);
        assertEquals(DataSource.toDataSource(first), player.getDataSource());

        // dragging along the bar seeks to that share of the clip
        SeekBar seekBar = video.findViewById(R.id.seekBar);
        // Half the bar's width. On a bar 400 px wide the move lands at x = 200, so progress is 50
        // and the clip seeks to 50% of 120000 ms, which is 60000 ms, checked within 100 ms.
        float half = (seekBar.getRight() - seekBar.getLeft()) / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, half, 5, 0));
        idle(0);
        assertEquals(50, seekBar.getProgress());
        assertEquals(60000, video.mediaPlayer.getCurrentPosition(), 100);

        // The 5 s run out with no tap since the controls were shown, so they must be hidden.
        idle(5000);
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void progressTimerWaitsForTheClipAndEndsWithTheScreen() throws InterruptedException {
        // A 1500 ms preparation, longer than a timer tick, so ticks arrive while the player is
        // still preparing.
        String slow = "https://video.example/slow.mp4"; // takes 1.5 s to prepare
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(slow), new ShadowMediaPlayer.MediaInfo(120000, 1500));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        Intent intent = new Intent().putStringArrayListExtra("url", new ArrayList<>(Arrays.asList(slow)));
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity video = controller.get();
        idle(0);
        ShadowMediaPlayer player = shadowOf(video.mediaPlayer);
        // Thread.sleep spends wall-clock time, not looper time, so the shadow player's preparation
        // does not move forward. Under EMULATE, a tick that called the player in the wrong state
        // would leave it in ERROR instead of PREPARING.
        Thread.sleep(1500); // the timer ticks while the clip loads
        assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
        idle(1500);
        assertTrue(video.mediaPlayer.isPlaying());

        // the screen closes after a tick, with the tick's time text still to be shown
        idle(3000);
        // The 1.1 s sleep lets one more tick fire in real time, and the screen is then destroyed
        // before the tick's posted work runs on the looper.
        Thread.sleep(1100);
        controller.pause().stop().destroy();
        idle(0);
        // END means the destroy released the player. The time text still getting an 00:0x value
        // shows the late tick's update ran after the release without failing.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertTrue(((TextView) video.findViewById(R.id.time)).getText().toString().startsWith("00:0"));
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then; idle(0) runs
     * only the tasks already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
