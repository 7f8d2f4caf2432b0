/*
 * Builds the playback overlay from a Builder and wires its buttons to the
 * MediaPlayerControlListener and to the host activity, which must be a VideoPlayerActivity because
 * the constructor casts it. Touches on the surface pass through a GestureDetector, which records
 * the starting brightness and volume on touch-down and applies each drag relative to them. A
 * self-reposting runnable refreshes the seek bar every second while the panel is visible, and
 * toggleControllerView restarts it. The lock flag is shared by the lock button and the swipe
 * handler.
 */
package com.selvitro.mp4mkvvideoplayer;

import android.app.Activity;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvitro.Activities.VideoPlayerActivity;

/** The controls over the video; on its surface, a tap toggles them and a swipe sets a level. */
public class VideoControllerView extends FrameLayout {

    /**
     * These are the playback calls the controller makes. Positions use the seek bar's own units,
     * since getDuration becomes its max and seek receives its progress.
     */
    public interface MediaPlayerControlListener {
        int getCurrentPosition();
        int getDuration();
        boolean isPlaying();
        boolean isComplete();
        int getBufferPercentage();
        void pause();
        void seek(int position);
        void start();
        boolean isLandscape();
        void toggleRotateScreen();
        void changeScreenSize(String changeTo);
        void zoomVideo(String dir);
        void exit();
    }

    /**
     * mScreenSize starts at 0, so the first press of the size button picks Crop, the next Stretch,
     * and the modulo then wraps back to Fit Screen.
     */
    private static final String[] SCREEN_SIZES = {"Fit Screen", "Crop", "Stretch"};

    private final Builder mBuilder;
    private final MediaPlayerControlListener mPlayer;
    private final AudioManager mAudioManager;
    private TextView mInfo;
    private final Button mPlay;
    private final SeekBar mSeekBar;
    private boolean mLocked;
    private int mScreenSize;
    /**
     * These are captured on every touch-down. Each scroll event then sets an absolute level from
     * this start plus the whole drag, rather than adding step by step.
     */
    private float mStartBrightness;
    private int mStartVolume;

    private final Runnable mHideInfo = () -> mInfo.setVisibility(GONE);
    /**
     * Refreshes the bar, then reposts itself only while the panel is visible. Once the panel hides
     * the chain ends until something posts it again.
     */
    private final Runnable mPollProgress = () -> {
        updateProgress();
        if (isShowing()) postDelayed(this.mPollProgress, 1000);
    };

    private VideoControllerView(Builder builder) {
        super(builder.mActivity);
        mBuilder = builder;
        mPlayer = builder.mPlayer;
        mAudioManager = builder.mActivity.getSystemService(AudioManager.class);
        inflate(builder.mActivity, R.layout.video_controller, this);
        mInfo = findViewById(R.id.info);
        mPlay = findViewById(R.id.play);
        mSeekBar = findViewById(R.id.seekBar);
        setVideoTitle(builder.mTitle);

        VideoPlayerActivity activity = (VideoPlayerActivity) builder.mActivity;
        mPlay.setOnClickListener(v -> {
            if (mPlayer.isPlaying()) mPlayer.pause();
            else mPlayer.start();
            togglePausePlay();
        });
        findViewById(R.id.prev).setOnClickListener(v -> activity.loadPreviousVideo());
        findViewById(R.id.next).setOnClickListener(v -> activity.loadNextVideo());
        findViewById(R.id.rotate).setOnClickListener(v -> mPlayer.toggleRotateScreen());
        findViewById(R.id.zoomIn).setOnClickListener(v -> mPlayer.zoomVideo("in"));
        findViewById(R.id.zoomOut).setOnClickListener(v -> mPlayer.zoomVideo("out"));
        findViewById(R.id.exit).setOnClickListener(v -> mPlayer.exit());
        findViewById(R.id.size).setOnClickListener(v -> {
            mScreenSize = (mScreenSize + 1) % SCREEN_SIZES.length;
            ((Button) v).setText(SCREEN_SIZES[mScreenSize]);
            mPlayer.changeScreenSize(SCREEN_SIZES[mScreenSize]);
        });
        findViewById(R.id.lock).setOnClickListener(v -> {
            mLocked = !mLocked;
            findViewById(R.id.controls).setVisibility(mLocked ? GONE : VISIBLE);
        });
        mSeekBar.setEnabled(builder.mCanSeekVideo);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from updateProgress also fires this callback, with fromUser false.
                // Seeking only on user drags keeps polling from causing seeks.
                if (fromUser) mPlayer.seek(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        SurfaceView surface = builder.mSurface;
        GestureDetector gestures = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                float brightness = activity.getWindow().getAttributes().screenBrightness;
                // A negative screenBrightness means the window follows the system setting, so 0.5
                // is taken as the starting level.
                mStartBrightness = brightness < 0 ? 0.5f : brightness;
                mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // The touch listener returns this result, and a false on touch-down would stop the
                // surface from receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggleControllerView();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent e, float dx, float dy) {
                if (!mLocked && down != null)
                    swipe(down.getX() < surface.getWidth() / 2f, (down.getY() - e.getY()) / surface.getHeight());
                return true;
            }
        });
        surface.setOnTouchListener((v, e) -> gestures.onTouchEvent(e));
        post(mPollProgress);
    }

    /** Left half brightness, right half volume: the level at the start, moved by the part swiped up. */
    private void swipe(boolean left, float fraction) {
        Window window = mBuilder.mActivity.getWindow();
        if (left && mBuilder.mCanControlBrightness) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Starting at 0.5, a 0.2 upward swipe gives 0.7, shown as "Brightness 70%". The result
            // is clamped to between 0.01 and 1.
            lp.screenBrightness = Math.max(0.01f, Math.min(1f, mStartBrightness + fraction));
            window.setAttributes(lp);
            showInfo("Brightness " + Math.round(lp.screenBrightness * 100) + "%");
        } else if (!left && mBuilder.mCanControlVolume) {
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The fraction is scaled to the stream's steps. With max 15 and fraction 0.5, 7.5
            // rounds to 8 and is added to the start volume, then clamped to 0..max.
            int volume = Math.max(0, Math.min(max, mStartVolume + Math.round(fraction * max)));
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            showInfo("Volume " + volume);
        }
    }

    private void updateProgress() {
        int duration = mPlayer.getDuration();
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(mPlayer.getCurrentPosition());
        // With a duration of 60000 at 50%, the buffered mark is 30000. Multiplying before dividing
        // keeps integer division from truncating the percentage to zero.
        mSeekBar.setSecondaryProgress(duration * mPlayer.getBufferPercentage() / 100);
    }

    private boolean isShowing() {
        return findViewById(R.id.panel).getVisibility() == VISIBLE;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setVideoTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    public void togglePausePlay() {
        mPlay.setText(mPlayer.isPlaying() ? "Pause" : mPlayer.isComplete() ? "Replay" : "Play");
    }

    public void showInfo(String info) {
        mInfo.setText(info);
        mInfo.setVisibility(VISIBLE);
        // Cancelling the pending hide first gives each new message a full 1.5 seconds instead of
        // vanishing early.
        removeCallbacks(mHideInfo);
        postDelayed(mHideInfo, 1500);
    }

    /** At the end: the controls show, with Replay and the bar at the end. */
    public void resetMediaController() {
        // Toggles only when hidden, since toggling a visible panel would hide it.
        if (!isShowing()) toggleControllerView();
        togglePausePlay();
        mSeekBar.setProgress(mSeekBar.getMax());
    }

    public void toggleControllerView() {
        // Removing any queued poll first keeps a single polling chain, so repeated toggles never
        // start parallel ones. The fresh post stops itself if the panel just hid.
        removeCallbacks(mPollProgress);
        findViewById(R.id.panel).setVisibility(isShowing() ? GONE : VISIBLE);
        post(mPollProgress);
    }

    /**
     * The flags default to false, so brightness, volume and seeking stay off unless enabled.
     * withVideoSurfaceView must be called, because the constructor attaches its touch listener to
     * that surface.
     */
    public static class Builder {
        private final Activity mActivity;
        private final MediaPlayerControlListener mPlayer;
        private String mTitle;
        private SurfaceView mSurface;
        private boolean mCanControlBrightness;
        private boolean mCanControlVolume;
        private boolean mCanSeekVideo;

        public Builder(Activity activity, MediaPlayerControlListener player) {
            mActivity = activity;
            mPlayer = player;
        }

        public Builder withVideoTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder withVideoSurfaceView(SurfaceView surface) {
            mSurface = surface;
            return this;
        }

        public Builder canControlBrightness(boolean canControlBrightness) {
            mCanControlBrightness = canControlBrightness;
            return this;
        }

        public Builder canControlVolume(boolean canControlVolume) {
            mCanControlVolume = canControlVolume;
            return this;
        }

        public Builder canSeekVideo(boolean canSeekVideo) {
            mCanSeekVideo = canSeekVideo;
            return this;
        }

        public VideoControllerView build(FrameLayout container) {
            VideoControllerView controller = new VideoControllerView(this);
            container.addView(controller);
            return controller;
        }
    }
}
