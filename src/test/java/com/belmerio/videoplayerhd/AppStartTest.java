/*
 * Each test builds VideoFilesActivity afresh with Robolectric's setup(), which takes it through
 * create, start and resume, and then reads its views or the activity it started. The two update
 * tests create a TestServer, put a JSON body under UPDATE_PATH and wait on the main looper until
 * the request or its dialog appears; tearDown stops that server. saveScreen draws the activity's
 * decor view into a bitmap and writes it as PNG.
 */
package com.belmerio.videoplayerhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the launcher shows the five tabs, Options opens the settings, the tab used last comes
 * back, and the update check shows its dialog only for a newer version. Run alone, it is the app's
 * start command (see README): it prints the tab titles and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
	/**
	 * The path the update check asks for: the update tests put their body under it, and one also
	 * checks that it was requested.
	 */
	private static final String UPDATE_PATH = "/update/com.belmerio.videoplayerhd.txt";
	private TestServer mServer;

	/**
	 * Only the update tests create a server, so after the other tests the field is still null.
	 */
	@After
	public void tearDown() {
		if (mServer != null) {
			mServer.stop();
		}
	}

	@Test
	public void launcherShowsFiveTabsAndOptionsOpensSettings() throws Exception {
		ActivityController<VideoFilesActivity> controller = Robolectric.buildActivity(VideoFilesActivity.class).setup();
		VideoFilesActivity activity = controller.get();
		PagerAdapter adapter = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(adapter.getPageTitle(i).toString());
		}
		System.out.println("Tabs: " + titles);
		// The indexes used elsewhere follow this order: CUR_PAGE 2 opens Favourites and 4 opens
		// Your Streams.
		assertEquals(List.of("Video Folders", "IPTV Lists", "Favourites", "Plugins", "Your Streams"), titles);
		saveScreen(activity.getWindow().getDecorView(), new File("target/start-screen.png"));

		// The menu item is passed straight to the handler, so no menu needs inflating; the shadow
		// records the started intent instead of launching it.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_options));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void reopensOnTheTabUsedLast() {
		VideoFilesActivity first = Robolectric.buildActivity(VideoFilesActivity.class).setup().get();
		((ViewPager) first.findViewById(R.id.pager)).setCurrentItem(3);
		// A new activity instance has none of the first one's state, so page 3 can come back only
		// from what the first stored outside itself.
		VideoFilesActivity second = Robolectric.buildActivity(VideoFilesActivity.class).setup().get();
		assertEquals(3, ((ViewPager) second.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void newerVersionShowsTheUpdateDialog() throws Exception {
		mServer = new TestServer();
		// A higher version with isredirect set; the test then expects a visible negative button on
		// the dialog.
		mServer.bodies.put(UPDATE_PATH, "{\"version\":2,\"title\":\"Version 2\",\"desc\":\"Faster\",\"redirect\":\"http://example.org/new\",\"isredirect\":true}");
		Robolectric.buildActivity(VideoFilesActivity.class).setup();
		// The check answers off the main thread, so the dialog is waited for rather than asserted
		// at once.
		TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version 2", shadowOf(dialog).getTitle().toString());
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void sameVersionShowsNoDialog() throws Exception {
		mServer = new TestServer();
		mServer.bodies.put(UPDATE_PATH, "{\"version\":1,\"title\":\"Version 1\",\"desc\":\"Same\",\"redirect\":\"http://example.org/new\"}");
		Robolectric.buildActivity(VideoFilesActivity.class).setup();
		// A missing dialog cannot be waited for, so the test waits for the request and then runs
		// the main looper 50 times, 10 ms apart, giving the answer about half a second to arrive
		// before asserting that no dialog is shown.
		TestServer.idleUntil(() -> mServer.requests.contains(UPDATE_PATH));
		for (int i = 0; i < 50; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static void saveScreen(View inView, File inFile) throws Exception {
		// A view that was never laid out has size 0, and createBitmap rejects a width or height of
		// 0, hence the minimum of 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(inView.getWidth(), 1), Math.max(inView.getHeight(), 1), Bitmap.Config.ARGB_8888);
		inView.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(inFile)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(inFile.length() > 0);
	}
}
