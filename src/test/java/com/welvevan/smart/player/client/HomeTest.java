/*
 * Robolectric tests for the controller screen Home and the screens it opens, run against the box
 * from BoxTestBase on port 9594. They cover connecting, heartbeat loss and reconnect, the three
 * light toggles and their shared three-flag state, and replies split or joined across socket
 * writes. They also cover the close-system and mode-change confirmations, the settings form, the
 * projector, air-con, amplifier and peripheral key commands, and starting with no box. sent reads
 * back what the box received for one cmd_type. settle, press and loseLink advance the main looper
 * so queued work and box replies are handled before each assertion.
 */
package com.welvevan.smart.player.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvevan.smart.player.client.been.ControlerServiceIp;
import com.welvevan.smart.player.client.been.SongServiceIp;
import com.welvevan.smart.player.client.deep.ApplicationsScreen;
import com.welvevan.smart.player.client.deep.Home;
import com.welvevan.smart.player.client.deep.KtControlScreen;
import com.welvevan.smart.player.client.deep.MovieModeScreen;
import com.welvevan.smart.player.client.deep.PeripheralsKeyScreen;
import com.welvevan.smart.player.client.deep.PeripheralsScreen;
import com.welvevan.smart.player.client.deep.SongModeScreen;
import com.welvevan.smart.player.client.deep.VolumnControlScreen;
import com.welvevan.smart.player.client.dialodg.ProjectorControlDialodg;
import com.welvevan.smart.player.client.dialodg.SettingDialodg;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Box;

/** The controller screen deep.Home and the screens it opens. */
public class HomeTest extends BoxTestBase {

	/** Runs the main looper in step with real time for ms milliseconds (lets box echoes arrive). */
	private static void settle(long ms) {
		// Unlike waitFor, this runs for the whole period with no exit condition. It steps the
		// looper 10 ms and sleeps 10 ms of real time, so the looper's clock keeps pace with the
		// box's replies.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The contents the box received on 9594 with this cmd_type, in order. */
	private List<String> sent(int cmd) {
		List<String> out = new ArrayList<>();
		String prefix = "9594 " + cmd;
		// A line with no content, such as 9594 2210, yields an empty string, and 9594 2211 100
		// yields 100. Requiring the space keeps cmd 2211 from matching a line for 22110.
		for (String line : box.received()) {
			if (line.equals(prefix)) out.add("");
			else if (line.startsWith(prefix + " ")) out.add(line.substring(prefix.length() + 1));
		}
		return out;
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs whatever the click queued on the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String str(int id) {
		return context.getString(id);
	}

	/** Stops the box and lets the heartbeat time out; returns the disconnect dialog. */
	private AlertDialog loseLink() {
		box.stop();
		// Eight seconds of looper time with the box stopped leaves the heartbeat unanswered long
		// enough for the disconnect dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(str(R.string.client_disconnect_server), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** Opens the next screen that the given one started, as the system would. */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// Fails unless the last started Intent targets type, then builds that activity from the
		// same Intent so its extras arrive.
		Intent next = nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	// sync dialog, 2201 then heartbeats, disconnect dialog on timeout, reconnect to a new box
	@Test
	public void connectHeartbeatDisconnectReconnect() throws Exception {
		// Built without startConnected so the sync dialog can be checked while it is still up.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		Dialog sync = ShadowDialog.getLatestDialog(); // shown in onCreate, before the connection exists
		assertTrue(sync instanceof ProgressDialog);
		assertEquals(context.getString(R.string.sync_data),
				((TextView) sync.findViewById(android.R.id.message)).getText().toString());
		waitReceived("9594 2201");
		waitFor("sync dialog gone", () -> !sync.isShowing());
		waitReceived("9594 2202");
		// 2201 must be the box's very first line, ahead of any heartbeat.
		assertEquals("9594 2201", box.received().get(0));

		AlertDialog dialog = loseLink();
		assertEquals(str(R.string.connection_tip), shadowOf(dialog).getTitle().toString());
		assertEquals(str(R.string.reConnect), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(str(R.string.system_setting), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals(str(R.string.cancle), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		// A fresh box is listening before reconnect is pressed.
		box = new Box(new File("stubs/data"), null);
		box.start();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(syncDialogShowing() && !dialog.isShowing()); // nothing has run yet: connecting
		waitReceived("9594 2201");
		waitFor("sync dialog gone after reconnect", () -> !syncDialogShowing());
		assertFalse(home.isFinishing());
	}

	// toggles send the 3-flag state; a state from the box sets the toggles
	@Test
	public void lightsSendStateAndFollowTheBox() throws Exception {
		Home home = startConnected(Home.class, null);
		waitReceived("9594 2202"); // the box's first light state has arrived by now
		View root = home.getWindow().getDecorView();
		// The flags go bright, soft, dynamic. Clicking bright gives 100, dynamic then sets the
		// third flag (101), and bright again clears the first (001).
		int[] toggles = { R.id.bright_switch, R.id.dynamic_switch, R.id.bright_switch };
		String[] states = { "100", "101", "001" };
		for (int i = 0; i < toggles.length; i++) {
			click(root, toggles[i]);
			waitReceived("9594 2211 " + states[i]);
			// Waiting lets that echo be applied before the next click changes the state again.
			settle(300); // the box's echo of this state
		}

		ToggleButton bright = home.findViewById(R.id.bright_switch);
		ToggleButton soft = home.findViewById(R.id.soft_switch);
		ToggleButton dynamic = home.findViewById(R.id.dynamic_switch);
		// A second client on 9594 sends state 011 to the box; the toggles following it show that a
		// state coming from the box is applied.
		try (Socket other = new Socket("127.0.0.1", 9594)) {
			OutputStream out = other.getOutputStream();
			out.write("{\"cmd_type\":2211,\"cmd_cotent\":\"011\"}\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
			waitFor("toggles to show 011", () -> !bright.isChecked() && soft.isChecked() && dynamic.isChecked());
		}
		// From 011, clicking bright gives 111, which proves the edit starts from the received
		// state rather than from the client's last sent 001.
		click(root, R.id.bright_switch); // edits build on the box's state
		waitReceived("9594 2211 111");
		// 011 is in the list because the box records the line this test wrote through its own
		// socket like any other.
		assertEquals(Arrays.asList("100", "101", "001", "011", "111"), sent(2211));
	}

	// replies joined in one write or split over two each reach the toggles
	@Test
	public void repliesJoinedOrSplitOnTheWire() throws Exception {
		// The first write holds the whole 2201 reply plus the start of a 2211; the second
		// completes it and adds another 2211. startConnected needs the 2201 reply to end the sync
		// dialog. The toggles reaching 110 show that the reply after the split one is read whole.
		serveInPieces(9594, "{\"cmd_type\":2201}\n{\"cmd_type\":2211,",
				"\"cmd_cotent\":\"011\"}\n{\"cmd_type\":2211,\"cmd_cotent\":\"110\"}\n");
		Home home = startConnected(Home.class, null);
		ToggleButton bright = home.findViewById(R.id.bright_switch);
		ToggleButton soft = home.findViewById(R.id.soft_switch);
		ToggleButton dynamic = home.findViewById(R.id.dynamic_switch);
		waitFor("toggles to show 110", () -> bright.isChecked() && soft.isChecked() && !dynamic.isChecked());
	}

	// close system asks first; cancel sends nothing, sure sends 2210
	@Test
	public void closeSystemConfirms() {
		Home home = startConnected(Home.class, null);
		View root = home.getWindow().getDecorView();
		click(root, R.id.system_close);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.close_system_tip), shadowOf(dialog).getMessage().toString());
		// The negative button closes the dialog without sending 2210.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		click(root, R.id.system_close);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitReceived("9594 2210");
		// Exactly one 2210, so the cancelled first attempt sent nothing.
		assertEquals(1, sent(2210).size());
	}

	// unreachable controller, settings from the disconnect dialog save both addresses, reconnect works
	@Test
	public void systemSettingSavesAddresses() {
		// Both addresses point away from the box, so Home cannot connect.
		ControlerServiceIp.persistControlerServerIp(context, "127.0.0.2");
		SongServiceIp.persistSongServerIp(context, "127.0.0.2");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		waitFor("disconnect dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Nothing reached the box before the settings were changed.
		assertTrue(box.received().isEmpty());

		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		Dialog setting = ShadowDialog.getLatestDialog();
		assertTrue(setting instanceof SettingDialodg && setting.isShowing());
		View form = setting.getWindow().getDecorView();
		assertEquals("127.0.0.2", ((TextView) form.findViewById(R.id.controler_ip)).getText().toString());
		type(form, R.id.controler_ip, "127.0.0.1");
		type(form, R.id.song_server_ip, "127.0.0.1");
		// SettingDialodg saves both addresses, unlike the song-only form in Home1.
		click(form, R.id.setting_sure);
		assertFalse(setting.isShowing());
		assertEquals("127.0.0.1", ControlerServiceIp.getControlerServerIp(context));
		assertEquals("127.0.0.1", SongServiceIp.getSongServerIp(context));

		// Pressing reconnect on the earlier disconnect dialog now reaches the box at the new
		// addresses.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		waitReceived("9594 2201");

		click(home.getWindow().getDecorView(), R.id.system_setting);
		Dialog again = ShadowDialog.getLatestDialog();
		// Opening settings from Home gives a new dialog that shows the saved controller address.
		assertTrue(again instanceof SettingDialodg && again.isShowing() && again != setting);
		assertEquals("127.0.0.1", ((TextView) again.findViewById(R.id.controler_ip)).getText().toString());
	}

	// the projector dialog's three buttons send 2300 with 2301/2302/2303
	@Test
	public void projectorButtons() {
		Home home = startConnected(Home.class, null);
		click(home.getWindow().getDecorView(), R.id.projector_control);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProjectorControlDialodg && dialog.isShowing());
		View view = dialog.getWindow().getDecorView();
		click(view, R.id.projector_switch);
		click(view, R.id.projector_show_switch);
		click(view, R.id.projector_back);
		waitReceived("9594 2300 2303");
		// 2300 carries 2301, 2302 and 2303 for the switch, show-switch and back buttons, in click
		// order.
		assertEquals(Arrays.asList("2301", "2302", "2303"), sent(2300));
	}

	// song/movie/app modes confirm, send 2205/2206/2207, open the mode screen and finish Home
	@Test
	public void modeChange() {
		// Home's app button is network_app, where Home1 uses application_mode.
		int[] ids = { R.id.song_mode, R.id.movie_mode, R.id.network_app };
		String[] cmds = { "2205", "2206", "2207" };
		Class<?>[] screens = { SongModeScreen.class, MovieModeScreen.class, ApplicationsScreen.class };
		for (int i = 0; i < ids.length; i++) {
			Home home = startConnected(Home.class, null);
			click(home.getWindow().getDecorView(), ids[i]);
			// The command is checked after confirming the mode_change_tip dialog.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(str(R.string.mode_change_tip), shadowOf(dialog).getMessage().toString());
			press(dialog, DialogInterface.BUTTON_POSITIVE);
			waitReceived("9594 " + cmds[i]);
			assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
			assertTrue(home.isFinishing());
		}
	}

	// air-con switch, labelled buttons, degree clamped to 16..30 with its image
	@Test
	public void airConSendsLabelsAndClampedDegree() {
		Home home = startConnected(Home.class, null);
		click(home.getWindow().getDecorView(), R.id.kt_control);
		KtControlScreen kt = open(home, KtControlScreen.class);
		View root = kt.getWindow().getDecorView();
		List<String> expected = new ArrayList<>();
		// Two switch clicks send the open label and then the close label.
		click(root, R.id.kt_switch);
		click(root, R.id.kt_switch);
		expected.add(str(R.string.open));
		expected.add(str(R.string.close));
		// Each mode button sends its own on-screen text.
		for (int id : new int[] { R.id.kt_cool, R.id.kt_heat, R.id.kt_dry, R.id.kt_fan, R.id.kt_auto,
				R.id.kt_speed, R.id.kt_swing }) {
			click(root, id);
			expected.add(((TextView) root.findViewById(id)).getText().toString());
		}
		View degree = root.findViewById(R.id.degree);
		// One decrease reaches 16, the low end of the 16 to 30 range.
		click(root, R.id.degree_red);
		expected.add("16" + str(R.string.degree));
		assertEquals(R.drawable.sixteen_degree, shadowOf(degree.getBackground()).getCreatedFromResId());
		click(root, R.id.degree_add);
		assertEquals(R.drawable.seventeen_degree, shadowOf(degree.getBackground()).getCreatedFromResId());
		// The click above already gave 17, so the loop clicks only for 18 to 30, thirteen times,
		// while recording each degree once.
		for (int n = 17; n <= 30; n++) {
			expected.add(n + str(R.string.degree));
			if (n > 17) click(root, R.id.degree_add);
		}
		// One more add past 30 stays at 30 and still sends it.
		click(root, R.id.degree_add);
		expected.add("30" + str(R.string.degree));
		assertEquals(R.drawable.thirty_degree, shadowOf(degree.getBackground()).getCreatedFromResId());
		// Waits for at least the 25 expected lines (2 switch, 7 buttons, 16, 17 to 30, and the
		// extra 30), then compares exactly so extra sends also fail.
		waitFor("all 2212 commands", () -> sent(2212).size() >= expected.size());
		assertEquals(expected, sent(2212));
	}

	// amplifier buttons send 2213 "AMPM,<label>" for movie volume, "AMPS,<label>" otherwise
	@Test
	public void amplifierButtons() {
		Home home = startConnected(Home.class, null);
		click(home.getWindow().getDecorView(), R.id.volumn_control);
		View root = open(home, VolumnControlScreen.class).getWindow().getDecorView();
		List<String> expected = new ArrayList<>();
		int[] ids = { R.id.movie_volumn_add, R.id.movie_volumn_red, R.id.music_volumn_add, R.id.music_volumn_red,
				R.id.mic_volumn_add, R.id.mic_volumn_red, R.id.rising_tone, R.id.flat_tone, R.id.falling_tone };
		for (int i = 0; i < ids.length; i++) {
			click(root, ids[i]);
			// Indices 0 and 1 are the movie-volume buttons and take AMPM; the other seven take
			// AMPS, each followed by the button's text.
			expected.add((i < 2 ? "AMPM," : "AMPS,") + ((TextView) root.findViewById(ids[i])).getText());
		}
		waitFor("all 2213 commands", () -> sent(2213).size() >= expected.size());
		assertEquals(expected, sent(2213));
	}

	// DVD/TV confirm (确定 is the negative button) → 2208/2209 and the key screen; keys send 2214 after the animation
	@Test
	public void peripheralsModesAndKeys() {
		Home home = startConnected(Home.class, null);
		click(home.getWindow().getDecorView(), R.id.peripherals_mode);
		PeripheralsScreen peripherals = open(home, PeripheralsScreen.class);
		View root = peripherals.getWindow().getDecorView();
		Intent[] keyScreens = new Intent[2];
		int[] modes = { R.id.dvd_mode, R.id.tv_mode };
		for (int i = 0; i < 2; i++) {
			click(root, modes[i]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(str(R.string.sure), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			press(dialog, DialogInterface.BUTTON_NEGATIVE);
			waitReceived("9594 " + (2208 + i));
			keyScreens[i] = nextStarted(peripherals);
			assertEquals(PeripheralsKeyScreen.class.getName(), keyScreens[i].getComponent().getClassName());
			// object is 3 for DVD and 4 for TV; the key commands below carry it as their leading
			// number.
			assertEquals(3 + i, keyScreens[i].getIntExtra("object", 0));
		}

		// This is the DVD key screen, so each 2214 content starts with 3 and a comma.
		View keys = Robolectric.buildActivity(PeripheralsKeyScreen.class, keyScreens[0]).setup().get()
				.getWindow().getDecorView();
		// remote_switch and in_out_storehouse are clicked twice; their labels alternate, giving
		// open then close and into then out warehouse.
		int[] ids = { R.id.volumn_add, R.id.volumn_red, R.id.fast_backward, R.id.fast_forward, R.id.remote_control_up,
				R.id.remote_control_left, R.id.remote_control_ok, R.id.remote_control_down, R.id.remote_control_right,
				R.id.pause, R.id.remote_back, R.id.remote_switch, R.id.remote_switch, R.id.in_out_storehouse,
				R.id.in_out_storehouse };
		int[] words = { R.string.volumn_add, R.string.volumn_red, R.string.fast_backward, R.string.fast_forward,
				R.string.up, R.string.left, R.string.complite, R.string.down, R.string.right, R.string.pause,
				R.string.back, R.string.open, R.string.close, R.string.into_warehouse, R.string.out_warehouse };
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < ids.length; i++) {
			click(keys, ids[i]);
			expected.add("3," + str(words[i]));
			// Waits for each key before the next click, since a key is sent only after its press
			// animation.
			waitFor("key " + str(words[i]), () -> sent(2214).size() == expected.size());
		}
		assertEquals(expected, sent(2214));

		// The TV key screen prefixes 4.
		View tvKeys = Robolectric.buildActivity(PeripheralsKeyScreen.class, keyScreens[1]).setup().get()
				.getWindow().getDecorView();
		click(tvKeys, R.id.remote_control_up);
		waitReceived("9594 2214 4," + str(R.string.up));
	}

	// no box at start → disconnect dialog, not a crash; after cancel a light toggle only toasts
	@Test
	public void noBoxShowsDialogThenToast() {
		box.stop();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		waitFor("disconnect dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.client_disconnect_server), shadowOf(dialog).getMessage().toString());
		// With no connection, the disconnect dialog appears with no sync dialog left showing.
		assertFalse(syncDialogShowing());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		// After cancelling, the toggle shows the msg toast instead of sending, and Home stays
		// open.
		click(home.getWindow().getDecorView(), R.id.bright_switch);
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals(str(R.string.msg), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}
}
