/*
 * Plays videos full screen on a SurfaceView and acts as the control callback for a
 * VideoControllerView. The video comes either from a serialized list with a start index or from
 * the intent's data URI. Control starts at the surface: surfaceCreated builds the MediaPlayer
 * through setupMediaPlayer, and onPrepared records the video size, picks an orientation and starts
 * playback. After that, the controller calls back into the start, pause, seek, zoom and resize
 * methods. mMediaPlayer and mController are shared by all callbacks and become null after back,
 * exit or reset, so several callbacks check for null first. An interstitial ad is loaded in
 * onCreate and shown when leaving, and closing it finishes the activity.
 */
package com.selvitro.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.selvitro.Utils.HistoryUtility;
import com.selvitro.Utils.ScreenUtil;
import com.selvitro.models.Video;
import com.selvitro.mp4mkvvideoplayer.R;
import com.selvitro.mp4mkvvideoplayer.ResizeSurfaceView;
import com.selvitro.mp4mkvvideoplayer.VideoControllerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControlListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener {


    private final static String TAG = "VideoPlayerActivity";
    ResizeSurfaceView mVideoSurface;
    MediaPlayer mMediaPlayer;
    private View mContentView;
    private View mLoadingView;
    VideoControllerView mController;

    /**
     * Mode string passed to every adjustSize and zoomVideo call; it starts as "Fit Screen" and
     * only changeScreenSize replaces it.
     */
    private String mScreenSize = "Fit Screen";

    /**
     * Set only in onPrepared, so both stay zero until the first video is prepared; the resize
     * callbacks skip work while either is zero or less.
     */
    private int mVideoHeight;
    private int mVideoWidth;

    private Uri mVideoUri;
    private String mVideoTitle;
    private String mVideoPath;

    private InterstitialAd mInterstitialAd;

    /**
     * Playlist and current position; without the bundle the list stays empty, so next and previous
     * do nothing.
     */
    private List<Video> videos = new ArrayList<>();
    private int videoIndex;
    /**
     * Set by onCompletion, cleared by onPrepared and start, and reported to the controller through
     * isComplete.
     */
    private boolean mIsComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_player);

        Bundle bundle = getIntent().getBundleExtra("video_info");
        if (bundle != null) {
            videos = (List<Video>) bundle.getSerializable("video_list");
            videoIndex = bundle.getInt("video_index");

            // The item is written to history before its path is checked, so an entry with an empty
            // path is still recorded.
            HistoryUtility.addItem(this, videos.get(videoIndex));

            mVideoPath = videos.get(videoIndex).getData();
            mVideoTitle = videos.get(videoIndex).getTitle();
            // finish() only schedules the close, so the rest of onCreate still runs and binds the
            // views below.
            if (mVideoPath != null && !mVideoPath.isEmpty())
                mVideoUri = Uri.parse(mVideoPath);
            else finish();
        } else {
            mVideoUri = getIntent().getData();
        }

        mVideoSurface = findViewById(R.id.videoSurface);
        mContentView = findViewById(R.id.video_container);
        mLoadingView = findViewById(R.id.loading);


        // The player is not built here; surfaceCreated builds it once the surface exists, because
        // setDisplay needs the holder.
        mVideoSurface.getHolder().addCallback(this);

        mContentView.setOnClickListener(new ContentClickListener());

        prepareAds();

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the controller is locked or not yet built.
        if (mController == null || mController.isLocked()) return;

        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
        // Nulling the controller makes surfaceDestroyed release the player instead of pausing it.
        mController = null;
        // If the ad is loaded, closing it calls finish() again through onAdClosed.
        showAds();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        resetPlayer();
        super.onDestroy();
    }

    /**
     * Setup MediaPlayer
     */
    private void setupMediaPlayer() {

        try {
            // Releases any previous player first, so loadVideo can switch tracks by calling this
            // method again.
            resetPlayer();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnVideoSizeChangedListener(this);

            // The controller is built once and reused across tracks; loadVideo updates its title
            // instead.
            if (mController == null) {
                VideoControllerView.Builder builder = new VideoControllerView.Builder(this, this);
                builder.withVideoTitle(mVideoTitle);
                builder.canControlBrightness(true);
                builder.withVideoSurfaceView(mVideoSurface);
                builder.canControlVolume(true);
                builder.canSeekVideo(true);
                mController = builder.build(findViewById(R.id.videoSurfaceContainer));
            }
            mLoadingView.setVisibility(View.VISIBLE);


            mMediaPlayer.setDataSource(this, mVideoUri);
            // prepare() is synchronous and blocks until the source is ready; any failure jumps to
            // the catch, which hides the spinner and shows a toast.
            mMediaPlayer.prepare();

            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);


            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
        } catch (Exception e) {
            mLoadingView.setVisibility(View.GONE);
            Toast.makeText(this, "Cant play this video !", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "setupMediaPlayer: ", e);
        }
    }

    public void loadNextVideo() {
        // Bounds check, for example with 3 videos at index 2: 2 + 1 < 3 is false, so nothing
        // loads.
        if (videoIndex + 1 < videos.size()) {
            videoIndex += 1;
            loadVideo();
        }
    }

    public void loadPreviousVideo() {
        // At index 0 the check 0 - 1 >= 0 fails, so the first video has no previous one.
        if (videoIndex - 1 >= 0) {
            videoIndex -= 1;
            loadVideo();
        }
    }

    /**
     * Expects mController to be built and videoIndex to be in range; both callers check the index
     * first.
     */
    private void loadVideo() {
        HistoryUtility.addItem(this, videos.get(videoIndex));

        mVideoPath = videos.get(videoIndex).getData();
        mVideoTitle = videos.get(videoIndex).getTitle();
        mVideoUri = Uri.parse(mVideoPath);
        mController.setVideoTitle(mVideoTitle);
        setupMediaPlayer();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Returns early until onPrepared has stored a size; the fit itself uses the container's
        // current size and the player's reported size.
        if (mVideoHeight <= 0 || mVideoWidth <= 0)
            return;

        mVideoSurface.adjustSize(mContentView.getWidth(), mContentView.getHeight(), mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), mScreenSize);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mVideoWidth <= 0 || mVideoHeight <= 0)
            return;

        // Refits to the device's pixel size after rotation, using the size stored in onPrepared.
        mVideoSurface.adjustSize(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), mVideoWidth, mVideoHeight, mScreenSize);

    }

    private void resetPlayer() {
        if (mMediaPlayer != null) {
            // The player is reset and released, then nulled so that the null checks elsewhere
            // treat it as gone.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Reads the pixel size of the default display from its current metrics; getDeviceHeight does
     * the same for height.
     */
    public static int getDeviceWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // When the surface comes back and a player still exists, it is reattached and resumed
        // instead of rebuilt.
        if (mMediaPlayer == null) {
            setupMediaPlayer();
        } else {
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            mMediaPlayer.start();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // A null controller means back was pressed, so the player is released; otherwise it is
        // only paused and surfaceCreated resumes it.
        if (mController == null) {
            resetPlayer();
        } else if (mMediaPlayer != null)
            mMediaPlayer.pause();
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        mLoadingView.setVisibility(View.GONE);
        mVideoSurface.setVisibility(View.VISIBLE);
        mIsComplete = false;

        // Orientation follows the aspect ratio: 1920x1080 gives landscape, while 720x1280 and
        // square videos give portrait because width > height is false.
        mVideoHeight = mediaPlayer.getVideoHeight();
        mVideoWidth = mediaPlayer.getVideoWidth();
        if (mVideoWidth > mVideoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mMediaPlayer.start();
        // Updates the controller's play/pause state now that playback has begun.
        mController.togglePausePlay();
    }

    @Override
    public int getCurrentPosition() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getCurrentPosition();
        return 0;
    }

    @Override
    public int getDuration() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getDuration();

        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mMediaPlayer != null)
            return mMediaPlayer.isPlaying();

        return false;
    }

    @Override
    public boolean isComplete() {

        return mIsComplete;
    }

    @Override
    public int getBufferPercentage() {

        // Buffering is not tracked; the controller always sees 0.
        return 0;
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null) {

            // Pauses only while playing, so calling it when already paused does nothing.
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.pause();
        }
    }

    @Override
    public void seek(int position) {
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(position);
    }

    @Override
    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            // Starting again clears the completion flag so the controller leaves its finished
            // state.
            mIsComplete = false;
        }
    }

    @Override
    public boolean isLandscape() {

        // Compares the requested orientation, not the device's actual orientation.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public void toggleRotateScreen() {
        if (isLandscape())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void changeScreenSize(String changeTo) {
        mScreenSize = changeTo;
        // Applies the new mode right away, using device pixels and the size stored in onPrepared.
        mVideoSurface.adjustSize(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"),
                mVideoWidth, mVideoHeight, mScreenSize);
    }

    @Override
    public void zoomVideo(String dir) {
        if (mMediaPlayer != null) {
            mVideoSurface.zoomVideo(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"),
                    mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), mScreenSize, dir);
            // Shows the surface's resulting zoom level, such as "150%".
            mController.showInfo(mVideoSurface.getZoomPercentage() + "%");
        }
    }

    @Override
    public void exit() {
        // Releases the player before the ad, so nothing keeps playing behind it.
        resetPlayer();
        showAds();
        finish();
    }

    /**
     *  Show Ads in player activity
     */
    private void showAds() {
        // If the ad has not loaded yet, nothing is shown and the caller's own finish proceeds.
        if (mInterstitialAd.isLoaded()) mInterstitialAd.show();
    }

    /**
     * Prepare ADS in player activity
     */
    private void prepareAds() {
        mInterstitialAd = new InterstitialAd(this);
        // The ad unit id comes from a string resource; loading starts at once, so it may be ready
        // by the time the user leaves.
        mInterstitialAd.setAdUnitId(getString(R.string.intertitial_ads_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("TAG", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.d("TAG", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("TAG", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d("TAG", "onAdClosed");
                // Closing the ad finishes the activity.
                finish();
            }
        });
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The player is kept, not released, so start or seek can replay the same video after the
        // controller resets.
        mIsComplete = true;
        mController.resetMediaController();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity-level touches are not consumed; taps reach the content view's click listener
        // instead.
        return false;
    }

    /**
     * Tapping the video container shows or hides the controller, and reports a Mint event if the
     * controller does not exist yet.
     */
    class ContentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mController != null)
                mController.toggleControllerView();
            else {
                Mint.logEvent("VideoPlayerActivity C02391 onClick mController is null");
            }

        }

    }
}
