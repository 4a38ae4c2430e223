/*
 * Robolectric tests for Home1 against the box from BoxTestBase. They cover connecting and
 * heartbeating on port 9594, the disconnect dialog and its settings form, and the three mode tiles
 * and close-system command. They also check the song page size that Home1 and SongModeScreen
 * compute from the screen shape. Each tile test opens a new Home1 because a tile click finishes
 * it.
 */
package com.welvevan.smart.player.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevan.smart.player.client.been.ControlerServiceIp;
import com.welvevan.smart.player.client.been.PageSize;
import com.welvevan.smart.player.client.been.SongServiceIp;
import com.welvevan.smart.player.client.deep.ApplicationsScreen;
import com.welvevan.smart.player.client.deep.Home1;
import com.welvevan.smart.player.client.deep.MovieModeScreen;
import com.welvevan.smart.player.client.deep.SongModeScreen;
import com.welvevan.smart.player.client.dialodg.SettingDialodg1;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The song-server screen deep.Home1. */
public class Home1Test extends BoxTestBase {

	// connects to the song server address (state 1), heartbeats, disconnect dialog, SettingDialodg1 saves
	@Test
	public void connectsToSongServerAndSettings() {
		// The controller address no longer points at the box, so the box receiving 2201 shows that
		// Home1 dialed the song-server address.
		ControlerServiceIp.persistControlerServerIp(context, "127.0.0.2");
		Robolectric.buildActivity(Home1.class).setup();
		Dialog sync = ShadowDialog.getLatestDialog(); // shown in onCreate, before the connection exists
		assertTrue(sync instanceof ProgressDialog);
		assertEquals(context.getString(R.string.sync_data),
				((TextView) sync.findViewById(android.R.id.message)).getText().toString());
		// 2201 comes first and the sync dialog closes after it; 2202 follows as the heartbeat.
		waitReceived("9594 2201");
		waitFor("sync dialog gone", () -> !sync.isShowing());
		waitReceived("9594 2202");

		box.stop();
		// Runs eight seconds of looper time with the box gone, so heartbeats go unanswered and the
		// disconnect dialog appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(R.string.client_disconnect_server), shadowOf(dialog).getMessage().toString());

		// The neutral button of the disconnect dialog opens the settings form.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Dialog setting = ShadowDialog.getLatestDialog();
		assertTrue(setting instanceof SettingDialodg1 && setting.isShowing());
		View form = setting.getWindow().getDecorView();
		// The form opens on the saved song-server address.
		assertEquals("127.0.0.1", ((TextView) form.findViewById(R.id.song_server_ip)).getText().toString());
		type(form, R.id.song_server_ip, "127.0.0.3");
		click(form, R.id.setting_sure);
		assertFalse(setting.isShowing());
		assertEquals("127.0.0.3", SongServiceIp.getSongServerIp(context));
		// SettingDialodg1 saves only the song-server address; the controller address stays as set
		// at the start.
		assertEquals("127.0.0.2", ControlerServiceIp.getControlerServerIp(context));
	}

	// tiles send 2205/2206/2207, start the mode screen with object=1 and finish; close system → 2210
	@Test
	public void tilesAndCloseSystem() {
		int[] ids = { R.id.song_mode, R.id.movie_mode, R.id.application_mode };
		Class<?>[] screens = { SongModeScreen.class, MovieModeScreen.class, ApplicationsScreen.class };
		for (int i = 0; i < ids.length; i++) {
			Home1 home = startConnected(Home1.class, null);
			click(home.getWindow().getDecorView(), ids[i]);
			// 2205 + i follows the tile order: 2205 for the song tile, 2206 for movie and 2207 for
			// apps.
			waitReceived("9594 " + (2205 + i));
			Intent next = nextStarted(home);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The default 0 makes a missing extra fail.
			assertEquals(1, next.getIntExtra("object", 0));
			assertTrue(home.isFinishing());
		}

		Home1 home = startConnected(Home1.class, null);
		click(home.getWindow().getDecorView(), R.id.system_close);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.close_system_tip), shadowOf(dialog).getMessage().toString());
		// The positive button sends 2210, after which Home1 is finishing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitReceived("9594 2210");
		assertTrue(home.isFinishing());
	}

	// 4:3 screen → 9 songs a page; each tile gets its reflection
	@Test
	public void pageSizeFourThreeAndReflections() {
		// Set to 3 first, so reading 9 afterwards proves onCreate recomputed it. The class-wide
		// qualifiers give a 1024x768 screen, which is 4:3.
		PageSize.songPageSize = 3;
		Home1 home = Robolectric.buildActivity(Home1.class).setup().get();
		assertEquals(9, PageSize.songPageSize);
		for (int id : new int[] { R.id.song_mode_ref, R.id.movie_mode_ref, R.id.application_mode_ref }) {
			ImageView ref = home.findViewById(id);
			waitFor("reflection " + home.getResources().getResourceEntryName(id), () -> ref.getDrawable() != null);
		}
	}

	// 16:9 screen → 6 songs a page
	@Test
	@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
	public void pageSizeSixteenNine() {
		// 1280x720 reduces to 16:9.
		PageSize.songPageSize = 3;
		Robolectric.buildActivity(Home1.class).setup();
		assertEquals(6, PageSize.songPageSize);
	}

	// 16:10 screen (reduced to 8:5) → 6 songs a page, in Home1 and in SongModeScreen
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void pageSizeSixteenTen() {
		Robolectric.buildActivity(Home1.class).setup();
		assertEquals(6, PageSize.songPageSize);
		// Reset to 9, so SongModeScreen must compute 6 on its own.
		PageSize.songPageSize = 9;
		Robolectric.buildActivity(SongModeScreen.class).setup();
		assertEquals(6, PageSize.songPageSize);
	}
}
