/*
 * Robolectric tests of HDVideoPlayer and, through PLAYERS, of HardWareHDVideoPlayer too, covering
 * source decoding, resume, next video, gestures, controller buttons and layout, error dialogs and
 * subtitles. No media really plays: ShadowVideoView reports which path or URI the VideoView was
 * given, and the tests fire its completion, error and prepared listeners by hand. controller pulls
 * the private controller out of a player and attaches it so its buttons can be clicked. Favourite
 * saves are checked by reading the database directly through hasFavourite, polled with
 * TestServer.idleUntil. resetStatics clears the shared folder list and the settings cache before
 * and after each test.
 */
package com.belmerio.videoplayerhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.FavourateInfo;
import com.belmerio.videoplayerhd.entity.VideoFile;
import com.belmerio.videoplayerhd.views.HWMediaController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * The two players: sources, resume, next video, gestures and the controller's lock and
 * favourite (also after the next video), the controller's layout, error dialogs, layout cycle and
 * subtitles.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
	/**
	 * Checks that apply to both players loop over this list.
	 */
	private static final List<Class<? extends Activity>> PLAYERS = Arrays.asList(HDVideoPlayer.class, HardWareHDVideoPlayer.class);

	@Before
	@After
	public void resetStatics() throws Exception {
		HDVideoPlayer.mAllFolderVideos = null;
		// Uses the settings reset shared with RoutingSettingsTest, so that a setting clicked in
		// one test is gone in the next.
		RoutingSettingsTest.resetSettingsCache();
		// The tables exist before a favourite task runs: two first opens at once would both create them.
		hasFavourite("", "");
	}

	@Test
	public void defaultPlayerDecodesEachSourceForm() {
		// Each pair is an input link and the URI the player is expected to use. mmsh uses URL-safe
		// Base64, MMSU has an upper-case scheme and uses standard Base64, mesh also has its %20
		// decoded, and rtmp with "$OPT:rtmp-raw=" has %20 decoded and its trailing space dropped.
		String[][] cases = {
				{ "mmsh://" + base64(Base64.getUrlEncoder(), "http://live.example/app/ch1.m3u8"), "http://live.example/app/ch1.m3u8" },
				{ "MMSU://" + base64(Base64.getEncoder(), "http://media.example/a.mp4"), "http://media.example/a.mp4" },
				{ "mesh://" + base64(Base64.getUrlEncoder(), "http://media.example/my%20clip.mp4?k=~~>"), "http://media.example/my clip.mp4?k=~~>" },
				{ "rtmp://$OPT:rtmp-raw=rtmp://live.example/app%20live=1 ", "rtmp://live.example/app live=1" } };
		for (String[] item : cases) {
			assertEquals(item[1], video(start(HDVideoPlayer.class, new Intent().putExtra("data_url", item[0]))).getVideoURIString());
		}
		assertEquals("/sdcard/Movies/a.mp4", video(start(HDVideoPlayer.class, new Intent().putExtra("path", "/sdcard/Movies/a.mp4"))).getVideoPath());
		// A file: URI is handed over unchanged as a path string.
		assertEquals("file:///sdcard/Movies/b.mp4", video(start(HDVideoPlayer.class, view("file:///sdcard/Movies/b.mp4"))).getVideoPath());
	}

	@Test
	public void filesResumeWherePausedButStreamsDoNot() {
		for (Class<? extends Activity> player : PLAYERS) {
			for (String source : new String[] { "file:///sdcard/Movies/a.mp4", "rtsp://live.example/ch1" }) {
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(player, view(source)).setup();
				VideoView video = (VideoView) controller.get().findViewById(R.id.surface_view);
				video.seekTo(5000);
				controller.pause();
				// Seeking to 0 while paused stands for a reset position. On resume a file goes
				// back to the 5000 ms saved at pause, while a stream stays at 0.
				video.seekTo(0);
				controller.resume();
				assertEquals(player + " " + source, source.startsWith("file") ? 5000 : 0, video.getCurrentPosition());
			}
		}
	}

	@Test
	public void completionPlaysTheNextFolderVideoThenFinishes() throws Exception {
		for (Class<? extends Activity> player : PLAYERS) {
			// Each player gets its own folder, so a favourite saved in the first round cannot
			// satisfy the check in the second.
			String folder = "/sdcard/" + player.getSimpleName() + "/";
			VideoPlayer.setFolderMediaList(new ArrayList<>(Arrays.asList(
					new VideoFile("a.mp4", folder + "a.mp4", "Movies", null),
					new VideoFile("b.mp4", folder + "b.mp4", "Movies", folder + "b.srt"))));
			// Position 0 tells the player which entry of the folder list is playing.
			Activity activity = start(player, view(folder + "a.mp4").putExtra("cur_item_position", 0).putExtra("name", "a.mp4"));
			ShadowVideoView video = video(activity);
			video.getOnCompletionListener().onCompletion(new MediaPlayer());
			assertEquals(folder + "b.mp4", video.getVideoPath());
			assertFalse(activity.isFinishing());
			// The favourite now stores the next video under its own name.
			controller(activity).findViewById(R.id.mediacontroller_fav_btn).performClick();
			TestServer.idleUntil(() -> hasFavourite(folder + "b.mp4", "b.mp4"));
			// Completing b.mp4, the last entry in the list, finishes the player.
			video.getOnCompletionListener().onCompletion(new MediaPlayer());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void volumeDragLockAndFavouriteThroughTheController() throws Exception {
		for (Class<? extends Activity> player : PLAYERS) {
			// A distinct path for each player keeps the favourite checks separate, as in the
			// completion test.
			String path = "/sdcard/Movies/" + player.getSimpleName() + ".mp4";
			Activity activity = start(player, new Intent().putExtra("data_url", path).putExtra("name", "Clip"));
			AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Volume starts at 0, so the drag's effect can be measured from a known value.
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			HWMediaController controls = controller(activity);

			// While locked, the drag is still consumed, but the volume must stay at 0.
			controls.findViewById(R.id.mediacontroller_lock_btn).performClick();
			assertTrue(dragUpOnRightHalf(activity));
			assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			activity.findViewById(R.id.unlock_btn).performClick();
			assertTrue(dragUpOnRightHalf(activity));
			// A drag of half the shorter screen side on the right half raises the volume by half
			// its maximum.
			assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

			controls.findViewById(R.id.mediacontroller_fav_btn).performClick();
			TestServer.idleUntil(() -> hasFavourite(path, "Clip"));
		}
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp")
	public void controllerExtrasCoverNoneOfItsButtonsOn320dp() throws Exception {
		for (Class<? extends Activity> player : PLAYERS) {
			Activity activity = start(player, view("file:///sdcard/Movies/a.mp4"));
			HWMediaController controls = controller(activity);
			controls.show(0);
			// Idling lets the shown controller be laid out before its button positions are
			// measured.
			shadowOf(Looper.getMainLooper()).idle();
			for (String name : new String[] { "rew", "pause", "ffwd" }) {
				// rew, pause and ffwd are ids from the platform's own layout, so they are looked
				// up by name in the "android" package.
				Rect button = rect(controls.findViewById(activity.getResources().getIdentifier(name, "id", "android")));
				// An empty rectangle would intersect nothing and pass trivially, so each button
				// must actually have a size.
				assertFalse(name, button.isEmpty());
				for (int extra : new int[] { R.id.mediacontroller_layout_btn, R.id.mediacontroller_lock_btn, R.id.mediacontroller_fav_btn }) {
					assertFalse(player.getSimpleName() + " " + name, Rect.intersects(button, rect(controls.findViewById(extra))));
				}
			}
		}
	}

	/**
	 * Bounds in window coordinates, so views from different parents can be compared.
	 */
	private static Rect rect(View inView) {
		int[] at = new int[2];
		inView.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + inView.getWidth(), at[1] + inView.getHeight());
	}

	/**
	 * Opens the database, reads all favourites and closes it again. Returns true only when one
	 * entry matches both the URL and the name.
	 */
	private static boolean hasFavourite(String inUrl, String inName) {
		CommentsDataSource db = CommentsDataSource.getInstance();
		db.open();
		ArrayList<FavourateInfo> favourites = db.getAllFavData();
		db.close();
		for (FavourateInfo item : favourites) {
			if (inUrl.equals(item.getUrl()) && inName.equals(item.getName()))
				return true;
		}
		return false;
	}

	@Test
	public void errorsShowCannotPlayForFilesAndNoNetworkForStreamsOffline() {
		// With no active network, a stream error is expected to read as "NO Network", while a file
		// still reads as "Cannot play video".
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		String[][] cases = { { "/sdcard/Movies/a.mp4", "Cannot play video" }, { "rtsp://live.example/ch1", "NO Network" } };
		for (String[] item : cases) {
			Activity activity = start(HDVideoPlayer.class, new Intent().putExtra("data_url", item[0]));
			video(activity).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(item[1], shadowOf(dialog).getTitle().toString());
			// The positive button is expected to close the player, and idling runs the work it
			// posted.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void layoutButtonCyclesFromFitScreen() throws Exception {
		Activity activity = start(HDVideoPlayer.class, view("file:///sdcard/Movies/a.mp4"));
		View button = controller(activity).findViewById(R.id.mediacontroller_layout_btn);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			button.performClick();
			shown.add(((TextView) activity.findViewById(R.id.player_overlay_info)).getText().toString());
		}
		// The player starts in Fit screen, so four clicks go through Stretch, Crop and 100% and
		// come back to Fit screen.
		assertEquals(Arrays.asList("Stretch", "Crop", "100%", "Fit screen"), shown);
	}

	@Test
	public void subtitleIsShownOnlyWhenTheSettingIsOn() {
		for (boolean on : new boolean[] { true, false }) {
			if (!on) {
				// Subtitles are on by default; this click turns them off for the second pass, and
				// the setting holds until resetStatics runs after the test.
				Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.subtitle_checkbox).performClick();
			}
			Activity activity = start(HDVideoPlayer.class, view("file:///sdcard/Movies/a.mp4")
					.putExtra(HDVideoPlayer.SUB_TITLE, "/sdcard/Movies/a.srt"));
			// Whether the subtitle view is shown is decided once the video is prepared, so the
			// prepared listener is fired by hand.
			video(activity).getOnPreparedListener().onPrepared(new MediaPlayer());
			assertEquals(on ? View.VISIBLE : View.GONE, activity.findViewById(R.id.subtitle_view).getVisibility());
		}
	}

	private static Activity start(Class<? extends Activity> inPlayer, Intent inIntent) {
		return Robolectric.buildActivity(inPlayer, inIntent).setup().get();
	}

	private static ShadowVideoView video(Activity inActivity) {
		return shadowOf((VideoView) inActivity.findViewById(R.id.surface_view));
	}

	/** The player's controller, attached as the video view does once a real player is prepared. */
	private static HWMediaController controller(Activity inActivity) throws Exception {
		// getDeclaredField only finds fields declared on the exact runtime class, so each player
		// class must declare mMediaController itself.
		Field field = inActivity.getClass().getDeclaredField("mMediaController");
		field.setAccessible(true);
		HWMediaController controls = (HWMediaController) field.get(inActivity);
		controls.setMediaPlayer((VideoView) inActivity.findViewById(R.id.surface_view));
		controls.setAnchorView(inActivity.findViewById(R.id.main_content));
		return controls;
	}

	/** Drags up by half the shorter screen side on the right half; true when the touches were consumed. */
	private static boolean dragUpOnRightHalf(Activity inActivity) {
		DisplayMetrics screen = new DisplayMetrics();
		inActivity.getWindowManager().getDefaultDisplay().getMetrics(screen);
		// Starts at three quarters of the width and height. On a 320x480 px screen that is (240,
		// 360), and the move then ends at y 200, having gone up by 160, half of the shorter side.
		float x = screen.widthPixels * 3 / 4f;
		float y = screen.heightPixels * 3 / 4f;
		long now = SystemClock.uptimeMillis();
		inActivity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		y -= Math.min(screen.widthPixels, screen.heightPixels) / 2f;
		// Both events share the same down time, as one gesture; the result is whether the move was
		// consumed.
		return inActivity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
	}

	private static Intent view(String inUri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(inUri));
	}

	private static String base64(Base64.Encoder inEncoder, String inText) {
		return inEncoder.encodeToString(inText.getBytes(StandardCharsets.UTF_8));
	}
}
