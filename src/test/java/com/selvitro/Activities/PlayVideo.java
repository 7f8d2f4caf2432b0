/*
 * Runs the player activity under Robolectric on the paths given in the videos system property.
 * Every media source is faked as one minute long at a chosen frame size. The test then prints the
 * title, button label, progress, orientation and loading state, and the activity tests reuse
 * intent and open.
 */
package com.selvitro.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvitro.models.Video;
import com.selvitro.mp4mkvvideoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** The start: plays the user's files (-Dvideos=PATH[,PATH...]) with Robolectric as the host. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideo {

    static Intent intent(String... paths) {
        // A single path goes as a view intent with a file URI. Several paths go as a serialized
        // list of Video under "video_list" inside the "video_info" bundle, each titled by its file
        // name, so "/a" and "/b" give titles a and b.
        if (paths.length == 1) return new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(paths[0])));
        ArrayList<Video> videos = new ArrayList<>();
        for (String path : paths) videos.add(new Video(new File(path).getName(), path));
        Bundle bundle = new Bundle();
        bundle.putSerializable("video_list", videos);
        return new Intent().putExtra("video_info", bundle);
    }

    /** Android's part: every source is a minute of that size, and the surface appears. */
    static VideoPlayerActivity open(Intent intent, int width, int height) {
        // Gives any source a duration of 60000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", width);
            ReflectionHelpers.setField(shadow, "videoHeight", height);
        });
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The surface callback is driven by hand and skipped if setup already finished the
        // activity.
        if (!activity.isFinishing()) activity.surfaceCreated(activity.mVideoSurface.getHolder());
        // One second of main-looper time lets posted work, such as the first progress poll, run
        // before the activity is returned.
        idle(1);
        return activity;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void play() {
        // The size defaults to 1280x720 and is split on x into width and height, so 720x720 gives
        // a square frame.
        String[] size = System.getProperty("size", "1280x720").split("x");
        VideoPlayerActivity activity = open(intent(System.getProperty("videos").split(",")),
                Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        SeekBar bar = activity.findViewById(R.id.seekBar);
        System.out.println(((TextView) activity.findViewById(R.id.title)).getText() + " | "
                + ((TextView) activity.findViewById(R.id.play)).getText() + " | " + bar.getProgress() + "/"
                + bar.getMax() + " ms | landscape: " + activity.isLandscape()
                + " | loading: " + activity.findViewById(R.id.loading).isShown());
    }
}
