/*
 * Checks the movie player. Playback starts only once the video surface exists, and the video is
 * fitted into the frame keeping its aspect ratio. A new surface releases the old player and makes
 * a new one, and the completion callback gets the player once the video ends. A tap on the player
 * toggles the skip button only after showSkipButtonOnClick, and a click on that button completes
 * at once.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WJMoviePlayerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<WJMoviePlayer> completed = new ArrayList<WJMoviePlayer>();

    @Test
    public void videoIsFittedIntoTheFrameKeepingItsAspectRatioAndCompletes() {
        String path = "/sdcard/intro.mp4";
        // The media lasts 3000 ms and takes 100 ms to prepare, so 200 ms of looper time is enough
        // for playback to start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(3000, 100));
        // Each new player's shadow gets a 1920x1080 video size through reflection, including the
        // player made after the surface changes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1920);
            ReflectionHelpers.setField(shadow, "videoHeight", 1080);
        });
        WJMoviePlayer moviePlayer = new WJMoviePlayer(activity);
        moviePlayer.setFrame(new Rect(0, 0, 1280, 800));
        moviePlayer.play(path, completed::add);

        // Playback starts once the video surface exists.
        SurfaceView video = (SurfaceView) moviePlayer.getChildAt(1);
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) video.getLayoutParams();
        // The scale is min(1280 / 1920, 800 / 1080) = 2/3, giving 1280x720, centred with a top
        // margin of (800 - 720) / 2 = 40.
        assertEquals(1280, params.width);
        assertEquals(720, params.height);
        assertEquals(0, params.leftMargin);
        assertEquals(40, params.topMargin);
        assertEquals(0, completed.size());

        // A new surface, as after a return from the background, replaces the player.
        MediaPlayer first = ReflectionHelpers.getField(moviePlayer, "mediaPlayer");
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(video.getHolder());
            callback.surfaceCreated(video.getHolder());
        }
        // The old player has been released and its shadow is in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Four seconds covers the 3000 ms run of the new player, which reports completion once,
        // with the movie player itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, completed.size());
        assertSame(moviePlayer, completed.get(0));
    }

    @Test
    public void aTapTogglesTheSkipButtonWhichSkipsTheVideo() {
        WJMoviePlayer moviePlayer = new WJMoviePlayer(activity);
        moviePlayer.setFrame(new Rect(0, 0, 1280, 800));
        moviePlayer.play("assets/intro.mp4", completed::add);
        View skip = moviePlayer.getChildAt(0);

        // Without a skip image set, a tap leaves the button hidden.
        moviePlayer.performClick();
        assertEquals(View.INVISIBLE, skip.getVisibility());

        moviePlayer.showSkipButtonOnClick("assets/skip.png", new Rect(1100, 20, 1260, 80));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) skip.getLayoutParams();
        // The button takes the rectangle's size: 1260 - 1100 = 160 wide and 80 - 20 = 60 high.
        assertEquals(160, params.width);
        assertEquals(60, params.height);
        moviePlayer.performClick();
        assertEquals(View.VISIBLE, skip.getVisibility());
        moviePlayer.performClick();
        assertEquals(View.INVISIBLE, skip.getVisibility());

        // Skipping reports completion at once, without waiting for the video to end.
        skip.performClick();
        assertEquals(1, completed.size());
    }
}
