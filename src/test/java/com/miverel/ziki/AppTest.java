/*
 * Base of the Robolectric tests. Before each test it starts EventSite, clears its received log and
 * links the app's absolute files path to Robolectric's files folder. Tests then launch
 * ZikiActivity, drive it through helpers that idle the main looper after each action, and poll
 * with waitFor while the app's own threads fetch from EventSite. settle runs after every test and
 * waits until no thread is running ZikiActivity code, so one test's downloads cannot post into the
 * next.
 */
package com.miverel.ziki;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import eventsite.EventSite;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the site's stand-in, plays the device's files path and launches ZikiActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Set by setUpDevice; prefs is the app's "ziki" preferences file, whose keys the tests read
	 * and seed directly.
	 */
	Context context;
	SharedPreferences prefs;
	/**
	 * Replaced by each launch call; every view helper below reads from the latest activity.
	 */
	ZikiActivity activity;

	@Before
	public void setUpDevice() throws Exception {
		EventSite.start();
		// Cleared so that received.get(0) in a test is that test's own first request.
		EventSite.received.clear();
		context = RuntimeEnvironment.getApplication();
		prefs = context.getSharedPreferences("ziki", 0);
		Path files = Paths.get("/data/data/com.miverel.ziki/files");
		Files.createDirectories(files.getParent());
		// createSymbolicLink throws if the path already exists, and the link left by the previous
		// test points at that test's files folder, so it is removed first.
		Files.deleteIfExists(files);
		// Files the app writes under the absolute device path land in getFilesDir(), where
		// ScreensTest looks for downloaded logos.
		Files.createSymbolicLink(files, context.getFilesDir().toPath());
	}

	/** Lets the app's download threads end and hands their messages on before the next test. */
	@After
	public void settle() throws InterruptedException {
		boolean running;
		do {
			idle();
			running = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// startsWith also matches nested and anonymous classes such as ZikiActivity$1, so
				// worker threads started from inner classes count too.
				if (Arrays.stream(thread.getStackTrace()).anyMatch(f -> f.getClassName().startsWith("com.miverel.ziki.ZikiActivity"))) {
					// join waits at most 100 ms; the loop then idles the looper again so that
					// messages the thread posted are handled before it is checked once more.
					thread.join(100);
					running = true;
				}
			}
		} while (running);
	}

	Intent launcher() {
		return context.getPackageManager().getLaunchIntentForPackage("com.miverel.ziki");
	}

	ZikiActivity launch() {
		return launch(launcher());
	}

	ZikiActivity launch(Intent intent) {
		activity = Robolectric.buildActivity(ZikiActivity.class, intent).setup().get();
		return activity;
	}

	/** Runs the main looper until the condition holds, while the app's threads fetch. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of about 20 ms each give roughly ten seconds before the test fails.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	int listCount() {
		ListView list = activity.findViewById(R.id.list);
		// -1 means no adapter has been set yet, which is different from an empty list (0).
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	View row(int position) {
		ListView list = activity.findViewById(R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	String text(int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	String label(int button) {
		// The button is a RelativeLayout whose second child (index 1) is the text label.
		return ((TextView) ((RelativeLayout) activity.findViewById(button)).getChildAt(1)).getText().toString();
	}

	/** Ticks the given items of the filter dialog that button opens, then presses one of its buttons. */
	void filter(int button, int dialogButton, int... items) {
		click(button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int item : items) shadowOf(dialog).clickOnItem(item);
		dialog.getButton(dialogButton).performClick();
		idle();
	}

	int shown() {
		return ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild();
	}

	Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	GoogleMap map() {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	void refreshed() throws InterruptedException {
		// 6 is the full list EventSite serves, and "none" is the default when calendarJSON has
		// never been stored, so both a list refresh and a calendar fetch must have finished.
		waitFor(() -> listCount() == 6 && !prefs.getString("calendarJSON", "none").equals("none"));
	}
}
