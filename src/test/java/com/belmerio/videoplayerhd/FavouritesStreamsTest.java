/*
 * Drives the app the way a user would: rows are tapped, their options button opens a popup, and
 * clickPopupItem picks a menu entry by id from the window shown last. CUR_PAGE is set before
 * VideoFilesActivity is built, so it opens on the tab under test. Results are checked twice, in
 * the visible list and in SQLite through the CommentsDataSource singleton, which each helper opens
 * and closes around its read. favourites() first waits for the tasks already queued on AsyncTask's
 * serial executor, so the write a tap started has finished before the read.
 */
package com.belmerio.videoplayerhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.db.MySQLiteHelper;
import com.belmerio.videoplayerhd.entity.FavourateInfo;
import com.belmerio.videoplayerhd.entity.StreamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Favourites added from the playlist popup, listed newest first, played and removed; and
 * your streams added through the dialog, kept in SQLite, edited and deleted from the popup.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesStreamsTest {

	@Test
	public void favouritesFromThePopupAreListedNewestFirstPlayedAndRemoved() throws Exception {
		M3UPlayListsActivity playlist = PlaylistsTest.open(PlaylistsTest.writeFile("fav.m3u", PlaylistsTest.PLAYLIST).getPath());
		final ViewGroup grid = (ViewGroup) playlist.findViewById(R.id.gridview);
		TestServer.idleUntil(() -> grid.getChildCount() == 2);
		addToFavourites(playlist, grid.getChildAt(0), 1);
		// The pause gives the two favourites different times, so their newest-first order is not a
		// tie.
		Thread.sleep(5);
		addToFavourites(playlist, grid.getChildAt(1), 2);

		VideoPlayerHDApp.storeInt("CUR_PAGE", 2);
		VideoFilesActivity main = Robolectric.buildActivity(VideoFilesActivity.class).setup().get();
		final AbsListView favs = (AbsListView) main.findViewById(R.id.gridview);
		TestServer.idleUntil(() -> favs.getChildCount() == 2);
		// The row added second comes first.
		assertEquals("http://tv.example/bare.ts", title(favs.getChildAt(0), R.id.ml_item_title));
		assertEquals("Channel A", title(favs.getChildAt(1), R.id.ml_item_title));

		favs.performItemClick(favs.getChildAt(0), 0, 0);
		assertEquals("http://tv.example/bare.ts", shadowOf(main).getNextStartedActivity().getData().toString());

		favs.getChildAt(0).findViewById(R.id.ll_options_more).performClick();
		clickPopupItem(main, R.id.remove_from_fav);
		// The adapter has already shrunk when the tap returns; the table is checked separately
		// through favourites().
		assertEquals(1, favs.getAdapter().getCount());
		List<FavourateInfo> stored = favourites();
		assertEquals(1, stored.size());
		assertEquals("Channel A", stored.get(0).getName());
	}

	@Test
	public void yourStreamsAreAddedKeptEditedAndDeleted() throws Exception {
		VideoPlayerHDApp.storeInt("CUR_PAGE", 4);
		VideoFilesActivity main = Robolectric.buildActivity(VideoFilesActivity.class).setup().get();
		final View prompt = main.findViewById(R.id.addstreams);
		TestServer.idleUntil(() -> prompt.getVisibility() == View.VISIBLE);

		prompt.performClick();
		// A save with an empty name or an empty url stores nothing: after two such tries the table
		// is still empty.
		fillAndSave(ShadowAlertDialog.getLatestAlertDialog(), "", "http://tv.example/news");
		prompt.performClick();
		fillAndSave(ShadowAlertDialog.getLatestAlertDialog(), "News", "");
		assertEquals(0, streams().size());
		prompt.performClick();
		fillAndSave(ShadowAlertDialog.getLatestAlertDialog(), "News", "http://tv.example/news");
		assertEquals(View.GONE, prompt.getVisibility());

		// A new activity reads the list back from SQLite, not from the first activity's memory.
		main = Robolectric.buildActivity(VideoFilesActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.stream_list);
		TestServer.idleUntil(() -> list.getChildCount() == 1);
		// The name is shown in upper case ("News" as "NEWS"), while the table keeps it as typed,
		// as the check on "Sport" below shows.
		assertEquals("NEWS", title(list.getChildAt(0), R.id.txt_stream_name));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("http://tv.example/news", shadowOf(main).getNextStartedActivity().getData().toString());

		list.getChildAt(0).findViewById(R.id.ll_options_more).performClick();
		clickPopupItem(main, R.id.menu_edit);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("http://tv.example/news", ((TextView) edit.findViewById(R.id.stream_url)).getText().toString());
		fillAndSave(edit, "Sport", "http://tv.example/sport");
		// The row is rebuilt after the save, so the test waits for its new title; one row and one
		// record show that the edit replaced the stream instead of adding one.
		TestServer.idleUntil(() -> "SPORT".equals(title(list.getChildAt(0), R.id.txt_stream_name)));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Sport", streams().get(0).getName());
		assertEquals(1, streams().size());

		list.getChildAt(0).findViewById(R.id.ll_options_more).performClick();
		clickPopupItem(main, R.id.menu_delete);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, streams().size());
	}

	/**
	 * inCount is the total number of favourites expected after this add.
	 */
	private static void addToFavourites(Activity inActivity, View inRow, int inCount) throws Exception {
		inRow.findViewById(R.id.ll_options_more).performClick();
		clickPopupItem(inActivity, R.id.add_to_favourites);
		assertEquals(inCount, favourites().size());
	}

	/** Taps the item with the given id in the popup menu shown last, as a user would. */
	private static void clickPopupItem(Activity inActivity, int inItemId) throws Exception {
		// Running the main looper first lets the popup be attached before the window list is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowWindowManagerImpl windows = Shadow.extract((WindowManagerImpl) inActivity.getWindowManager());
		List<View> views = windows.getViews();
		// The view added to the window manager last is taken to be the popup, and its menu is the
		// ListView found inside it.
		ListView menu = findList(views.get(views.size() - 1));
		ListAdapter adapter = menu.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Matching by item id rather than position keeps the helper independent of menu order.
			if (((MenuItem) adapter.getItem(i)).getItemId() == inItemId) {
				menu.performItemClick(adapter.getView(i, null, menu), i, adapter.getItemId(i));
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no such menu item");
	}

	/**
	 * Depth first; returns the first ListView found, or null when the subtree has none.
	 */
	private static ListView findList(View inView) {
		if (inView instanceof ListView) {
			return (ListView) inView;
		}
		if (inView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) inView).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) inView).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void fillAndSave(AlertDialog inDialog, String inName, String inUrl) {
		((EditText) inDialog.findViewById(R.id.stream_name)).setText(inName);
		((EditText) inDialog.findViewById(R.id.stream_url)).setText(inUrl);
		inDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper before the caller checks the result.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String title(View inRow, int inId) {
		return ((TextView) inRow.findViewById(inId)).getText().toString();
	}

	@Test
	public void upgradeDropsEveryTableAndCreatesItAgain() {
		CommentsDataSource db = CommentsDataSource.getInstance();
		db.open();
		try {
			db.createComment(new StreamInfo(1, "News", "http://tv.example/news.ts"));
			MySQLiteHelper helper = new MySQLiteHelper(RuntimeEnvironment.getApplication());
			// Upgrading from 1 to 2 with a stream stored; afterwards the streams and history
			// queries both succeed and return nothing, so the tables exist again, empty.
			helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
			helper.close();
			assertEquals(0, db.getAllComments().size());
			assertEquals(0, db.getAllHistoryData().size());
		} finally {
			db.close();
		}
	}

	/** Reads the favourites once the app's database tasks queued so far have run. */
	private static List<FavourateInfo> favourites() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs its tasks one at a time in queue order, so this countDown runs
		// only after every task queued before it; the wait fails after 10 seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		CommentsDataSource db = CommentsDataSource.getInstance();
		db.open();
		try {
			return db.getAllFavData();
		} finally {
			db.close();
		}
	}

	private static List<StreamInfo> streams() {
		CommentsDataSource db = CommentsDataSource.getInstance();
		db.open();
		try {
			return db.getAllComments();
		} finally {
			db.close();
		}
	}
}
