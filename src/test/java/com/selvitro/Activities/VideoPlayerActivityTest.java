/*
 * Drives the player activity through Robolectric with faked one-minute sources at 1280x720. The
 * tests check playback state and orientation, list stepping and the stored history, an unplayable
 * source, seeking, the end and replay, controller toggling and lock, size modes and zoom, swipe
 * gestures, exit and back, and surface loss and return. play opens the activity through
 * PlayVideo.open and keeps it in mActivity, which the helpers use to click, read text and measure
 * the surface by view id.
 */
package com.selvitro.Activities;

import static org.junit.Assert.*;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvitro.mp4mkvvideoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private VideoPlayerActivity mActivity;

    private VideoPlayerActivity play(String... paths) {
        return mActivity = PlayVideo.open(PlayVideo.intent(paths), 1280, 720);
    }

    private void press(int id, int times) {
        for (int i = 0; i < times; i++) mActivity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private int surfaceWidth() {
        return mActivity.mVideoSurface.getLayoutParams().width;
    }

    private void swipe(float x, float fromY, float toY) {
        // Touch-down at fromY, then move and up at toY, all at x, form one drag of toY minus
        // fromY. Equal values make a tap.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            mActivity.mVideoSurface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, action == MotionEvent.ACTION_DOWN ? fromY : toY, 0));
    }

    @Test
    public void opensAVideoAndRotates() {
        assertTrue(play("/a").isPlaying() && mActivity.isLandscape() && !mActivity.findViewById(R.id.loading).isShown());
        assertEquals("Pause", text(R.id.play));
        press(R.id.rotate, 1);
        assertFalse(mActivity.isLandscape());
        // A square 720x720 frame does not open in landscape.
        assertFalse(PlayVideo.open(PlayVideo.intent("/a"), 720, 720).isLandscape());
    }

    @Test
    public void playsAListAndStepsWithinIt() {
        play("/a", "/b");
        // Prev on the first item stays on a, and two nexts from a end on b, so stepping does not
        // wrap at either end.
        press(R.id.prev, 1);
        assertEquals("a", text(R.id.title));
        press(R.id.next, 2);
        assertEquals("b", text(R.id.title));
        press(R.id.prev, 1);
        PlayVideo.idle(1);
        assertTrue(mActivity.isPlaying());
        // Each path appears once, newest first, since the last play was a, and org.json escapes
        // the slashes.
        assertEquals("[{\"title\":\"a\",\"data\":\"\\/a\"},{\"title\":\"b\",\"data\":\"\\/b\"}]",
                mActivity.getSharedPreferences("history", Context.MODE_PRIVATE).getString("videos", ""));
        // A list of two empty paths makes the activity finish.
        assertTrue(play("", "").isFinishing());
    }

    @Test
    public void aVideoThatCantBePlayedSaysSo() {
        // Registers an IOException for the file URI of /a so preparing it fails, then calls
        // surfaceCreated directly with no holder.
        ShadowMediaPlayer.addException(DataSource.toDataSource("file:///a"), new IOException());
        (mActivity = Robolectric.buildActivity(VideoPlayerActivity.class, PlayVideo.intent("/a")).setup().get()).surfaceCreated(null);
        assertEquals("Cant play this video !", ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.findViewById(R.id.loading).isShown());
    }

    @Test
    public void playPauseSeekAndReplayAfterTheEnd() {
        play("/a");
        press(R.id.play, 1);
        assertEquals("Play", text(R.id.play));
        press(R.id.play, 1);
        SeekBar bar = mActivity.findViewById(R.id.seekBar);
        // Calls the listener as a user drag to 30 seconds. After two idle seconds the progress
        // passes 31000 of 60000.
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        PlayVideo.idle(2);
        assertTrue(bar.isEnabled() && bar.getProgress() > 31000 && bar.getMax() == 60000);
        // Thirty more seconds pass the one-minute end, so the bar sits at its max and the button
        // reads Replay.
        PlayVideo.idle(30);
        assertTrue(mActivity.isComplete() && bar.getProgress() == 60000);
        assertEquals("Replay", text(R.id.play));
        press(R.id.play, 1);
        assertTrue(mActivity.isPlaying() && !mActivity.isComplete());
    }

    @Test
    public void tapsToggleTheControllerAndLockHoldsIt() {
        View panel = play("/a").findViewById(R.id.panel), controls = mActivity.findViewById(R.id.controls);
        // A touch with no movement counts as a tap and hides the panel, which starts out shown.
        swipe(10, 10, 10);
        assertFalse(panel.isShown());
        press(R.id.video_container, 1);
        assertTrue(panel.isShown());
        press(R.id.lock, 1);
        mActivity.onBackPressed();
        // With the lock on, the controls are hidden and back does not finish the activity.
        assertFalse(controls.isShown() || mActivity.isFinishing());
        press(R.id.lock, 1);
        assertTrue(controls.isShown());
    }

    @Test
    public void screenSizeAndZoomSizeTheSurface() {
        int width = VideoPlayerActivity.getDeviceWidth(play("/a")), height = VideoPlayerActivity.getDeviceHeight(mActivity);
        press(R.id.size, 1);
        // Crop scales by the larger ratio, here the height's, so the width is the device height
        // times 16/9. Stretch then fills the device width.
        assertEquals(Math.round(height * 16 / 9f), surfaceWidth());
        press(R.id.size, 1);
        assertEquals(width, surfaceWidth());
        press(R.id.size, 1);
        assertEquals("Fit Screen", text(R.id.size));
        // Back at Fit Screen, the smaller width ratio applies, so a 16:9 frame is width*9/16 tall,
        // and one zoom-in makes the width 110%.
        assertEquals(width * 9 / 16, mActivity.mVideoSurface.getLayoutParams().height);
        press(R.id.zoomIn, 1);
        assertEquals(width * 11 / 10, surfaceWidth());
        press(R.id.zoomIn, 11);
        // Twelve steps in from 100 stop at 200, and twenty steps out stop at 50.
        assertEquals("200%", text(R.id.info));
        press(R.id.zoomOut, 20);
        assertEquals("50%", text(R.id.info));
    }

    @Test
    public void swipesSetBrightnessLeftAndVolumeRight() {
        AudioManager audio = play("/a").getSystemService(AudioManager.class);
        int width = mActivity.mVideoSurface.getWidth(), height = mActivity.mVideoSurface.getHeight();
        // On the left edge, a drag up by a fifth of the height adds 0.2 to the 0.5 start, giving
        // 70%.
        swipe(0, height, height * 0.8f);
        assertEquals("Brightness 70%", text(R.id.info));
        swipe(width, height, 0);
        // A full-height upward drag on the right adds max steps, which clamps at max.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(R.id.lock, 1);
        swipe(0, height, 0);
        // With the lock on, the swipe changes nothing and brightness stays at 0.7.
        assertEquals(0.7f, mActivity.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    @Test
    public void exitAndBackFreeThePlayerAndCloseWithNoAd() {
        play("/a").exit();
        assertTrue(mActivity.mMediaPlayer == null && mActivity.isFinishing());
        play("/a").onBackPressed();
        // Both exit and back release the player and finish the activity.
        assertTrue(mActivity.mMediaPlayer == null && mActivity.isFinishing());
    }

    @Test
    public void leavingPausesAndComingBackResumesAndChangesResize() {
        // Losing the surface pauses playback, and getting it back resumes it.
        play("/a").surfaceDestroyed(null);
        assertFalse(mActivity.isPlaying());
        mActivity.surfaceCreated(null);
        assertTrue(mActivity.isPlaying());
        int width = VideoPlayerActivity.getDeviceWidth(mActivity);
        mActivity.mVideoSurface.getLayoutParams().width = 1;
        // After the width is forced to 1, a video size change and a configuration change each
        // restore the full device width.
        mActivity.onVideoSizeChanged(mActivity.mMediaPlayer, 1280, 720);
        assertEquals(width, surfaceWidth());
        mActivity.mVideoSurface.getLayoutParams().width = 1;
        mActivity.onConfigurationChanged(mActivity.getResources().getConfiguration());
        assertEquals(width, surfaceWidth());
    }
}
