/*
 * Covers the event details screen, which is flipper child 2. The list's own data is shown first
 * and is then replaced by details fetched from EventSite, which are cached in prefs under the
 * event id. From there the tests follow the website, forum and map links, set reminders that
 * schedule alarms and calendar inserts, toggle the settings, and check the notification that a
 * reminder broadcast posts.
 */
package com.miverel.ziki;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

public class DetailsTest extends AppTest {
	String details() {
		// Gives the HTML that was last loaded into the description WebView, so the checks below
		// read the page as built rather than as rendered.
		return shadowOf((WebView) activity.findViewById(R.id.singleDescription)).getLastLoadDataWithBaseURL().data;
	}

	/** Taps the list's row for "Wieczór w teatrze" and waits for its details from the site. */
	void openTheatre() throws Exception {
		launch();
		refreshed();
		row(2).performClick();
		waitFor(() -> details().contains("Spektakl"));
	}

	@Test
	public void detailsShowListDataThenFetchedDetails() throws Exception {
		launch();
		refreshed();
		row(2).performClick();
		assertEquals(2, shown());
		assertEquals("Wieczór w teatrze", text(R.id.singleName));
		// Before the fetch the end time shows "...", which tells the list data apart from the
		// fetched details.
		assertTrue(details().contains("Zakończenie: </b>..."));
		waitFor(() -> details().contains("Spektakl"));
		// The fetched details are cached under the event's id, here "2".
		assertTrue(prefs.getString("2", "").contains("Spektakl"));
		assertTrue(details().contains("Kategoria: </b>Teatr"));
		assertTrue(details().contains("Rozpoczęcie: </b>19:00"));
		assertTrue(details().contains("Zakończenie: </b>21:30"));
		assertTrue(details().contains("Miejsce: </b>Kraków"));
		assertTrue(details().contains(">Zobacz na mapie</a>"));
		ImageView logo = activity.findViewById(R.id.logoBig);
		// A width of 96 marks the big logo loaded from the site; until then the view holds some
		// other drawable.
		waitFor(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 96);
		assertEquals(R.drawable.ico_a_3, shadowOf(((ImageView) activity.findViewById(R.id.type_logoBig)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void websiteAndForumOpenInBrowser() throws Exception {
		openTheatre();
		click(R.id.website);
		assertEquals("http://teatr.example", nextStarted().getDataString());
		click(R.id.forum);
		assertEquals("http://forum.example/2", nextStarted().getDataString());
	}

	@Test
	public void mapLinkShowsTheEventsMarker() throws Exception {
		openTheatre();
		WebView web = activity.findViewById(R.id.singleDescription);
		Matcher href = Pattern.compile("href='([^']*)'").matcher(details());
		assertTrue(href.find());
		// false leaves an ordinary link to the WebView, so the screen stays on the details (child
		// 2).
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://teatr.example/program"));
		assertEquals(2, shown());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href.group(1));
		// The map link opens the map at zoom 10 with a single marker at the event's coordinates.
		waitFor(() -> map().getCameraPosition().zoom == 10);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mapLayout).getVisibility());
		List<Marker> markers = map().getMarkers();
		assertEquals(1, markers.size());
		assertEquals(50.0614, markers.get(0).getPosition().latitude, 1e-4);
		assertEquals(19.9366, map().getCameraPosition().target.longitude, 1e-4);
	}

	/** Sets a reminder with the period dialog's choice and gives the earliest alarm set. */
	ScheduledAlarm remind(int choice) {
		click(R.id.notify);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(choice);
		dialog.getButton(BUTTON_POSITIVE).performClick();
		idle();
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	@Test
	public void reminderSetsAlarmDaysBeforeStartAndAddsToCalendar() throws Exception {
		openTheatre();
		// The start comes from the cached details and is parsed in the default time zone, as the
		// app's alarm times are expected to be.
		long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(new JSONobj(prefs.getString("2", ""), true).json.getString("dateStart")).getTime();
		int[] days = {1, 2, 7};
		String[] texts = {"Już jutro", "Już za dwa dni", "Już za tydzień"};
		for (int choice = 0; choice < 3; choice++) {
			// The choices map to 1, 2 and 7 days. Each new alarm is earlier than the last, so
			// peekNextScheduledAlarm returns the one just set; e.g. choice 2 gives start − 7 ×
			// 86400000 = start − 604800000 ms.
			ScheduledAlarm alarm = remind(choice);
			assertEquals(start - days[choice] * 86400000L, alarm.getTriggerAtMs());
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(notificationService.class.getName(), fired.getComponent().getClassName());
			assertEquals(texts[choice], fired.getStringExtra("time"));
			assertEquals("2", fired.getStringExtra("id"));
			assertEquals("Wieczór w teatrze", fired.getStringExtra("description"));
			// With the calendar setting on (the default), each reminder also starts an edit intent
			// that begins at the event's start.
			Intent calendar = nextStarted();
			assertEquals(Intent.ACTION_EDIT, calendar.getAction());
			assertEquals(start, calendar.getLongExtra("beginTime", 0));
		}
		assertTrue(prefs.getString("myJson", "").contains("Wieczór w teatrze"));
		click(R.id.listBtn);
		row(0).performClick();
		waitFor(() -> details().contains("Koncert plenerowy"));
		remind(0);
		// Three reminders for event 2 leave one alarm, as each replaces the one before, and the
		// concert adds one more, which makes 2.
		assertEquals(2, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	@Test
	public void settingsAreStoredAndCalendarOffIsObeyed() throws Exception {
		openTheatre();
		click(R.id.optionsBtn);
		assertEquals(3, shown());
		click(R.id.cbPush);
		click(R.id.cb3g);
		click(R.id.cbCalendar);
		assertEquals(false, prefs.getBoolean("push", true));
		assertEquals(false, prefs.getBoolean("3g", true));
		assertEquals(false, prefs.getBoolean("calendar", true));
		remind(0);
		// With calendar turned off, the reminder starts no calendar intent.
		assertNull(nextStarted());
	}

	@Test
	public void reminderBroadcastPostsNotificationOpeningTheEvent() throws Exception {
		Intent alarm = new Intent(context, notificationService.class);
		alarm.putExtra("time", "Już jutro").putExtra("id", "3").putExtra("description", "Bieg nocny");
		context.sendBroadcast(alarm);
		idle();
		// The second broadcast reuses the same intent with a new id and description; only one
		// notification remains, so the second one replaces the first.
		context.sendBroadcast(alarm.putExtra("id", "4").putExtra("description", "Festiwal nad morzem"));
		waitFor(() -> shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size() == 1);
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Już jutro", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Festiwal nad morzem", n.extras.getString(Notification.EXTRA_TEXT));
		// The notification's content intent relaunches the app straight onto the details of event
		// 4.
		launch(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(2, shown());
		waitFor(() -> text(R.id.singleName).equals("Festiwal nad morzem"));
	}
}
