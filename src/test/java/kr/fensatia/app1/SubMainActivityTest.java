/*
 * Robolectric tests of the video screen, run against the local list server. open builds
 * SubMainActivity with a group number as G_KEY and a fixed title. The tests check the rows, the
 * closing path for a group with no video list, which player a tap opens, and the null cases of the
 * stream lookup.
 */
package kr.fensatia.app1;

import static kr.fensatia.app1.Launch.list;
import static kr.fensatia.app1.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import listserver.ListServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubMainActivityTest {

	@Before
	public void server() throws Exception {
		ListServer.start();
	}

	private static SubMainActivity open(int group) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SubMainActivity.class);
		in.putExtra("G_KEY", group);
		in.putExtra("TITLE", "Little Train");
		return Robolectric.buildActivity(SubMainActivity.class, in).setup().get();
	}

	@Test
	public void videoListShowsNameAndLengthAsHoursMinutesSeconds() throws Exception {
		ListView lv = list(open(1));

		assertEquals(3, lv.getChildCount());
		assertEquals("Little Train 1", text(lv.getChildAt(0), R.id.item_title_TV));
		// Lengths are shown as hours : minutes : seconds with spaced colons and no zero padding.
		assertEquals("1 : 2 : 5", text(lv.getChildAt(0), R.id.item_content_TV));
		assertEquals("0 : 10 : 0", text(lv.getChildAt(2), R.id.item_content_TV));
	}

	@Test
	public void groupWithoutVideoListShowsConnectionTextAndCloses() throws Exception {
		// Group 3's list is requested as list_3.xml. The screen is expected to close and show the
		// connection toast.
		SubMainActivity sub = open(3);
		// list also returns once the screen is finishing, so this call waits for the close.
		list(sub);

		assertTrue(sub.isFinishing());
		assertEquals("인터넷 연결이 원활하지 않습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoWithStreamOpensVideoScreenOthersYouTubePlayer() throws Exception {
		SubMainActivity sub = open(1);

		// Row 0's video has a video/mp4 stream, so a tap on it opens VideoActivity with that URL.
		// Row 1, key a2, has no stream and goes to YouTube_Activity with its key.
		Intent stream = Launch.tap(sub, 0);
		assertEquals(VideoActivity.class.getName(), stream.getComponent().getClassName());
		assertEquals("http://localhost:8080/a1.mp4", stream.getStringExtra("URL"));

		Intent player = Launch.tap(sub, 1);
		assertEquals(YouTube_Activity.class.getName(), player.getComponent().getClassName());
		assertEquals("a2", player.getStringExtra("YT_KEY"));
	}

	@Test
	public void noStreamWithoutInfoFileJsonOrMp4() {
		// Each key must give null without an exception. getYoutubeVideoUrl returns null on a
		// failed request, on a body that is not the expected JSON, and when no video/mp4 stream is
		// listed.
		assertNull(WYoutubeDL.getYoutubeVideoUrl("a2"));
		assertNull(WYoutubeDL.getYoutubeVideoUrl("x1"));
		assertNull(WYoutubeDL.getYoutubeVideoUrl("x2"));
	}
}
