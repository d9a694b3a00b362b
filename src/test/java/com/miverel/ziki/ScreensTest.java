/*
 * Covers the other flipper screens. The calendar grid is child 1 and marks event days, the map
 * groups nearby events by zoom, and news is child 5. Further tests check text sizes as percentages
 * of screen height, downloads skipped without WiFi when 3G is off, and the new-event form (child
 * 6) posting to EventSite.
 */
package com.miverel.ziki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Marker;

import eventsite.EventSite;

import java.io.File;
import java.time.LocalDate;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {
	TextView cell(String day) {
		GridView grid = activity.findViewById(R.id.calendar);
		// Children 0 to 6 are weekday headers, so day cells start at 7; null means no cell shows
		// that day.
		for (int i = 7; i < grid.getChildCount(); i++) {
			if (((TextView) grid.getChildAt(i)).getText().toString().equals(day)) return (TextView) grid.getChildAt(i);
		}
		return null;
	}

	int firstColumn() {
		// The column of day 1, with Monday as 0: a month that starts on a Wednesday gives 9 − 7 =
		// 2, matching getDayOfWeek().getValue() − 1 = 3 − 1.
		return ((GridView) activity.findViewById(R.id.calendar)).indexOfChild(cell("1")) - 7;
	}

	String monthName(LocalDate month) {
		// Month name plus the two-digit year, e.g. a March 2026 month gives the third name
		// followed by " '26".
		return activity.getResources().getStringArray(R.array.months)[month.getMonthValue() - 1] + " '" + month.getYear() % 100;
	}

	@Test
	public void calendarMarksEventDaysOpensThemAndChangesMonth() throws Exception {
		launch();
		refreshed();
		click(R.id.timeBtn);
		assertEquals(1, shown());
		LocalDate month = LocalDate.now().withDayOfMonth(1);
		assertEquals(monthName(month), text(R.id.month_name));
		assertEquals("Pn", ((TextView) ((GridView) activity.findViewById(R.id.calendar)).getChildAt(0)).getText());
		assertEquals(month.getDayOfWeek().getValue() - 1, firstColumn());
		// A cell's tag holds the ids of that day's events; day 12 has events 1 and 2, and day 13
		// has none.
		assertArrayEquals(new String[] {"1", "2"}, (String[]) cell("12").getTag());
		assertNull(cell("13").getTag());
		((GridView) activity.findViewById(R.id.calendar)).invalidateViews();
		idle();
		assertArrayEquals(new String[] {"1", "2"}, (String[]) cell("12").getTag());
		// A day with one event opens its details at once; day 12 with two events shows a choice
		// dialog first.
		cell("20").performClick();
		assertEquals(2, shown());
		assertEquals("Bieg nocny", text(R.id.singleName));
		click(R.id.timeBtn);
		cell("12").performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wieczór w teatrze", choice.getListView().getAdapter().getItem(1));
		shadowOf(choice).clickOnItem(1);
		assertEquals("Wieczór w teatrze", text(R.id.singleName));
		click(R.id.timeBtn);
		click(R.id.month_plus);
		assertEquals(monthName(month.plusMonths(1)), text(R.id.month_name));
		assertEquals(month.plusMonths(1).getDayOfWeek().getValue() - 1, firstColumn());
		// Two steps back from the next month reach the previous one.
		click(R.id.month_minus);
		click(R.id.month_minus);
		assertEquals(monthName(month.minusMonths(1)), text(R.id.month_name));
		assertEquals(month.minusMonths(1).getDayOfWeek().getValue() - 1, firstColumn());
	}

	@Test
	public void textSizesArePercentOfScreenHeight() {
		launch();
		click(R.id.timeBtn);
		float height = activity.getResources().getDisplayMetrics().heightPixels;
		// Text sizes scale with the screen: a height of 800 px gives 24 px for the month name and
		// 32 px for day cells.
		assertEquals(height * 3 / 100, ((TextView) activity.findViewById(R.id.month_name)).getTextSize(), 0.01);
		assertEquals(height * 4 / 100, cell("1").getTextSize(), 0.01);
	}

	@Test
	public void mapGroupsNearEventsByZoomAndOpensDetails() throws Exception {
		launch();
		refreshed();
		click(R.id.mapBtn);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mapLayout).getVisibility());
		waitFor(() -> map().getCameraPosition().zoom > 5);
		// The first camera centres midway between the latitudes 50.0614 and 54.3520.
		assertEquals((50.0614 + 54.3520) / 2, map().getCameraPosition().target.latitude, 1e-4);
		assertEquals(4, map().getMarkers().size());
		// At this zoom 4 markers show, 2 of them untitled groups; zooming to 12 splits them into 6
		// single events.
		assertEquals(2, map().getMarkers().stream().filter(m -> m.getTitle() == null).count());
		map().moveCamera(CameraUpdateFactory.zoomTo(12));
		idle();
		assertEquals(6, map().getMarkers().size());
		Marker cinema = map().getMarkers().stream().filter(m -> "Kino letnie".equals(m.getTitle())).findFirst().get();
		map().clickInfoWindow(cinema);
		idle();
		assertEquals(2, shown());
		assertEquals("Kino letnie", text(R.id.singleName));
		// Three events 0.6° of longitude apart in a row: A–B and B–C are as close as each other,
		// while A–C is 1.2° apart.
		String chain = RulesTest.event("7", "A", "2026-03-02 10:00:00") + "," + RulesTest.event("8", "B", "2026-03-02 10:00:00").replace("\"20\"", "\"20.6\"")
				+ "," + RulesTest.event("9", "C", "2026-03-02 10:00:00").replace("\"20\"", "\"21.2\"");
		prefs.edit().putString("main", "{\"events\":[{\"premium\":[]},{\"regular\":[" + chain + "]}]}").commit();
		map().moveCamera(CameraUpdateFactory.zoomTo(6));
		idle();
		// The zoom change alone redraws from the new main, and 2 markers rather than 1 show that
		// A, B and C do not all chain into one group.
		assertEquals(2, map().getMarkers().size());
	}

	@Test
	public void newsListedAndOpenedInBrowser() throws Exception {
		launch();
		click(R.id.infoBtn);
		assertEquals(5, shown());
		ListView news = activity.findViewById(R.id.newsList);
		waitFor(() -> news.getAdapter() != null);
		View row = news.getAdapter().getView(0, null, news);
		assertEquals("Nowe wydarzenia w Krakowie", text(row, R.id.newsText));
		Calendar date = Calendar.getInstance();
		// The expected text is this instant's local date, so the check holds in any time zone.
		date.setTimeInMillis(1765800000000L);
		assertEquals(String.format("%d-%02d-%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)), text(row, R.id.newsDate));
		row.performClick();
		assertEquals("http://eventsite.example/newsy/2/1,,101/", nextStarted().getDataString());
		// Message 10 carries the news source; "InternetError" gives a toast, and a body that is
		// not news leaves an empty list.
		Message failed = activity.rh.obtainMessage(10);
		failed.getData().putString("source", "InternetError");
		activity.rh.handleMessage(failed);
		assertEquals("Błąd połączenia z Internetem.", ShadowToast.getTextOfLatestToast());
		Message broken = activity.rh.obtainMessage(10);
		broken.getData().putString("source", "<html>503</html>");
		activity.rh.handleMessage(broken);
		assertEquals(0, news.getAdapter().getCount());
	}

	@Test
	public void withoutWifiAndThreeGOffDownloadsAreSkipped() throws Exception {
		launch();
		refreshed();
		for (String logo : new String[] {"s1.png", "s2.png", "s3.png", "s4.png"}) {
			// All four small logos must be on disk first, so no download from the refresh is still
			// running.
			waitFor(() -> new File(context.getFilesDir(), logo).exists());
		}
		click(R.id.optionsBtn);
		// 3G data defaults to on; this click turns it off, and the test's active network is not
		// WiFi until it is set below.
		click(R.id.cb3g);
		prefs.edit().putString("main", ListTest.OLD).commit();
		click(R.id.allBtn);
		Thread.sleep(300);
		idle();
		// The first All after the switch only shows the cached OLD list and posts no toast; the
		// second tap gets the WiFi toast.
		assertEquals(1, listCount());
		assertNull(ShadowToast.getTextOfLatestToast());
		click(R.id.allBtn);
		assertEquals("Brak połączenia wifi. Aby pobrać aktualne dane podłącz się do sieci WiFi lub włącz w ustawieniach pobieranie danych przez sieć 3g.", ShadowToast.getTextOfLatestToast());
		// With a connected WiFi network, All fetches the full 6 events again.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		click(R.id.allBtn);
		waitFor(() -> listCount() == 6);
	}

	@Test
	public void proposedEventReachesTheSite() throws Exception {
		launch();
		click(R.id.optionsBtn);
		click(R.id.newEventBtn);
		assertEquals(6, shown());
		((EditText) activity.findViewById(R.id.eventMail)).setText("jan@example.com");
		((EditText) activity.findViewById(R.id.eventName)).setText("Nocne kino");
		((EditText) activity.findViewById(R.id.eventPlace)).setText("Park & Ogród \"Róża\"");
		((EditText) activity.findViewById(R.id.eventDate)).setText("2026-12-30 20:00");
		((EditText) activity.findViewById(R.id.eventMore)).setText("Wstep wolny\nzapraszamy");
		click(R.id.eventSend);
		assertEquals(3, shown());
		assertEquals("Zgłoszenie zostało wysłane. Dziękujemy.", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !EventSite.received.isEmpty());
		// Fields are joined with CRLF, the newline inside the text also becomes CRLF, and &,
		// quotes and Polish letters arrive unchanged through the form encoding.
		assertEquals("/app/mail.php {content=Email: jan@example.com\r\nNazwa: Nocne kino\r\nMiejsce: Park & Ogród \"Róża\"\r\nData: 2026-12-30 20:00"
				+ "\r\nDodatkowe informacje: Wstep wolny\r\nzapraszamy}", EventSite.received.get(0));
	}
}
