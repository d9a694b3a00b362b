package com.miverel.ziki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void startShowsCachedEventsThenRefreshes() throws Exception {
		prefs.edit().putString("main", "{\"events\":[{\"premium\":[]},{\"regular\":[{\"id\":\"9\",\"type\":\"1\",\"title\":\"Stare\",\"price\":\"5\",\"city\":\"Łódź\",\"dateStart\":\"2026-01-02 10:00:00\",\"premium\":\"0\",\"logoSmall\":\"\",\"lat\":\"51\",\"long\":\"19\"}]}]}").commit();
		launch();
		assertEquals(1, listCount());
		refreshed();
		assertTrue(prefs.getString("main", "").contains("Festiwal nad morzem"));
		assertTrue(prefs.getString("calendarJSON", "").contains("Kino letnie"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.noEventInfo).getVisibility());
	}
}
