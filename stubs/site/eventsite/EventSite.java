package eventsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the event site that the app talks to (www.eventsite.example, eventsite.example,
 * events.example), on port 80. Events come from events.txt, one JSON object a line; "{DD}" in a
 * date is day DD of the current month. getEvents2.php filters them by type and region, answers
 * ?all=true with all and ?id=N with one event; getNews.php serves news.json; /logos/ serves the
 * images; mail.php and register.php are printed and kept in received.
 * Start it from the project's root: java stubs/site/eventsite/EventSite.java
 */
public class EventSite {
	static final Path DIR = Paths.get("stubs", "site");
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
	}

	public static synchronized void start() throws IOException {
		if (server != null) return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", EventSite::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		byte[] body;
		if (path.endsWith("/getEvents2.php")) {
			body = events(query).getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith("/getNews.php")) {
			body = Files.readAllBytes(DIR.resolve("news.json"));
		} else if (path.startsWith("/logos/") && Files.exists(DIR.resolve(path.substring(1)))) {
			body = Files.readAllBytes(DIR.resolve(path.substring(1)));
		} else if (path.endsWith("/mail.php") || path.endsWith("/register.php")) {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			query.putAll(parse(form));
			String record = path + " " + query;
			System.out.println(record);
			received.add(record);
			body = "OK".getBytes(StandardCharsets.UTF_8);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String events(Map<String, String> query) throws IOException {
		List<String> premium = new ArrayList<String>();
		List<String> regular = new ArrayList<String>();
		for (String event : Files.readAllLines(DIR.resolve("events.txt"), StandardCharsets.UTF_8)) {
			if (event.isBlank()) continue;
			event = withDates(event);
			if (query.containsKey("id")) {
				if (field(event, "id").equals(query.get("id"))) return "{\"events\":[" + event + "]}";
			} else if ("true".equals(query.get("all")) || (matches(query.get("type"), field(event, "type"))
					&& matches(query.get("region"), field(event, "region")))) {
				(field(event, "premium").equals("1") ? premium : regular).add(event);
			}
		}
		if (query.containsKey("id")) return "{\"events\":[]}";
		return "{\"events\":[{\"premium\":[" + String.join(",", premium) + "]},{\"regular\":["
				+ String.join(",", regular) + "]}]}";
	}

	private static boolean matches(String wanted, String value) {
		return wanted == null || Arrays.asList(wanted.split(";")).contains(value);
	}

	private static String field(String event, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(event);
		return m.find() ? m.group(1) : "";
	}

	private static String withDates(String event) {
		Matcher m = Pattern.compile("\\{(\\d\\d)\\}").matcher(event);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, LocalDate.now().withDayOfMonth(Integer.parseInt(m.group(1))).toString());
		}
		m.appendTail(out);
		return out.toString();
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null || query.isEmpty()) return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}
}
