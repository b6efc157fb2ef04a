package kr.fensatia.app1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import listserver.ListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, under Robolectric, which stands for the phone: starts the list-server
 * stand-in, opens MainActivity and prints the rows of the group list. With -Dtaps=2,0 it taps
 * those rows in order (group list, then video list), prints each screen, and last the activity
 * that the final tap started, with its extras.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/**
	 * Idles the main looper while the download threads answer, until done holds or ten seconds
	 * pass.
	 */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/**
	 * Waits until the screen's list shows rows, or the screen closes.
	 */
	static ListView list(Activity screen) throws InterruptedException {
		ListView lv = screen.findViewById(R.id.item_LV);
		until(() -> lv.getChildCount() > 0 || screen.isFinishing());
		return lv;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Taps a row and waits for the activity that the tap starts.
	 */
	static Intent tap(Activity screen, int position) throws InterruptedException {
		ListView lv = list(screen);
		lv.performItemClick(lv.getChildAt(position), position, 0);
		until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void start() throws Exception {
		ListServer.start();
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		print(screen);
		for (String position : System.getProperty("taps", "").split(",")) {
			if (position.isEmpty()) {
				continue;
			}
			Intent started = tap(screen, Integer.parseInt(position.trim()));
			System.out.println("-> " + started.getComponent().getShortClassName() + " "
					+ started.getExtras());
			if (started.getComponent().getClassName().equals(SubMainActivity.class.getName())) {
				screen = Robolectric.buildActivity(SubMainActivity.class, started).setup().get();
				print(screen);
			}
		}
	}

	private static void print(Activity screen) throws InterruptedException {
		ListView lv = list(screen);
		System.out.println("== " + screen.getClass().getSimpleName() + ": "
				+ text(screen.getWindow().getDecorView(), R.id.title_TV));
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			System.out.println(i + ". " + text(row, R.id.item_title_TV) + " | "
					+ text(row, R.id.item_content_TV));
		}
		if (screen.isFinishing()) {
			System.out.println("(closed)");
		}
	}
}
