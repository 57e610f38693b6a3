/*
 * These tests launch VideoPlayer with the intents other apps send and check which activity it
 * starts next and whether it finishes. The hardware error test chains the activities by hand: the
 * router starts the hardware player for a result, an error finishes it, its result is fed back,
 * and the router replays the item in HDVideoPlayer. HDVideoPlayer.mAllFolderVideos and
 * SettingsActivity's cached settings are static, so they are cleared before and after each test to
 * keep one test from seeing another's state. The settings test toggles each box, drops the cache
 * and reopens the screen to prove the values were stored.
 */
package com.belmerio.videoplayerhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

/**
 * VideoPlayer's routing of what other apps send, its replay of a hardware player error in the
 * default player, and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingSettingsTest {

	/**
	 * Carrying both annotations runs the reset on entry and on exit of every test.
	 */
	@Before
	@After
	public void resetStatics() throws Exception {
		HDVideoPlayer.mAllFolderVideos = null;
		resetSettingsCache();
	}

	/** Drops SettingsActivity's static copy of the settings, as a new process would. */
	static void resetSettingsCache() throws Exception {
		// This reflects on a private static field by name. If the field is renamed,
		// getDeclaredField throws and every test here fails.
		Field field = SettingsActivity.class.getDeclaredField("smPrefHash");
		field.setAccessible(true);
		field.set(null, null);
	}

	@Test
	public void videoPlayerRoutesEachForm() {
		// The space in the query checks that the link comes back unchanged after the Base64 round
		// trip below.
		String link = "http://live.example/ch/1?k=a b";
		String mmshe = "mmshe://" + Base64.getEncoder().encodeToString(link.getBytes(StandardCharsets.UTF_8));
		// A plain file goes to the default player, and the router stays open.
		assertRouted(view("file:///sdcard/Movies/a.mp4"), HDVideoPlayer.class, false);
		assertRouted(view("file:///sdcard/Movies/a.mp4").putExtra("is_hw_player_used", true), HardWareHDVideoPlayer.class, false);
		assertEquals("httphost://page.example/tv", assertRouted(view("httphost://page.example/tv"),
				LinkFromWebPage.class, true).getStringExtra("data_url"));
		assertEquals("key.example/live", assertRouted(new Intent().putExtra("data_url", "rtmphost://key.example/live"),
				LinkFromRtmpServer.class, true).getStringExtra("data_url"));
		assertEquals(link, assertRouted(new Intent().putExtra("data_url", mmshe), LinkFromRtmpServer.class, true)
				.getStringExtra("data_url"));
		// The upper-case .M3U extension must still route to the playlist screen, with the URI
		// passed on as data.
		assertEquals("file:///sdcard/lists/tv.M3U", assertRouted(view("file:///sdcard/lists/tv.M3U"),
				M3UPlayListsActivity.class, true).getDataString());
	}

	@Test
	public void hardwareErrorReplaysTheItemInTheDefaultPlayerThenFinishes() {
		// This sets a non-null folder list, so the check after destroy shows that the hardware
		// player's teardown did not clear it.
		VideoPlayer.setFolderMediaList(new ArrayList<>());
		Intent launch = view("file:///sdcard/Movies/a.mp4").putExtra("is_hw_player_used", true)
				.putExtra("cur_item_position", 2).putExtra(HDVideoPlayer.SUB_TITLE, "/sdcard/Movies/a.srt");
		VideoPlayer router = Robolectric.buildActivity(VideoPlayer.class, launch).setup().get();
		// The intent the router started for a result is reused to build the hardware player, as
		// the system would.
		Intent toHardware = shadowOf(router).getNextStartedActivityForResult().intent;

		ActivityController<HardWareHDVideoPlayer> controller = Robolectric.buildActivity(HardWareHDVideoPlayer.class, toHardware).setup();
		HardWareHDVideoPlayer hardware = controller.get();
		VideoView video = (VideoView) hardware.findViewById(R.id.surface_view);
		// The shadow exposes the error listener the activity installed; calling it stands in for a
		// playback error.
		shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(hardware.isFinishing());
		ShadowActivity shadowHardware = shadowOf(hardware);
		// Robolectric does not pass results between activities, so the hardware player's result is
		// handed to the router here.
		shadowOf(router).receiveResult(toHardware, shadowHardware.getResultCode(), shadowHardware.getResultIntent());

		ShadowActivity.IntentForResult replay = shadowOf(router).getNextStartedActivityForResult();
		assertEquals(HDVideoPlayer.class.getName(), replay.intent.getComponent().getClassName());
		assertEquals(101, replay.requestCode);
		assertEquals("file:///sdcard/Movies/a.mp4", replay.intent.getDataString());
		assertEquals(2, replay.intent.getIntExtra("cur_item_position", -1));
		assertEquals("/sdcard/Movies/a.srt", replay.intent.getStringExtra(HDVideoPlayer.SUB_TITLE));
		// The router stays open to wait for the default player's result.
		assertFalse(router.isFinishing());
		// The folder list outlives the failed hardware player, so the default one can go on with it.
		controller.pause().stop().destroy();
		assertNotNull(HDVideoPlayer.mAllFolderVideos);

		// The interstitial never loads: back from the default player, the router finishes.
		shadowOf(router).receiveResult(replay.intent, Activity.RESULT_OK, new Intent());
		assertTrue(router.isFinishing());
	}

	@Test
	public void settingsPersistAndPremiumOpensTheStore() throws Exception {
		// The two arrays are parallel: defaults[i] is the expected starting state of ids[i].
		int[] ids = { R.id.thumbnail_checkbox, R.id.nomedia_checkbox, R.id.hardware_decoding_checkbox, R.id.subtitle_checkbox };
		boolean[] defaults = { true, false, false, true };
		SettingsActivity first = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (int i = 0; i < ids.length; i++) {
			CheckBox box = (CheckBox) first.findViewById(ids[i]);
			assertEquals(defaults[i], box.isChecked());
			// Each click flips the box, which must store the new value.
			box.performClick();
		}
		// Without this, the second screen could read the static copy instead of the stored
		// settings.
		resetSettingsCache();
		SettingsActivity second = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (int i = 0; i < ids.length; i++) {
			assertEquals(!defaults[i], ((CheckBox) second.findViewById(ids[i])).isChecked());
		}

		// A Robolectric build is not counted as genuine, so the premium button holder must be
		// visible.
		assertFalse(SettingsActivity.isAppGenuine(second));
		assertEquals(View.VISIBLE, second.findViewById(R.id.premiunbuttonholder).getVisibility());
		second.findViewById(R.id.premiumbutton).performClick();
		Intent store = shadowOf(second).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.belmerio.videoplayerhd", store.getDataString());
	}

	private static Intent view(String inUri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(inUri));
	}

	/** Starts VideoPlayer with the intent and returns the intent it started, checked for its target. */
	private static Intent assertRouted(Intent inLaunch, Class<?> inTarget, boolean inFinishes) {
		VideoPlayer router = Robolectric.buildActivity(VideoPlayer.class, inLaunch).setup().get();
		Intent next = shadowOf(router).getNextStartedActivity();
		assertEquals(inTarget.getName(), next.getComponent().getClassName());
		// The default and hardware players leave the router open to wait for their result. The
		// other targets make it finish.
		assertEquals(inFinishes, router.isFinishing());
		return next;
	}
}
