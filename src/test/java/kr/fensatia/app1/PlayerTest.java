/*
 * Robolectric tests of both players: YouTube_Activity started with key a2, and VideoActivity
 * started with a direct stream URL. The player view shows the cued key as its text and records
 * fullscreen and playing state. Its initialize fails when the active network info is null. The
 * tests read those values to see what the activity asked of the player.
 */
package kr.fensatia.app1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private static ActivityController<YouTube_Activity> youTube() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), YouTube_Activity.class);
		// YT_KEY is the key the activity is expected to cue.
		in.putExtra("YT_KEY", "a2");
		return Robolectric.buildActivity(YouTube_Activity.class, in).setup();
	}

	@Test
	public void youTubePlayerCuesKeyFullscreenWithBannerAndClosesWhenLeftPlaying() {
		ActivityController<YouTube_Activity> controller = youTube();
		YouTube_Activity screen = controller.get();
		TextView player = screen.findViewById(R.id.player);

		assertEquals("a2", player.getText().toString());
		// fullscreen lives in a private field of the player's inner class, reached by reflection
		// through the activity's my_player field.
		assertTrue(ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "my_player"),
				"fullscreen"));
		assertTrue(((LinearLayout) screen.findViewById(R.id.ad_LL)).getChildAt(0) instanceof AdView);

		// A pause while nothing plays must leave the screen open. The click then starts the cued
		// video, so the next pause is expected to finish the activity.
		controller.pause().resume();
		assertFalse(screen.isFinishing());
		player.performClick();
		controller.pause();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void youTubeFailureOpensStandalonePlayerAndCloses() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the player view's initialize report NETWORK_ERROR instead of
		// success.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		YouTube_Activity screen = youTube().get();

		Intent standalone = shadowOf(screen).getNextStartedActivity();
		// The fallback is a view intent for the video's watch page, built from the same key.
		assertEquals("https://www.youtube.com/watch?v=a2", standalone.getDataString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void videoScreenPlaysGivenUrl() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
		in.putExtra("URL", "http://localhost:8080/a1.mp4");
		VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, in).setup().get();
		ViewGroup content = screen.findViewById(android.R.id.content);
		ShadowVideoView video = shadowOf((VideoView) content.getChildAt(0));

		assertEquals("http://localhost:8080/a1.mp4", video.getVideoURIString());
		// The START state shows that start was called after the URI was set.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}
}
