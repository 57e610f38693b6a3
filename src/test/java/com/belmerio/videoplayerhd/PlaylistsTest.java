/*
 * These Robolectric tests check that one playlist text parses into entries, both directly through
 * M3UParser and through M3UPlayListsActivity. The activity is opened on a bare file path, a file
 * URI or an http URL. The http URLs reach a TestServer because the server points the JVM proxy
 * properties at itself. Views fill asynchronously, so every UI check first idles the main looper
 * through TestServer.idleUntil until the grid has children or the message is visible. tearDown
 * stops any server so its proxy settings are restored before the next test.
 */
package com.belmerio.videoplayerhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belmerio.videoplayerhd.entity.M3UFile;
import com.belmerio.videoplayerhd.m3u.M3UParser;
import com.belmerio.videoplayerhd.m3u.VideoStream;
import com.belmerio.videoplayerhd.mediautils.M3UFileSorter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The playlist screen: M3UParser, and M3UPlayListsActivity on a local file or an http URL,
 * with its two error messages and help line; the IPTV tab's sort of .m3u files.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
	/**
	 * Two entries are expected. The first has a logo and a quoted group-title that contains a
	 * comma, yet its title must come out as "Channel A", so that comma must not end the
	 * attributes. The blank line is skipped, and the bare URL without an EXTINF line becomes the
	 * second entry.
	 */
	static final String PLAYLIST = "#EXTM3U\n"
			+ "#EXTINF:-1 tvg-logo=\"http://logo.example/a.png\" group-title=\"News, World\",Channel A\n"
			+ "http://tv.example/a.m3u8\n"
			+ "\n"
			+ "http://tv.example/bare.ts\n";
	/**
	 * Only the http tests create a server; the others leave this null.
	 */
	private TestServer mServer;

	@After
	public void tearDown() {
		if (mServer != null) {
			// stop also puts back the previous proxy properties, so later tests are not sent to a
			// closed port.
			mServer.stop();
		}
	}

	@Test
	public void parserReadsTitlesLogosAndBareUrls() throws Exception {
		// The blank line yields no entry, which is why the count is 2 and not 3.
		List<VideoStream> streams = new M3UParser().parse(new BufferedReader(new StringReader(PLAYLIST)));
		assertEquals(2, streams.size());
		assertEquals("Channel A", streams.get(0).getTitle());
		assertEquals("http://tv.example/a.m3u8", streams.get(0).getPath());
		assertEquals("http://logo.example/a.png", streams.get(0).getLogoUrl());
		// An entry with no EXTINF line uses its URL as the title and has no logo.
		assertEquals("http://tv.example/bare.ts", streams.get(1).getTitle());
		assertEquals("http://tv.example/bare.ts", streams.get(1).getPath());
		assertNull(streams.get(1).getLogoUrl());
	}

	@Test
	public void localPlaylistListsItsStreamsAndATapPlaysOne() throws Exception {
		M3UPlayListsActivity activity = open(writeFile("list.m3u", PLAYLIST).getPath());
		final GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// The grid is filled after loading, so reading child 0 before both rows exist would fail.
		TestServer.idleUntil(() -> grid.getChildCount() == 2);
		assertEquals("Channel A", ((TextView) grid.getChildAt(0).findViewById(R.id.ml_item_title)).getText().toString());
		// Position 1 is the bare entry, so the started intent must carry its URL under the "path"
		// extra.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent played = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), played.getComponent().getClassName());
		assertEquals("http://tv.example/bare.ts", played.getStringExtra("path"));
	}

	@Test
	public void emptyFileShowsTheCorruptedMessage() throws Exception {
		M3UPlayListsActivity activity = open(Uri.fromFile(writeFile("empty.m3u", "")).toString());
		assertMessage(activity, R.string.m3u_playlist_corrupted_please_correct_as_per_the_m3u_standard);
	}

	@Test
	public void httpPlaylistListsItsStreamsAnd404FindsNoLinks() throws Exception {
		mServer = new TestServer();
		mServer.bodies.put("/lists/tv.m3u", PLAYLIST);
		// service.example is never resolved. The proxy properties send the request to the local
		// server, which answers by path.
		M3UPlayListsActivity activity = open("http://service.example/lists/tv.m3u");
		final GridView grid = (GridView) activity.findViewById(R.id.gridview);
		TestServer.idleUntil(() -> grid.getChildCount() == 2);

		// An unknown path gets a 404 with no body, and the screen must show the no-links message
		// rather than the corrupted one.
		assertMessage(open("http://service.example/lists/missing.m3u"),
				R.string.no_links_found_in_the_playlist_please_check_the_playlist_file_);
	}

	@Test
	public void fortyPlaylistsWithSharedTimesSortNewestFirst() {
		// Random(7) gives an order in which a comparator that never answers 0 breaks the sort.
		Random random = new Random(7);
		List<M3UFile> files = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			// Times are drawn from 0 to 3, so most of the 40 files share a time with others. Equal
			// times are the case the comparator must handle.
			files.add(new M3UFile(i + ".m3u", "/sdcard/" + i + ".m3u", random.nextInt(4)));
		}
		Collections.sort(files, new M3UFileSorter());
		for (int i = 1; i < files.size(); i++) {
			// Only the non-increasing order of times is checked; files with equal times may come
			// in any order.
			assertTrue(files.get(i - 1).getLastModified() >= files.get(i).getLastModified());
		}
	}

	@Test
	public void textFileAndHtmlPageAreCorruptedAndTheHelpLineOpensHelp() throws Exception {
		mServer = new TestServer();
		// An HTML page, served as text/plain UTF-8 by default, must be rejected like the plain
		// text file below.
		mServer.bodies.put("/web/page.html", "<html>\n<body>\n<p>TV</p>\n</body>\n</html>\n");
		assertMessage(open("http://service.example/web/page.html"), R.string.m3u_playlist_corrupted_please_correct_as_per_the_m3u_standard);
		M3UPlayListsActivity activity = open(writeFile("notes.m3u", "Shopping list\nmilk\n").getPath());
		assertMessage(activity, R.string.m3u_playlist_corrupted_please_correct_as_per_the_m3u_standard);
		// The help line must start an ACTION_VIEW of a fixed search URL.
		activity.findViewById(R.id.txt_help).performClick();
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://www.google.com/search?q=iptv+links+m3u", help.getDataString());
	}

	@Test
	public void httpPlaylistWithoutCharsetIsReadAsUtf8() throws Exception {
		mServer = new TestServer();
		// The body starts with a byte order mark and has accented letters. The type names no
		// charset, so the entry appears only if the text is decoded as UTF-8 and the header is
		// still recognised after the mark.
		mServer.bodies.put("/lists/fr.m3u", "\uFEFF#EXTM3U\n#EXTINF:-1,T\u00e9l\u00e9\nhttp://tv.example/tele.m3u8\n");
		mServer.types.put("/lists/fr.m3u", "audio/x-mpegurl");
		final GridView grid = (GridView) open("http://service.example/lists/fr.m3u").findViewById(R.id.gridview);
		TestServer.idleUntil(() -> grid.getChildCount() > 0);
		// The wait stops at the first child; this then checks that exactly one entry was made.
		assertEquals(1, grid.getChildCount());
		assertEquals("T\u00e9l\u00e9", ((TextView) grid.getChildAt(0).findViewById(R.id.ml_item_title)).getText().toString());
	}

	/**
	 * setup() runs create, start and resume. Uri.parse of a plain path gives a Uri with no scheme,
	 * which the activity must also accept.
	 */
	static M3UPlayListsActivity open(String inData) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), M3UPlayListsActivity.class);
		intent.setData(Uri.parse(inData));
		return Robolectric.buildActivity(M3UPlayListsActivity.class, intent).setup().get();
	}

	private static void assertMessage(Activity inActivity, int inResId) throws Exception {
		final TextView message = (TextView) inActivity.findViewById(R.id.no_videos);
		// The message becomes visible only after loading ends, and by then the progress indicator
		// must be gone.
		TestServer.idleUntil(() -> message.getVisibility() == View.VISIBLE);
		assertEquals(inActivity.getString(inResId), message.getText().toString());
		assertEquals(View.GONE, inActivity.findViewById(R.id.progess_indicator).getVisibility());
	}

	static File writeFile(String inName, String inText) throws Exception {
		// An existing file of the same name in the app cache is overwritten.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), inName);
		try (FileWriter out = new FileWriter(file)) {
			out.write(inText);
		}
		return file;
	}
}
