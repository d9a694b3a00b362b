/*
 * Checks two rules apart from the UI. JSONobj reads the premium and regular blocks in either
 * order, and getHtml retries a failing source before giving up. The event helper builds the small
 * event JSON that ScreensTest also reuses.
 */
package com.miverel.ziki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SortedMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RulesTest extends AppTest {
	/**
	 * Type 0, price 0 and coordinates 50/20 are fixed; ScreensTest changes the longitude by
	 * replacing the quoted "20".
	 */
	static String event(String id, String title, String start) {
		return "{\"id\":\"" + id + "\",\"type\":\"0\",\"title\":\"" + title + "\",\"price\":\"0\",\"city\":\"X\",\"dateStart\":\"" + start
				+ "\",\"premium\":\"0\",\"logoSmall\":\"\",\"lat\":\"50\",\"long\":\"20\"}";
	}

	@Test
	public void eventsReadInEitherOrderPremiumFirstAndGroupedByDay() throws Exception {
		// Regular comes before premium here, and id 7 is in both blocks, so getTitleFromId
		// returning "premium" shows the premium entry wins.
		JSONobj json = new JSONobj("{\"events\":[{\"regular\":[" + event("7", "zwykłe", "2026-03-02 10:00:00") + "]},{\"premium\":["
				+ event("7", "premium", "2026-03-02 12:00:00") + "," + event("8", "wcześniej", "2026-03-01 09:00:00") + "]}]}");
		assertEquals(2, json.getQuantityPremium());
		assertEquals(1, json.getQuantityRegular());
		assertEquals("premium", json.getTitleFromId("7"));
		// Dates are keyed at the start of each day, earliest first; the 2026-03-02 entry lists "7"
		// once for each block it appears in.
		SortedMap<Date, String[]> days = json.getSortedDates();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(day.parse("2026-03-01"), days.firstKey());
		assertArrayEquals(new String[] {"8"}, days.get(day.parse("2026-03-01")));
		assertArrayEquals(new String[] {"7", "7"}, days.get(day.parse("2026-03-02")));
	}

	@Test
	public void getHtmlRetriesFiveTimesThenAnswersInternetError() throws Exception {
		AtomicInteger hits = new AtomicInteger();
		// Port 0 picks any free port; every request is counted and answered with a body starting
		// "InternetError".
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			byte[] body = "InternetError: busy".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		assertEquals("InternetError", new InternetAccesHelper().getHtml(address));
		// The helper gives up after five tries that all got the error body.
		assertEquals(5, hits.get());
		server.stop(0);
		// After the server stops, the connection failure also ends as "InternetError".
		assertEquals("InternetError", new InternetAccesHelper().getHtml(address));
	}
}
