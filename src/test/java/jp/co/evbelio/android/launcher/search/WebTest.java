/*
 * Tests the web card against an HttpServer on a free loopback port. Each test clears the databases
 * and starts the server with two handlers, one for query suggestions and one for the trend feed.
 * Each handler records the request URI and replies with the current status and body.
 * http.proxyPort is set to the server's port. The body, status and request lists are shared
 * between the server thread and the test thread, hence volatile fields and CopyOnWriteArrayList.
 */
package jp.co.evbelio.android.launcher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter;
import jp.co.evbelio.android.launcher.search.adapter.WebAdapter;
import jp.co.evbelio.android.launcher.search.model.DatabaseHelper;
import jp.co.evbelio.android.launcher.search.model.History;
import jp.co.evbelio.android.launcher.search.util.Prefs;

/**
 * The web card's suggestions and trend words, fetched from a local server that stands in for the
 * web through the JVM's HTTP proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

	/**
	 * An Atom feed with one entry whose content is escaped HTML holding two links. Their texts,
	 * "hot" and an ideographic space plus space plus "cold", are the trend words the card is
	 * expected to list.
	 */
	private static final String TRENDS = "<feed><entry><title>Hot</title><content type=\"html\">"
			+ "&lt;p&gt;&lt;a href=\"/1\"&gt;hot&lt;/a&gt;, &lt;a href=\"/2\"&gt;\u3000 cold&lt;/a&gt;&lt;/p&gt;"
			+ "</content></entry></feed>";

	private HttpServer server;
	private final List<String> suggestRequests = new CopyOnWriteArrayList<String>();
	private final List<String> trendRequests = new CopyOnWriteArrayList<String>();
	private volatile int status = 200;
	/**
	 * JSON of the form [query, [suggestions]]. The second suggestion starts with an ideographic
	 * space and a space, to check how leading blanks are shown and searched.
	 */
	private volatile String suggestions = "[\"ab\",[\"abc\",\"\u3000 abd\"]]";

	@Before
	public void startServer() throws Exception {
		Device.forgetDatabases();
		// Port 0 asks the system for a free port; a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/complete/search", exchange -> answer(exchange, suggestRequests, suggestions));
		server.createContext("/trends/hottrends/atom/hourly", exchange -> answer(exchange, trendRequests, TRENDS));
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		Device.letBackgroundWorkEnd();
		// Points the proxy at another loopback port before the server stops.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		server.stop(0);
	}

	private void answer(HttpExchange exchange, List<String> requests, String body) throws IOException {
		requests.add(exchange.getRequestURI().toString());
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The exact byte length is sent as the content length. The body goes out with whatever
		// status the test set, including 500.
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static MainActivity start() {
		Device.installApps("Camera", "Mail");
		MainActivity main = Device.launch().get();
		assertTrue(Device.goThroughTutorial(main));
		return main;
	}

	private static ContentsAdapter web(MainActivity main) {
		return Device.adapter(main, WebAdapter.class);
	}

	private static void type(MainActivity main, String query) {
		main.getSearchView().setQuery(query, false);
	}

	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * When the wait fails, assertEquals reports the titles the card actually shows instead of a
	 * bare timeout.
	 */
	private static void waitForTitles(ContentsAdapter adapter, String... titles) {
		try {
			Device.waitFor(() -> Device.titles(adapter).equals(Arrays.asList(titles)));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(titles), Device.titles(adapter));
		}
	}

	private static void tap(MainActivity main, ContentsAdapter adapter, String title) {
		AbsListView list = Device.listOf(main.getWindow().getDecorView(), adapter);
		int position = Device.titles(adapter).indexOf(title);
		// Earlier started activities are cleared so startedUrl reads the one started by this tap.
		shadowOf(main).clearNextStartedActivities();
		list.performItemClick(list, position, position);
		// Waiting for the "Web" history row keeps its write from landing after the test ends.
		waitForWebHistory();
	}

	/** Waits for the history row the app writes a while after a tap, so that it lands in this test. */
	private static void waitForWebHistory() {
		Device.waitFor(() -> {
			try {
				return !DatabaseHelper.getInstance(Device.context()).getDao(History.class)
						.queryForEq(History.TYPE, "Web").isEmpty();
			} catch (SQLException e) {
				throw new AssertionError(e);
			}
		});
	}

	private static String startedUrl(MainActivity main) {
		return shadowOf(main).getNextStartedActivity().getDataString();
	}

	@Test
	public void suggestionsForATypedQueryAppearUnderItsRow() {
		MainActivity main = start();
		ContentsAdapter web = web(main);

		type(main, "ab");

		// The typed query is the first row, followed by the suggestions as received, leading
		// blanks included.
		waitForTitles(web, "ab", "abc", "\u3000 abd");
		// Requests go through the proxy, so the recorded URI is the full absolute URL, and exactly
		// one request is made for "ab".
		assertEquals(Arrays.asList("http://suggestqueries.google.com/complete/search?client=firefox&hl=en&q=ab"),
				suggestRequests);
	}

	@Test
	public void tapOnASuggestionSearchesItWithoutLeadingBlanks() {
		MainActivity main = start();
		ContentsAdapter web = web(main);
		Prefs.putString(main, R.string.key_tap_action_web, main.getString(R.string.value_google_search));
		type(main, "ab");
		waitForTitles(web, "ab", "abc", "\u3000 abd");

		tap(main, web, "\u3000 abd");

		// The row shows the blanks, but the search URL carries only "abd".
		assertEquals("https://www.google.com/search?q=abd", startedUrl(main));
	}

	@Test
	public void trendWordsOnAnEmptyQueryAreCachedForAnHourAndFollowTheSetting() {
		// An empty suggestion list means the empty query at launch shows only the browser row and
		// the trend words.
		suggestions = "[\"\",[]]";
		MainActivity main = start();
		ContentsAdapter web = web(main);
		String browser = main.getString(R.string.search_browser);
		waitForTitles(web, browser, "hot", "\u3000 cold");
		Device.settle(300L);
		// The number of trend fetches so far is kept so the cached case below can be checked
		// against it.
		int fetched = trendRequests.size();
		assertEquals("http://www.google.com/trends/hottrends/atom/hourly", trendRequests.get(0));

		type(main, "x");
		waitForTitles(web, "x");
		back(main);
		waitForTitles(web, browser, "hot", "\u3000 cold");
		Device.settle(300L);
		// Coming back to the empty query within the hour makes no new trend request.
		assertEquals(fetched, trendRequests.size());

		Prefs.putBoolean(main, R.string.key_display_trend_words, false);
		type(main, "y");
		waitForTitles(web, "y");
		back(main);
		waitForTitles(web, browser);

		Prefs.putBoolean(main, R.string.key_display_trend_words, true);
		// Moving the last update time one hour back expires the cache, so the next empty query
		// fetches exactly once more.
		Prefs.putLong(main, R.string.key_trend_updated_at, System.currentTimeMillis() - 3600000L);
		type(main, "z");
		waitForTitles(web, "z");
		back(main);
		waitForTitles(web, browser, "hot", "\u3000 cold");
		assertEquals(fetched + 1, trendRequests.size());

		tap(main, web, "\u3000 cold");
		assertEquals("https://www.google.com/search?q=cold", startedUrl(main));
	}

	@Test
	public void failedFetchesLeaveTheLocalRows() {
		// With status 500 every fetch fails. The card keeps only its local browser row, and
		// key_trend_updated_at stays 0.
		status = 500;
		MainActivity main = start();
		ContentsAdapter web = web(main);
		Device.waitFor(() -> trendRequests.size() > 0);
		Device.settle(600L);
		assertEquals(Arrays.asList(main.getString(R.string.search_browser)), Device.titles(web));
		assertEquals(0L, Prefs.getLong(main, R.string.key_trend_updated_at));

		type(main, "ab");
		Device.waitFor(() -> suggestRequests.size() == 1);
		Device.settle(600L);
		assertEquals(Arrays.asList("ab"), Device.titles(web));

		status = 200;
		// A 200 reply that is not JSON still leaves only the typed query as a row.
		suggestions = "not json";
		type(main, "abc");
		Device.waitFor(() -> suggestRequests.size() == 2);
		Device.settle(600L);
		assertEquals(Arrays.asList("abc"), Device.titles(web));

		// The proxy now points away from the server, so no request arrives; waitForTitles is used
		// because suggestRequests cannot grow.
		System.setProperty("http.proxyPort", "9");
		type(main, "abd");
		waitForTitles(web, "abd");
		Device.settle(600L);
		assertEquals(Arrays.asList("abd"), Device.titles(web));

		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		suggestions = "[\"ab\",[\"abc\"]]";
		type(main, "ab");
		waitForTitles(web, "ab", "abc");
		// Three requests arrived in all: "ab", "abc" and this last "ab". "abd" never reached the
		// server.
		assertEquals(3, suggestRequests.size());
	}
}
