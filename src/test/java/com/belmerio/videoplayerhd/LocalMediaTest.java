/*
 * Robolectric tests that create empty files under the emulated external storage and check how the
 * media scan, the folders tab, a folder's video screen, the IPTV tab and the seek-label formatter
 * respond. Each test makes only the files it needs with touch, and resetStatics clears shared
 * static state before and after every test so that nothing carries from one test to the next.
 * Screens are built with Robolectric's activity builders, and background work is awaited with
 * TestServer.idleUntil before anything is asserted. Settings are changed by clicking the real
 * checkboxes in SettingsActivity rather than by writing preferences.
 */
package com.belmerio.videoplayerhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmerio.videoplayerhd.entity.MediaFolder;
import com.belmerio.videoplayerhd.entity.VideoFile;
import com.belmerio.videoplayerhd.fragments.M3UFragment;
import com.belmerio.videoplayerhd.fragments.MediaFolderFragment;
import com.belmerio.videoplayerhd.mediautils.ImageCache;
import com.belmerio.videoplayerhd.mediautils.MediaUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Local media: the storage scan and the folders tab with its cache, a folder's videos with
 * thumbnail, filter and play, the IPTV tab's .m3u files, and the seek label times.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {

	/**
	 * Runs both before and after each test, so a test starts clean even when the one before it
	 * failed partway through.
	 */
	@Before
	@After
	public void resetStatics() throws Exception {
		// The field is not reachable directly, so it is nulled through reflection; this stops a
		// value held there by one test from reaching the next.
		Field prefs = SettingsActivity.class.getDeclaredField("smPrefHash");
		prefs.setAccessible(true);
		prefs.set(null, null);
		// A played folder video fills this shared list (the play test checks its size), so it is
		// cleared between tests.
		HDVideoPlayer.mAllFolderVideos = null;
		// A thumbnail thread left by an earlier test holds that test's context: end it and forget it.
		ImageCache.stopThumbCreation();
		ImageCache.stopThead();
	}

	@Test
	public void scanFindsVideoFoldersAndSkipsNoMediaUntilTheSettingIsOn() {
		Context app = RuntimeEnvironment.getApplication();
		touch("Movies/b.mp4");
		File srt = touch("Movies/a.srt");
		touch("Movies/a.MKV");
		touch("Movies/notes.txt");
		touch("DCIM/Camera/clip.3gp");
		touch("Private/.nomedia");
		touch("Private/p.mp4");
		touch(".hidden/h.mp4");

		// A null listener scans the whole storage. Expected: Private is skipped because of its
		// .nomedia file, .hidden because it is a hidden folder, and notes.txt because it is not a
		// video.
		ArrayList<MediaFolder> folders = MediaUtility.getMediaFolders(app, null);
		// Folders come back ordered by name, so Camera precedes Movies.
		assertEquals(List.of("Camera", "Movies"), names(folders));
		VideoFile first = folders.get(1).getVideoList().get(0);
		// a.MKV sorts before b.mp4, and its upper-case extension still counts as a video.
		assertEquals("a.MKV", first.getName());
		// The subtitle is paired by base name, so a.srt goes with a.MKV even though the two
		// extensions differ in case.
		assertEquals(srt.getPath(), first.getSubTitlePath());
		assertNull(folders.get(1).getVideoList().get(1).getSubTitlePath());

		// The listener answering false stops the walk after the first folder with videos.
		final int[] calls = {0};
		// The listener is called once per folder found with videos; answering false asks the walk
		// to stop.
		folders = MediaUtility.getMediaFolders(app, inFiles -> {
			calls[0]++;
			return false;
		});
		assertEquals(1, calls[0]);
		assertEquals(1, folders.size());

		// Clicking the checkbox turns the .nomedia setting on; the next scan then lists Private as
		// well.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((CheckBox) settings.findViewById(R.id.nomedia_checkbox)).performClick();
		assertEquals(List.of("Camera", "Movies", "Private"), names(MediaUtility.getMediaFolders(app, null)));
	}

	@Test
	public void foldersTabOpensAFolderWhoseVideosPlayWithTheirList() throws Exception {
		touch("Movies/a.mp4");
		File b = touch("Movies/b.mp4");
		touch("DCIM/Camera/c.mp4");
		// b.mp4 is a 64x48 video; the thumbnail store needs mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only b.mp4 gets metadata and a frame, so it is the only file that can get a thumbnail.
		ShadowMediaMetadataRetriever.addMetadata(b.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(b.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(b.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// The frame is registered at 1,000,000 microseconds, which is 1 s, the middle of the 2000
		// ms duration set above.
		ShadowMediaMetadataRetriever.addFrame(b.getPath(), 1000000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

		VideoFilesActivity launcher = Robolectric.buildActivity(VideoFilesActivity.class).setup().get();
		GridView folders = grid(launcher, MediaFolderFragment.class);
		// The scan runs off the main thread, so the test idles until both folder rows exist.
		TestServer.idleUntil(() -> folders.getChildCount() == 2);
		assertEquals("Camera", text(folders.getChildAt(0), R.id.ml_item_title));
		// The count label reads "N videos" with no singular form, even for one video.
		assertEquals("1 videos", text(folders.getChildAt(0), R.id.ml_item_subtitle));
		assertEquals("2 videos", text(folders.getChildAt(1), R.id.ml_item_subtitle));

		// Position 1 is Movies, given the name order; the click only starts an activity, which the
		// test then builds from the recorded intent.
		folders.performItemClick(folders.getChildAt(1), 1, 1);
		MediaFolderFilesActivity screen = Robolectric
				.buildActivity(MediaFolderFilesActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		assertEquals("Movies", screen.getSupportActionBar().getTitle());
		GridView videos = (GridView) screen.findViewById(R.id.gridview);
		// Row 1 is b.mp4. The test waits until its image is a 64-pixel-wide bitmap, which shows
		// the thumbnail came from the frame registered above.
		TestServer.idleUntil(() -> videos.getChildCount() == 2 && thumbWidth(videos.getChildAt(1)) == 64);
		// Exactly one file in the thumbs cache: a.mp4 has no frame, so it stores nothing.
		assertEquals(1, new File(screen.getExternalCacheDir(), "thumbs").list().length);

		videos.performItemClick(videos.getChildAt(1), 1, 1);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(b.getPath(), play.getDataString());
		assertEquals(1, play.getIntExtra("cur_item_position", -1));
		// With hardware decoding off by default, the extra is left out entirely instead of being
		// set to false.
		assertFalse(play.hasExtra("is_hw_player_used"));
		// Playing a video hands the whole folder list to the player through this static field.
		assertEquals(2, HDVideoPlayer.mAllFolderVideos.size());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((CheckBox) settings.findViewById(R.id.hardware_decoding_checkbox)).performClick();
		videos.performItemClick(videos.getChildAt(1), 1, 1);
		assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("is_hw_player_used", false));

		// The filter leaves b.mp4 alone; it plays as item 0 of the filtered list.
		screen.onQueryTextChange("B.");
		// The match ignores case, so "B." keeps b.mp4 and hides a.mp4.
		TestServer.idleUntil(() -> videos.getChildCount() == 1);
		videos.performItemClick(videos.getChildAt(0), 0, 0);
		play = shadowOf(screen).getNextStartedActivity();
		assertEquals(b.getPath(), play.getDataString());
		assertEquals(0, play.getIntExtra("cur_item_position", -1));
		// The shared list is replaced by the filtered list, so the player sees only one video.
		assertEquals(1, HDVideoPlayer.mAllFolderVideos.size());
	}

	@Test
	public void foldersTabShowsTheCachedListAtOnceThenTheNewScan() throws Exception {
		File a = touch("Movies/a.mp4");
		File c = touch("Camera/c.mp4");
		// This scan stores a copy of its result. Both files are then deleted, so only that stored
		// copy can explain the two folders shown below.
		assertEquals(2, MediaUtility.getMediaFolders(RuntimeEnvironment.getApplication(), null).size());
		assertTrue(a.delete() && c.delete());

		// A bare FragmentActivity hosts the fragment, so no launcher starts its own scan beside
		// it.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MediaFolderFragment fragment = new MediaFolderFragment();
		// commitNow attaches the fragment at once, so its view can be read on the next line.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		GridView grid = (GridView) fragment.getView().findViewById(R.id.gridview);
		View refresh = fragment.getView().findViewById(R.id.refresh_indicator);
		// The stored list appears straight away, with the refresh indicator visible while the new
		// scan runs.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, refresh.getVisibility());

		// When the rescan ends, the indicator is hidden and the grid takes the new, empty result.
		TestServer.idleUntil(() -> refresh.getVisibility() == View.GONE);
		assertEquals(0, grid.getAdapter().getCount());
		TextView message = (TextView) fragment.getView().findViewById(R.id.no_videos);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("No video folders found on your phone.", message.getText().toString());
	}

	@Test
	public void iptvTabListsPlaylistsNewestFirstOpensOneAndSaysWhenThereAreNone() throws Exception {
		File old = touch("Download/old.m3u");
		File newer = touch("IPTV/NEW.M3U");
		// A file in a hidden folder and a .txt file are both expected to be left out of the list.
		touch(".cache/hidden.m3u");
		touch("IPTV/list.txt");
		long now = System.currentTimeMillis();
		// The modification times are set one minute apart, so the newest-first order is fixed:
		// NEW.M3U, then old.m3u.
		assertTrue(old.setLastModified(now - 60000) && newer.setLastModified(now));

		VideoFilesActivity launcher = Robolectric.buildActivity(VideoFilesActivity.class).setup().get();
		((ViewPager) launcher.findViewById(R.id.pager)).setCurrentItem(1);
		GridView lists = grid(launcher, M3UFragment.class);
		TestServer.idleUntil(() -> lists.getChildCount() == 2);
		// The upper-case .M3U extension still counts as a playlist.
		assertEquals("NEW.M3U", text(lists.getChildAt(0), R.id.ml_item_title));
		assertEquals("old.m3u", text(lists.getChildAt(1), R.id.ml_item_title));

		lists.performItemClick(lists.getChildAt(0), 0, 0);
		Intent open = shadowOf(launcher).getNextStartedActivity();
		assertEquals(M3UPlayListsActivity.class.getName(), open.getComponent().getClassName());
		// The playlist opens in M3UPlayListsActivity, with its path as the data and its file name
		// as the title extra.
		assertEquals(newer.getPath(), open.getDataString());
		assertEquals("NEW.M3U", open.getStringExtra("title"));

		assertTrue(old.delete() && newer.delete());
		// Refresh is fired through the launcher's menu handler, which rescans now that both
		// playlists have been deleted.
		launcher.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_refresh));
		// The empty-state message and the help text sit in the grid's parent view, not in the grid
		// itself.
		View tab = ((View) lists.getParent());
		TestServer.idleUntil(() -> tab.findViewById(R.id.no_videos).getVisibility() == View.VISIBLE);
		assertEquals(0, lists.getAdapter().getCount());
		assertEquals("No .m3u files detected in your phone.", text(tab, R.id.no_videos));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.txt_help).getVisibility());
	}

	@Test
	public void millisToStringGivesTheSeekLabelForms() {
		// Under an hour the form is m:ss; from 3,600,000 ms it is h:mm:ss. Partial seconds are
		// dropped (59999 gives 0:59), and negative values get a leading minus.
		assertEquals("0:00", MediaUtility.millisToString(0));
		assertEquals("0:59", MediaUtility.millisToString(59999));
		assertEquals("1:05", MediaUtility.millisToString(65000));
		assertEquals("59:59", MediaUtility.millisToString(3599000));
		assertEquals("1:00:00", MediaUtility.millisToString(3600000));
		assertEquals("1:02:03", MediaUtility.millisToString(3723000));
		assertEquals("-1:01", MediaUtility.millisToString(-61000));
		assertEquals("-1:02:03", MediaUtility.millisToString(-3723000));
	}

	/**
	 * Creates an empty file, and any missing parent folders, under the emulated external storage.
	 * createNewFile returns false when the file already exists, so each path can be touched only
	 * once per test.
	 */
	private static File touch(String inPath) {
		File file = new File(Environment.getExternalStorageDirectory(), inPath);
		file.getParentFile().mkdirs();
		try {
			assertTrue(file.createNewFile());
		} catch (java.io.IOException e) {
			// Any I/O failure becomes an AssertionError, so the test fails right here and not
			// later with a confusing result.
			throw new AssertionError(e);
		}
		return file;
	}

	/**
	 * Folder names in scan order, which lets whole results be compared against a List.of literal.
	 */
	private static List<String> names(List<MediaFolder> inFolders) {
		List<String> names = new ArrayList<>();
		for (MediaFolder folder : inFolders) {
			names.add(folder.getVideoFolderName());
		}
		return names;
	}

	/**
	 * Returns the grid of the first attached fragment of the given type. It throws when none is
	 * attached, for example when the pager has not created that tab.
	 */
	private static GridView grid(FragmentActivity inActivity, Class<? extends Fragment> inType) {
		for (Fragment fragment : inActivity.getSupportFragmentManager().getFragments()) {
			if (inType.isInstance(fragment)) {
				return (GridView) fragment.getView().findViewById(R.id.gridview);
			}
		}
		throw new AssertionError("no " + inType.getSimpleName());
	}

	private static String text(View inView, int inId) {
		return ((TextView) inView.findViewById(inId)).getText().toString();
	}

	/**
	 * Returns -1 while the image is not a BitmapDrawable, so polling on a width keeps waiting
	 * until the thumbnail has loaded.
	 */
	private static int thumbWidth(View inRow) {
		Drawable drawable = ((ImageView) inRow.findViewById(R.id.ml_item_thumbnail)).getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}
}
