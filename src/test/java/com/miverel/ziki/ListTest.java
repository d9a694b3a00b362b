/*
 * Covers the main list. At create it shows the cached "main" JSON and then replaces it with
 * EventSite's data. Rows list premium events first, the type and region filters fetch a narrowed
 * list into "custom", and All clears the filters and fetches main again. Further tests cover a
 * filter and All racing each other, starting offline, and the saved-events list with its reset.
 */
package com.miverel.ziki;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import eventsite.EventSite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class ListTest extends AppTest {
	/**
	 * A single regular event whose title EventSite never sends, so "Stare" on screen or in prefs
	 * shows cached data, and its absence shows that a refresh replaced it.
	 */
	static final String OLD = "{\"events\":[{\"premium\":[]},{\"regular\":[{\"id\":\"9\",\"type\":\"1\",\"title\":\"Stare\",\"price\":\"5\",\"city\":\"Łódź\",\"dateStart\":\"2026-01-02 10:00:00\",\"premium\":\"0\",\"logoSmall\":\"\",\"lat\":\"51\",\"long\":\"19\"}]}]}";

	@Test
	public void startShowsCachedEventsThenRefreshes() throws Exception {
		prefs.edit().putString("main", OLD).commit();
		assertEquals(ZikiActivity.class.getName(), launcher().getComponent().getClassName());
		// Only create runs here, so the count taken just after it shows the one cached OLD event
		// before the refresh started by the later start().resume() lands.
		ActivityController<ZikiActivity> start = Robolectric.buildActivity(ZikiActivity.class, launcher()).create();
		activity = start.get();
		assertEquals(1, listCount());
		start.start().resume();
		refreshed();
		assertTrue(prefs.getString("main", "").contains("Festiwal nad morzem"));
		assertTrue(prefs.getString("calendarJSON", "").contains("Kino letnie"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.noEventInfo).getVisibility());
	}

	@Test
	public void rowsShowEventsPremiumFirstWithLogos() throws Exception {
		launch();
		refreshed();
		View premium = row(0), regular = row(2);
		assertEquals("Koncert w parku", text(premium, R.id.name));
		// Date with day 12, a weekday word, the start hour padded with spaces, then the city.
		assertTrue(text(premium, R.id.date_place).matches("\\d{4}-\\d\\d-12 \\S+ \\| start godz\\. +20:00 \\| Warszawa"));
		assertEquals("Kategoria: Koncerty\nPłatność: bezpłatny", text(premium, R.id.category_price));
		// Premium rows draw the name in white with the premium badge; regular rows use black and
		// hide the badge.
		assertEquals(Color.WHITE, ((TextView) premium.findViewById(R.id.name)).getCurrentTextColor());
		assertEquals(View.VISIBLE, premium.findViewById(R.id.premium).getVisibility());
		assertEquals(R.drawable.ico_a_1, shadowOf(((ImageView) premium.findViewById(R.id.type_logo)).getDrawable()).getCreatedFromResId());
		assertEquals("Wieczór w teatrze", text(regular, R.id.name));
		assertEquals("Kategoria: Teatr\nPłatność: 45", text(regular, R.id.category_price));
		assertEquals(Color.BLACK, ((TextView) regular.findViewById(R.id.name)).getCurrentTextColor());
		assertEquals(View.INVISIBLE, regular.findViewById(R.id.premium).getVisibility());
		waitFor(() -> ((ImageView) row(0).findViewById(R.id.logo_small)).getDrawable() instanceof BitmapDrawable);
		assertEquals(32, ((BitmapDrawable) ((ImageView) row(0).findViewById(R.id.logo_small)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void typeFilterRefetchesAndLabelsTheButton() throws Exception {
		launch();
		refreshed();
		// Item 0 (Koncerty) alone gives 2 events, and the fetched list is stored under "custom".
		filter(R.id.typeBtn, BUTTON_POSITIVE, 0);
		waitFor(() -> listCount() == 2);
		assertEquals("Koncerty", label(R.id.typeBtn));
		assertTrue(prefs.getString("custom", "").contains("Jazz w klubie"));
		// Ticks carry over between openings of the dialog, so ticking item 2 adds to item 0: two
		// categories give 3 events and the label "Mix".
		filter(R.id.typeBtn, BUTTON_POSITIVE, 2);
		waitFor(() -> listCount() == 3);
		assertEquals("Mix", label(R.id.typeBtn));
		// clickOnItem toggles, so 0 and 2 are both unticked, and the app refuses an empty choice
		// with a toast.
		filter(R.id.typeBtn, BUTTON_POSITIVE, 0, 2);
		assertEquals("Nie wybrałeś żadnej kategorii", ShadowToast.getTextOfLatestToast());
		// The neutral button clears the type filter: 6 events and the label "Wszystkie".
		filter(R.id.typeBtn, BUTTON_NEUTRAL);
		waitFor(() -> listCount() == 6);
		assertEquals("Wszystkie", label(R.id.typeBtn));
	}

	@Test
	public void regionFilterCombinesWithTypeFilter() throws Exception {
		launch();
		refreshed();
		// Region item 5 gives 2 events. The later type choices narrow within it: item 4 leaves
		// "Bieg nocny", and toggling 4 off and 0 on leaves none, which shows noEventInfo.
		filter(R.id.regionBtn, BUTTON_POSITIVE, 5);
		waitFor(() -> listCount() == 2);
		assertEquals("małop.", label(R.id.regionBtn));
		filter(R.id.typeBtn, BUTTON_POSITIVE, 4);
		waitFor(() -> listCount() == 1);
		assertEquals("Bieg nocny", text(row(0), R.id.name));
		filter(R.id.typeBtn, BUTTON_POSITIVE, 4, 0);
		waitFor(() -> listCount() == 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noEventInfo).getVisibility());
	}

	@Test
	public void allClearsFiltersAndRefreshesMain() throws Exception {
		launch();
		refreshed();
		filter(R.id.typeBtn, BUTTON_POSITIVE, 0);
		filter(R.id.regionBtn, BUTTON_POSITIVE, 5);
		waitFor(() -> listCount() == 0);
		// OLD is seeded just before All, so the count of 1 right after the tap shows that All
		// first shows cached main and then replaces it with the fetched 6.
		prefs.edit().putString("main", OLD).commit();
		activity.findViewById(R.id.allBtn).performClick();
		assertEquals(1, listCount());
		assertEquals("Wszystkie", label(R.id.typeBtn));
		assertEquals("Wszystkie", label(R.id.regionBtn));
		waitFor(() -> listCount() == 6);
		assertFalse(prefs.getString("main", "").contains("Stare"));
	}

	@Test
	public void filterAndAllTogetherEachFetchTheirOwnList() throws Exception {
		launch();
		refreshed();
		prefs.edit().putString("main", OLD).commit();
		// The test holds activity.ieh's monitor while both the filter and the All request are
		// issued. After release and settle, main must hold site data and not OLD, so the All fetch
		// was not lost to the filter's.
		synchronized (activity.ieh) {
			filter(R.id.typeBtn, BUTTON_POSITIVE, 0);
			Thread.sleep(200);
			click(R.id.allBtn);
			Thread.sleep(200);
		}
		settle();
		assertTrue(prefs.getString("main", "").contains("Festiwal nad morzem"));
	}

	@Test
	public void startWithoutConnectionFetchesTheCalendarLater() throws Exception {
		// With EventSite down at launch nothing is fetched, so calendarJSON stays at its "none"
		// default until a later All fetches it.
		EventSite.stop();
		launch();
		settle();
		assertEquals("none", prefs.getString("calendarJSON", "none"));
		EventSite.start();
		click(R.id.allBtn);
		refreshed();
		assertTrue(prefs.getString("calendarJSON", "").contains("Kino letnie"));
	}

	@Test
	public void myEventsListsSavedEventsUntilReset() throws Exception {
		launch();
		refreshed();
		// Stores id 4's details under key "4", where the details cache lives (as DetailsTest shows
		// for "2"), before adding the event to the saved list.
		prefs.edit().putString("4", new InternetAccesHelper().getHtml(activity.mainHost + "?id=4")).commit();
		activity.addMyEvent("4");
		click(R.id.myBtn);
		assertEquals(1, listCount());
		assertEquals("Festiwal nad morzem", text(row(0), R.id.name));
		click(R.id.optionsBtn);
		click(R.id.resetBtn);
		// Reset writes "none" rather than removing the key.
		assertEquals("none", prefs.getString("myJson", ""));
		assertEquals("Twoje wydarzenia zostały zresetowane.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sponsorLogoOpensSponsorSite() {
		launch();
		click(R.id.zikiLogo);
		assertEquals("http://www.sponsor.example", nextStarted().getDataString());
	}

	@Test
	public void menuInflatesSettingsItem() {
		launch();
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("Ustawienia", menu.findItem(R.id.menu_settings).getTitle());
	}
}
