/*
 * Robolectric tests that point the app's network screens at a local TestServer. Each test fills
 * mServer.bodies (and types) by path, then checks the screen's result and what the server recorded
 * in requests and headers. A fresh server is created before every test and stopped after it. The
 * links passed in use "$http-raw=", "$rtmp-raw=" and similar options. Helpers start an activity
 * with a data_url extra and poll with TestServer.idleUntil until it starts another one.
 */
package com.belmerio.videoplayerhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belmerio.videoplayerhd.fragments.PluginsFragment;
import com.belmerio.videoplayerhd.volley.VolleySingleton;

import io.vov.vitamio.videoview.SettingsUtlity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The network screens against TestServer: the plugins tab (list, cached copy, refresh, error panel, retry),
 * links resolved from a web page or an RTMP key page, the ip list screen, and the mmshe:// route.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * The plugin list; it is expected to be fetched only when the meta body has changed since the
	 * last fetch.
	 */
	private static final String LIST = "/plugins/com.belmerio.videoplayerhd.txt";
	/**
	 * The meta body is a version string that is requested on every start of the plugins tab.
	 */
	private static final String META = "/plugins/com.belmerio.videoplayerhd.meta.txt";
	/**
	 * Three entries, of which only two should show. The entry with th set to -1 is left out, while
	 * Beta, which has no th at all, is kept.
	 */
	private static final String PLUGINS = "{\"s\":1,\"list\":["
			+ "{\"t\":\"Alpha\",\"d\":\"First plugin\",\"u\":\"http://example.org/alpha\",\"th\":0},"
			+ "{\"t\":\"Hidden\",\"d\":\"Never shown\",\"u\":\"http://example.org/hidden\",\"th\":-1},"
			+ "{\"t\":\"Beta\",\"d\":\"Second plugin\",\"u\":\"http://example.org/beta\"}]}";
	private TestServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = new TestServer();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void pluginsListOpensInBrowserUnchangedMetaKeepsTheCachedListAndRefreshFetchesAgain() throws Exception {
		mServer.bodies.put(META, "v1");
		mServer.bodies.put(LIST, PLUGINS);
		final ListView list = (ListView) startPluginsTab().getView().findViewById(R.id.media_list);
		TestServer.idleUntil(() -> list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		// Two rows, because the th -1 entry was dropped.
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(1, null, list);
		assertEquals("Beta", ((TextView) row.findViewById(R.id.txtview_title)).getText().toString());
		assertEquals("Second plugin", ((TextView) row.findViewById(R.id.txtview_description)).getText().toString());
		// Tapping a plugin opens its "u" URL as an ACTION_VIEW intent.
		list.performItemClick(row, 1, 1);
		Intent browser = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.org/beta", browser.getDataString());

		// Next start: the stored list is shown, the meta is unchanged, the list is not fetched again.
		PluginsFragment tab = startPluginsTab();
		View second = tab.getView();
		final View refresh = second.findViewById(R.id.refresh_indicator);
		TestServer.idleUntil(() -> refresh.getVisibility() == View.GONE);
		final ListView secondList = (ListView) second.findViewById(R.id.media_list);
		assertEquals(2, secondList.getAdapter().getCount());
		// The meta is requested once per start (two starts), but the list only once, because the
		// meta stayed "v1".
		assertEquals(2, Collections.frequency(mServer.requests, META));
		assertEquals(1, Collections.frequency(mServer.requests, LIST));

		// The launcher's Refresh reaches the tab, which asks again and shows the changed list,
		// served as JSON with no charset and so read as UTF-8.
		mServer.bodies.put(META, "v2");
		// The title uses accented characters, so a body decoded as anything other than UTF-8 would
		// fail the title check below.
		mServer.bodies.put(LIST, "{\"s\":1,\"list\":[{\"t\":\"T\u00e9l\u00e9 \u00c9t\u00e9\",\"d\":\"New\",\"u\":\"http://example.org/gamma\"}]}");
		mServer.types.put(LIST, "application/json");
		// The menu item goes through the host activity, which has to pass the refresh on to the
		// tab.
		tab.getActivity().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_refresh));
		TestServer.idleUntil(() -> secondList.getAdapter().getCount() == 1);
		row = secondList.getAdapter().getView(0, null, secondList);
		assertEquals("T\u00e9l\u00e9 \u00c9t\u00e9", ((TextView) row.findViewById(R.id.txtview_title)).getText().toString());
	}

	@Test
	public void pluginsServerErrorShowsComingSoonAndHelpRetries() throws Exception {
		// No bodies are set for this test, so the plugin requests fail and the error panel should
		// appear.
		View root = startPluginsTab().getView();
		TextView message = (TextView) root.findViewById(R.id.no_videos);
		final View help = root.findViewById(R.id.txt_help);
		TestServer.idleUntil(() -> help.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, message.getVisibility());
		// On failure, the "coming soon" string is shown together with the help text.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.plugins_comming_soon_), message.getText().toString());

		mServer.bodies.put(META, "v1");
		mServer.bodies.put(LIST, PLUGINS);
		// Tapping help hides it at once and fetches again, this time against the bodies set just
		// above.
		help.performClick();
		assertEquals(View.GONE, help.getVisibility());
		final ListView list = (ListView) root.findViewById(R.id.media_list);
		TestServer.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.GONE, message.getVisibility());
	}

	@Test
	public void webPageLinkPlaysTheChosenUrlAndAPageWithoutLinksFinishes() throws Exception {
		mServer.bodies.put("/web/page.html", "<a href=\"http://a.example/one.m3u8\">1</a>"
				+ "<video><source src=\"http://b.example/two.m3u8\"></video>");
		// Reading the link: page URL, the Referer to send, a playing index of 1 (the second
		// match), and m3u8 as the text searched for. The page holds two m3u8 URLs, so index 1
		// picks the one in the video source tag.
		LinkFromWebPage page = start(LinkFromWebPage.class, "httphost://$http-raw=http://service.example/web/page.html"
				+ "$http-refferer=http://ref.example/$http-playingindex=1/m3u8");
		Intent player = awaitStarted(page);
		assertEquals(HDVideoPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals("http://b.example/two.m3u8", player.getStringExtra("data_url"));
		// The "$http-refferer=" value, spelled as the option is, is sent as the Referer header of
		// the page request.
		assertEquals("http://ref.example/", mServer.headers.get("/web/page.html").getFirst("Referer"));

		mServer.bodies.put("/web/empty.html", "<p>nothing here</p>");
		// The empty page contains no m3u8 text, so the screen is expected to finish without
		// starting a player.
		final LinkFromWebPage empty = start(LinkFromWebPage.class, "httphost://$http-raw=http://service.example/web/empty.html/m3u8");
		TestServer.idleUntil(() -> empty.isFinishing());
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void webPageLinkKeepsWhatItFoundWhenAMatchHasNoClosingQuote() throws Exception {
		// The text mp4 appears both inside the quoted href and in the anchor text after it, yet
		// the player still gets the full href URL.
		mServer.bodies.put("/web/clip.html", "<a href=\"http://cdn4.example/clip.mp4\">clip.mp4</a>");
		Intent player = awaitStarted(start(LinkFromWebPage.class, "httphost://$http-raw=http://service.example/web/clip.html/mp4"));
		assertEquals("http://cdn4.example/clip.mp4", player.getStringExtra("data_url"));
	}

	@Test
	public void webPageLinkTakesNoTextAroundAMatchThatIsNoLink() throws Exception {
		// The match is plain text: the quoted values around it are no links, so file: entries count.
		mServer.bodies.put("/web/text.html", "<p class=\"a\">play it 'now'</p><script>jw({file:\"http://d.example/v.mp4\",w:1})</script>");
		// The searched word is "play", which sits in plain paragraph text.
		Intent player = awaitStarted(start(LinkFromWebPage.class, "httphost://$http-raw=http://service.example/web/text.html/play"));
		assertEquals("http://d.example/v.mp4", player.getStringExtra("data_url"));

		// No single quote follows the match: the search goes on to the next one.
		mServer.bodies.put("/web/quote.html", "<p class=\"a\">the m3u8 stream</p>{file: \"http://c.example/three.m3u8\", w: 1}");
		player = awaitStarted(start(LinkFromWebPage.class, "httphost://$http-raw=http://service.example/web/quote.html/m3u8"));
		assertEquals("http://c.example/three.m3u8", player.getStringExtra("data_url"));
	}

	@Test
	public void mmsheLinkRoutesToRtmpServerWhichRetriesForTheKeyOrFinishesOnError() throws Exception {
		// Reading the link: fetch the key page, try up to 2 times with 500 ms between tries, then
		// add the key to the rtmp URL.
		String link = "$http-raw=http://service.example/rtmp/key.html$http-time=2$http-delay=500"
				+ "$rtmp-raw=rtmp://live.example/app/ch1?";
		String encoded = Base64.getEncoder().encodeToString(link.getBytes(StandardCharsets.UTF_8));
		// Guards the test input: the encoding must contain + or /, so this case really uses the
		// standard Base64 alphabet and not the URL-safe one.
		assertTrue("standard Base64 only", encoded.matches(".*[+/].*"));
		VideoPlayer router = Robolectric.buildActivity(VideoPlayer.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("mmshe://" + encoded))).setup().get();
		Intent toRtmp = shadowOf(router).getNextStartedActivity();
		assertEquals(LinkFromRtmpServer.class.getName(), toRtmp.getComponent().getClassName());
		assertEquals(link, toRtmp.getStringExtra("data_url"));
		assertTrue(router.isFinishing());

		// First page has no key: one retry after the delay, by then the page has it.
		mServer.bodies.put("/rtmp/key.html", "<html>wait</html>");
		// Counts finished requests on the shared Volley queue, so the test waits for exactly the
		// first key request rather than a fixed time.
		final AtomicInteger done = new AtomicInteger();
		RequestQueue.RequestFinishedListener<Object> listener = request -> done.incrementAndGet();
		RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
		queue.addRequestFinishedListener(listener);
		LinkFromRtmpServer rtmp;
		try {
			rtmp = Robolectric.buildActivity(LinkFromRtmpServer.class, toRtmp).setup().get();
			TestServer.idleUntil(() -> done.get() == 1);
		} finally {
			// The queue is a singleton, so the listener is removed even on failure, keeping it
			// from counting requests in later tests.
			queue.removeRequestFinishedListener(listener);
		}
		// After one keyless page the screen keeps going, because "$http-time=2" allows a second
		// try.
		assertFalse(rtmp.isFinishing());
		mServer.bodies.put("/rtmp/key.html", "<script>var s = \"pk=abc123\";</script>");
		// Advancing the main looper by the 500 ms "$http-delay" fires the retry, which now finds
		// pk=abc123.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent player = awaitStarted(rtmp);
		assertEquals(HDVideoPlayer.class.getName(), player.getComponent().getClassName());
		// The key is added after the "?" that ends the rtmp-raw URL.
		assertEquals("rtmp://live.example/app/ch1?pk=abc123", player.getStringExtra("data_url"));
		assertEquals(2, Collections.frequency(mServer.requests, "/rtmp/key.html"));

		final LinkFromRtmpServer failing = start(LinkFromRtmpServer.class,
				"$http-raw=http://service.example/rtmp/missing.html$rtmp-raw=rtmp://live.example/app/ch1?");
		TestServer.idleUntil(() -> failing.isFinishing());
		assertNull(shadowOf(failing).getNextStartedActivity());
	}

	@Test
	public void ipListOpensInterLinkScreenAndATapPlaysThatIp() throws Exception {
		// The key is read from a single-quoted attribute here.
		mServer.bodies.put("/rtmp/ip.html", "<embed flashvars='pk=k9'>");
		// "$http-ip=" lists two addresses separated by a comma and a space; a list sends the user
		// to a screen for choosing an IP instead of playing straight away.
		LinkFromRtmpServer rtmp = start(LinkFromRtmpServer.class, "$http-raw=http://service.example/rtmp/ip.html"
				+ "$http-ip=10.0.0.1, 10.0.0.2$rtmp-raw=rtmp://live.example:1935/app/ch?");
		Intent toScreen = awaitStarted(rtmp);
		assertEquals(MediaInterLinkScreen.class.getName(), toScreen.getComponent().getClassName());

		MediaInterLinkScreen screen = Robolectric.buildActivity(MediaInterLinkScreen.class, toScreen).setup().get();
		ListView ips = (ListView) screen.findViewById(R.id.ip_list);
		assertEquals(2, ips.getAdapter().getCount());
		View row = ips.getAdapter().getView(1, null, ips);
		assertEquals("10.0.0.2", ((TextView) row).getText().toString());
		ips.performItemClick(row, 1, 1);
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(HDVideoPlayer.class.getName(), player.getComponent().getClassName());
		// The chosen IP replaces the host, the :1935 port is kept, and the key is added after the
		// "?".
		assertEquals("rtmp://10.0.0.2:1935/app/ch?pk=k9", player.getStringExtra("data_url"));
		// Returning RESULT_OK from the player is expected to finish the IP screen.
		shadowOf(screen).receiveResult(player, Activity.RESULT_OK, null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void urlSafeBase64DecodesOnlyThroughTheUrlSafeForm() {
		// The link ends in ">", so its URL-safe Base64 form is the input under test.
		String link = "rtmp://live.example/app/ch?id=1>";
		String urlSafe = Base64.getUrlEncoder().encodeToString(link.getBytes(StandardCharsets.UTF_8));
		// isProperVideoUrl1 decodes the URL-safe form. isProperVideoUrl returns it unchanged, and
		// passes plain text through as is.
		assertEquals(link, SettingsUtlity.isProperVideoUrl1(urlSafe));
		assertEquals(urlSafe, SettingsUtlity.isProperVideoUrl(urlSafe));
		assertEquals(link, SettingsUtlity.isProperVideoUrl(link));
	}

	/** The launcher reopened on the plugins tab; returns that tab's fragment once its view exists. */
	private static PluginsFragment startPluginsTab() throws Exception {
		// The launcher reopens on the page stored under CUR_PAGE, so 3 starts it on the plugins
		// tab.
		VideoPlayerHDApp.storeInt("CUR_PAGE", 3);
		final VideoFilesActivity activity = Robolectric.buildActivity(VideoFilesActivity.class).setup().get();
		final PluginsFragment[] found = new PluginsFragment[1];
		TestServer.idleUntil(() -> {
			// getFragments can return null before any fragment is added, so the loop is guarded.
			if (activity.getSupportFragmentManager().getFragments() != null) {
				for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
					// The fragment only counts once its view exists, because callers read views
					// from it at once.
					if (fragment instanceof PluginsFragment && fragment.getView() != null) {
						found[0] = (PluginsFragment) fragment;
					}
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static <T extends Activity> T start(Class<T> inClass, String inUrl) {
		// An explicit component plus the link in data_url, which is the form the link screens
		// read.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), inClass).putExtra("data_url", inUrl);
		return Robolectric.buildActivity(inClass, intent).setup().get();
	}

	private static Intent awaitStarted(Activity inActivity) throws Exception {
		final Intent[] started = new Intent[1];
		// The started intent is kept in an array because a lambda cannot assign a local variable.
		// getNextStartedActivity removes the intent it returns, so it has to be kept the first
		// time it is seen.
		TestServer.idleUntil(() -> (started[0] = shadowOf(inActivity).getNextStartedActivity()) != null);
		return started[0];
	}
}
