/*
 * Drives song mode end to end against the Box started by BoxTestBase. Activities run under
 * Robolectric, the app talks to the box over TCP port 9596, and assertions on traffic read
 * box.received() lines of the form "9596 cmd_type content". Most tests enter SongModeScreen with
 * the Intent that Home1 actually starts, so its object extra is 1, and they wait out the sync
 * dialog with waitFor, which runs the main looper in step with real time. Helpers find views by
 * walking the window's view tree and read the static PointList and DownloadList directly, so the
 * app's lists can be compared with the rows on screen.
 */
package com.welvevan.smart.player.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welvevan.smart.player.client.been.Download;
import com.welvevan.smart.player.client.been.DownloadList;
import com.welvevan.smart.player.client.been.PageSize;
import com.welvevan.smart.player.client.been.Point;
import com.welvevan.smart.player.client.been.PointList;
import com.welvevan.smart.player.client.been.Song;
import com.welvevan.smart.player.client.deep.Home;
import com.welvevan.smart.player.client.deep.Home1;
import com.welvevan.smart.player.client.deep.SongModeScreen;
import com.welvevan.smart.player.client.fragment.HomeFragment;
import com.welvevan.smart.player.client.fragment.PointFragment;
import com.welvevan.smart.player.client.fragment.SongNameFragment;
import com.welvevan.smart.player.client.myinterface.impl.SongScreenService;
import com.welvevan.smart.player.client.socket.SongSocketConnectUtil;
import com.welvevan.smart.player.client.util.DownloadUtil;
import com.welvevan.smart.player.client.util.PointUtil;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Box;

/** Song mode, entered from Home1 as a user does. */
public class SongModeTest extends BoxTestBase {

	/** Sync dialog until the first 1701, repeated 1700s, and the disconnect dialog 7 s after the box stops. */
	@Test
	public void syncHeartbeatAndDisconnectDialog() {
		// The screen is built without startConnected so the sync dialog can be checked while it is
		// still showing.
		SongModeScreen screen = Robolectric.buildActivity(SongModeScreen.class, songIntentFromHome1()).setup().get();
		assertTrue(syncDialogShowing());
		waitFor("the sync dialog to close", () -> !syncDialogShowing());
		assertTrue(box.received().contains("9596 1700"));
		// This moves only the looper clock, by one second, so the next timed heartbeat can come
		// due; waitFor then gives it real time to reach the box.
		idle(1);
		waitFor("a second heartbeat", () -> count("9596 1700") > 1);
		box.stop();
		// Timing worked through: there is no dialog after 5 s of looper time and there is one
		// after 8 s, which brackets the 7 s delay.
		idle(5);
		assertNull(alert());
		idle(3);
		AlertDialog dialog = alert();
		assertTrue(dialog.isShowing());
		// The message is read from the standard android.R.id.message view inside the AlertDialog.
		assertEquals(screen.getString(R.string.client_disconnect_server),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	/** 1900 opens the code dialog: an empty entry is not sent, a wrong one gets the toast, the right one closes it. */
	@Test
	public void pairingCodeDialog() throws Exception {
		// Replaces the default box with one that asks for the pairing code 123.
		box.stop();
		box = new Box(new File("stubs/data"), "123");
		box.start();
		startConnected(SongModeScreen.class, songIntentFromHome1());
		waitFor("the code dialog", () -> alert() != null);
		AlertDialog dialog = alert();
		View window = dialog.getWindow().getDecorView();
		EditText code = find(window, EditText.class);
		Button sure = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// Confirm is pressed while the code field is still empty.
		sure.performClick();
		// Waits for a heartbeat sent after the click, so a 1900 from that click would have had
		// time to be logged before the check for none.
		int beats = count("9596 1700");
		idle(1);
		waitFor("a later heartbeat", () -> count("9596 1700") > beats);
		assertEquals(0, count("9596 1900"));
		// A decor view that is still attached means the dialog stayed open.
		assertTrue(window.isAttachedToWindow());
		code.setText("999");
		sure.performClick();
		waitReceived("9596 1900 999");
		// The box rejects 999, so the code_error toast appears and the dialog stays open.
		waitFor("the code_error toast",
				() -> context.getString(R.string.code_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(window.isAttachedToWindow());
		code.setText("123");
		sure.performClick();
		waitReceived("9596 1900 123");
		// After the right code, the dialog window is detached.
		waitFor("the code dialog to close", () -> !window.isAttachedToWindow());
	}

	/** Back released on the sync dialog opens the home the screen came from (object=1: Home1, none: Home). */
	@Test
	public void backDuringSyncReturnsToItsHome() {
		assertEquals(Home1.class.getName(), backDuringSync(songIntentFromHome1()));
		// Without the object extra, the screen returns to Home.
		assertEquals(Home.class.getName(), backDuringSync(new Intent(context, SongModeScreen.class)));
	}

	/** A reply joined to the start of the next, whose end comes in a later write: 1701, then 1900's code dialog. */
	@Test
	public void repliesJoinedOrSplitOnTheWire() throws Exception {
		// The first piece holds the whole 1701 line plus the start of the next reply, and the
		// second piece brings its end 200 ms later. The code dialog appears only if the client
		// joins the two halves into one 1900 reply.
		serveInPieces(9596, "{\"cmd_type\":1701}\n{\"cmd_type\":19", "00}\n");
		Robolectric.buildActivity(SongModeScreen.class, new Intent(context, SongModeScreen.class)).setup();
		waitFor("the code dialog", () -> alert() != null);
	}

	/** A client kept after its connection dropped and a new one was made sends nothing, and says so. */
	@Test
	public void staleClientReportsItsLostSend() throws Exception {
		// Taken while the box is up, so this client holds the first connection.
		SongSocketConnectUtil old = SongSocketConnectUtil.getSocketConnectUtil(context);
		box.stop();
		// Stopping the box drops the connection; once it is closed, the next getSocketConnectUtil
		// returns a new client, as the assertions below require.
		waitFor("the dropped connection", old::isClosed);
		box = new Box(new File("stubs/data"), null);
		box.start();
		SongSocketConnectUtil fresh = SongSocketConnectUtil.getSocketConnectUtil(context);
		JSONObject beat = new JSONObject("{\"cmd_type\":1700}");
		// The same heartbeat is refused by the old client and accepted by the new one.
		assertFalse(old.sendSocket(context, beat));
		assertTrue(fresh.sendSocket(context, beat));
		waitReceived("9596 1700");
	}

	/** Player bar keys send their commands, also after a pause and resume; home, point list and back switch screens or leave. */
	@Test
	public void playerBarHomePointAndBack() {
		SongModeScreen screen = songMode();
		// The screen is paused and resumed first, so the keys must still work after it has synced
		// again.
		pauseAndResume(screen);
		View root = screen.getWindow().getDecorView();
		// These are parallel arrays: ids[i] must send cmds[i]; for example, mute sends 1203 and
		// loop sends 1101.
		int[] ids = { R.id.mute, R.id.volumn_add, R.id.volumn_red, R.id.pause_play, R.id.trick, R.id.next, R.id.loop };
		int[] cmds = { 1203, 1201, 1202, 1103, 1104, 1102, 1101 };
		for (int i = 0; i < ids.length; i++) {
			click(root, ids[i]);
			waitReceived("9596 " + cmds[i]);
		}
		click(root, R.id.song_menu_name);
		assertTrue(center(screen) instanceof SongNameFragment);
		click(root, R.id.home);
		assertTrue(center(screen) instanceof HomeFragment);
		click(root, R.id.point);
		assertTrue(center(screen) instanceof PointFragment);
		// Back from PointFragment returns to HomeFragment and records that name in
		// currentFragmentName.
		click(root, R.id.back);
		assertTrue(center(screen) instanceof HomeFragment);
		assertEquals("HomeFragment", SongScreenService.currentFragmentName);
		assertFalse(screen.isFinishing());
		// Back on the home screen finishes the activity.
		click(root, R.id.back);
		assertTrue(screen.isFinishing());
	}

	/** A song row orders (1003, title red, not twice); priority (1004) puts it at 0 with one entry, at 1 with two. */
	@Test
	public void orderAndPrioritySongs() {
		SongModeScreen screen = songMode();
		click(screen.getWindow().getDecorView(), R.id.song_menu_name);
		// At least three rows must be laid out, because rows 0 to 2 are clicked below.
		waitFor("page 1 of the songs", () -> grid(screen) != null && grid(screen).getChildCount() >= 3);
		GridView grid = grid(screen);
		Song a = (Song) grid.getItemAtPosition(0), b = (Song) grid.getItemAtPosition(1),
				c = (Song) grid.getItemAtPosition(2);
		assertEquals(10001, a.getSongNum());
		int red = context.getResources().getColor(R.color.red);
		// Tapping the row background orders that song.
		row(screen, 0).findViewById(R.id.bg).performClick();
		waitReceived("9596 1003 10001");
		assertEquals(Arrays.asList(10001), nums(PointList.getPointList()));
		waitFor("the ordered title to turn red", () -> title(screen, 0).getCurrentTextColor() == red);
		assertEquals(context.getResources().getColor(R.color.white), title(screen, 1).getCurrentTextColor());
		// A second tap on an ordered row must not order it again; the 1003 count below stays at 1.
		row(screen, 0).findViewById(R.id.bg).performClick();
		// Worked case: the list is [10001], so priority puts b at index 0, giving [b, 10001].
		row(screen, 1).findViewById(R.id.priority).performClick();
		waitReceived("9596 1004 " + b.getSongNum());
		assertEquals(1, count("9596 1003"));
		assertEquals(Arrays.asList(b.getSongNum(), 10001), nums(PointList.getPointList()));
		// With two entries, priority puts c at index 1, giving [b, c, 10001].
		row(screen, 2).findViewById(R.id.priority).performClick();
		waitReceived("9596 1004 " + c.getSongNum());
		assertEquals(Arrays.asList(b.getSongNum(), c.getSongNum(), 10001), nums(PointList.getPointList()));
		waitFor("all three titles red", () -> title(screen, 1).getCurrentTextColor() == red
				&& title(screen, 2).getCurrentTextColor() == red);
	}

	/** The box's ordered list fills the open PointFragment; row 0 plays; top (1001) moves 2+ to 1; delete (1002). */
	@Test
	public void orderedListLoadedTopAndDelete() throws Exception {
		// Four orders are placed on the box before the app connects, so the list the app loads
		// comes from the box.
		seed(1003, 10001, 10002, 10003, 10004);
		SongModeScreen screen = Robolectric.buildActivity(SongModeScreen.class, songIntentFromHome1()).setup().get();
		click(screen.getWindow().getDecorView(), R.id.point);
		// Checked right away: the list stays empty until the box's reply arrives.
		assertTrue(names(screen).isEmpty());
		waitFor("the box's list on screen", () -> names(screen).size() == 4);
		assertEquals(Arrays.asList(10001, 10002, 10003, 10004), nums(PointList.getPointList()));
		// Only the seeding client's order of 10001 is logged, so loading the list sends no 1003 of
		// its own.
		assertEquals(1, count("9596 1003 10001"));
		checkHeadRow(row(screen, 0), R.string.playing);
		// Top on row 2 (10003) moves it to index 1, after the playing head: [10001, 10003, 10002,
		// 10004].
		row(screen, 2).findViewById(R.id.top).performClick();
		waitReceived("9596 1001 10003");
		assertEquals(Arrays.asList(10001, 10003, 10002, 10004), nums(PointList.getPointList()));
		waitFor("the moved row", () -> names(screen).equals(pointNames()));
		// 10003 is already at index 1, so this top sends nothing, and the 1001 count stays at 1.
		row(screen, 1).findViewById(R.id.top).performClick();
		// Delete on row 3 removes 10004, leaving [10001, 10003, 10002].
		row(screen, 3).findViewById(R.id.det).performClick();
		waitReceived("9596 1002 10004");
		assertEquals(1, count("9596 1001"));
		assertEquals(Arrays.asList(10001, 10003, 10002), nums(PointList.getPointList()));
		waitFor("the deleted row gone", () -> names(screen).equals(pointNames()));
	}

	/** The box's download list on DownloadFragment; row 0 downloads; top (1009) moves 2+ to 1; delete (1008). */
	@Test
	public void downloadListLoadedTopAndDelete() throws Exception {
		seed(1005, 20001, 20002, 20003, 20004);
		SongModeScreen screen = songMode();
		// songMode has already waited for the lists, so DownloadList is filled before its screen
		// opens.
		assertEquals(Arrays.asList(20001, 20002, 20003, 20004), nums(DownloadList.getDowmloadList()));
		click(screen.getWindow().getDecorView(), R.id.song_menu_download);
		waitFor("the downloads on screen", () -> names(screen).size() == 4);
		checkHeadRow(row(screen, 0), R.string.downloading);
		// Same move as in the ordered list: 20003 goes from index 2 to index 1.
		row(screen, 2).findViewById(R.id.top).performClick();
		waitReceived("9596 1009 20003");
		assertEquals(Arrays.asList(20001, 20003, 20002, 20004), nums(DownloadList.getDowmloadList()));
		waitFor("the moved row", () -> names(screen).equals(downloadNames()));
		row(screen, 1).findViewById(R.id.top).performClick();
		row(screen, 3).findViewById(R.id.det).performClick();
		waitReceived("9596 1008 20004");
		assertEquals(1, count("9596 1009"));
		assertEquals(Arrays.asList(20001, 20003, 20002), nums(DownloadList.getDowmloadList()));
		waitFor("the deleted row gone", () -> names(screen).equals(downloadNames()));
	}

	/** Lists find entries by songNum alone; pages round up, the last page is cut, an empty list has none. */
	@Test
	public void songNumEqualityAndPaging() {
		// 20 entries at 9 per page give ceil(20 / 9) = 3 pages; page 2 holds 10 to 18, and page 3
		// holds only 19 and 20.
		PageSize.songPageSize = 9;
		for (int i = 1; i <= 20; i++) {
			Point p = new Point(i);
			p.setSongName("歌" + i);
			PointList.getPointList().add(p);
			DownloadList.getDowmloadList().add(new Download(i, i, "歌" + i, "歌星"));
		}
		// It has the same songNum 5 as the fifth entry, but a different name and singer.
		Point point = new Point(5);
		point.setSongName("别的歌");
		point.setSinger("别人");
		// Only its second constructor argument, 5, matches an entry, and the first, 99, matches
		// none, so index 4 shows the match is made on that number.
		Download download = new Download(99, 5, "别的歌", "别人");
		assertEquals(4, PointList.getPointList().indexOf(point));
		assertEquals(4, DownloadList.getDowmloadList().indexOf(download));
		assertEquals(3, PointUtil.getInstance().pointTotalPage());
		assertEquals(3, DownloadUtil.getInstance().getDownloadTotalPage());
		assertEquals(Arrays.asList(10, 11, 12, 13, 14, 15, 16, 17, 18),
				nums(Arrays.asList(PointUtil.getInstance().getCurrentPagerContent(2))));
		assertEquals(Arrays.asList(19, 20), nums(Arrays.asList(PointUtil.getInstance().getCurrentPagerContent(3))));
		assertEquals(Arrays.asList(19, 20), nums(Arrays.asList(DownloadUtil.getInstance().getCurrentPagerContent(3))));
		// remove uses the same equality, so afterwards a bare entry with songNum 5 is no longer
		// found.
		assertTrue(PointList.getPointList().remove(point));
		assertTrue(DownloadList.getDowmloadList().remove(download));
		assertFalse(PointList.getPointList().contains(new Point(5)));
		assertFalse(DownloadList.getDowmloadList().contains(new Download(5)));
		PointList.getPointList().clear();
		DownloadList.getDowmloadList().clear();
		// An empty list has zero pages, and page 1 comes back as an empty array, not null.
		assertEquals(0, PointUtil.getInstance().pointTotalPage());
		assertEquals(0, DownloadUtil.getInstance().getDownloadTotalPage());
		assertEquals(0, PointUtil.getInstance().getCurrentPagerContent(1).length);
		assertEquals(0, DownloadUtil.getInstance().getCurrentPagerContent(1).length);
	}

	// ---------------------------------------------------------------- helpers

	/** Starts Home1 connected, clicks the song tile and returns the Intent it started (Home1 is then destroyed). */
	private Intent songIntentFromHome1() {
		ActivityController<Home1> home = Robolectric.buildActivity(Home1.class).setup();
		waitFor("Home1 to connect", () -> !syncDialogShowing());
		click(home.get().getWindow().getDecorView(), R.id.song_mode);
		Intent next = nextStarted(home.get());
		assertEquals(SongModeScreen.class.getName(), next.getComponent().getClassName());
		// Home1 puts 1 in the object extra, and the back test shows this sends the screen back to
		// Home1.
		assertEquals(1, next.getIntExtra("object", 0));
		home.pause().stop().destroy();
		return next;
	}

	/** SongModeScreen from Home1, connected and with both lists loaded from the box. */
	private SongModeScreen songMode() {
		SongModeScreen screen = startConnected(SongModeScreen.class, songIntentFromHome1());
		// A screen_fresh broadcast is taken as the sign that the lists have arrived;
		// getBroadcastIntents keeps every broadcast sent in the test.
		waitFor("the lists from the box", () -> shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents().stream().anyMatch(i -> "screen_fresh".equals(i.getAction())));
		return screen;
	}

	private String backDuringSync(Intent intent) {
		SongModeScreen screen = Robolectric.buildActivity(SongModeScreen.class, intent).setup().get();
		Dialog sync = ShadowDialog.getLatestDialog();
		assertTrue(sync instanceof ProgressDialog && sync.isShowing());
		// The back key release (ACTION_UP) on the dialog must be consumed and must finish the
		// screen.
		assertTrue(sync.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(screen.isFinishing());
		// The home activity that the finishing screen started.
		return nextStarted(screen).getComponent().getClassName();
	}

	/** Sends the box list commands through a raw client before the app connects. */
	private void seed(int cmd, int... nums) throws Exception {
		try (Socket s = new Socket("127.0.0.1", 9596);
				PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true)) {
			for (int n : nums) {
				// One JSON line per number, with the key spelled cmd_cotent.
				out.println("{\"cmd_type\":" + cmd + ",\"cmd_cotent\":" + n + "}");
			}
			// The wait runs inside the try, so the socket stays open until the box has logged one
			// line per number.
			waitFor("the box to take the list", () -> count("9596 " + cmd) == nums.length);
		}
	}

	private static void checkHeadRow(View row, int state) {
		assertEquals(View.GONE, row.findViewById(R.id.top).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.det).getVisibility());
		TextView stateView = row.findViewById(R.id.state);
		assertEquals(View.VISIBLE, stateView.getVisibility());
		assertEquals(row.getContext().getString(state), stateView.getText().toString());
	}

	/** The latest AlertDialog other than a sync ProgressDialog, or null. */
	private static AlertDialog alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is a subclass of AlertDialog, so without this check the sync dialog would
		// count as an alert.
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	private int count(String prefix) {
		int n = 0;
		for (String line : box.received()) {
			// A prefix match, so "9596 1003" counts 1003 lines for any song.
			if (line.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}

	private static void idle(int seconds) {
		// This advances only the looper clock and does no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static Fragment center(SongModeScreen screen) {
		// Idles first so that fragment transactions from the last click have run.
		shadowOf(Looper.getMainLooper()).idle();
		return screen.getSupportFragmentManager().findFragmentById(R.id.center);
	}

	/** The first list grid on screen (page 1 of the shown list). */
	private static GridView grid(Activity activity) {
		return find(activity.getWindow().getDecorView(), GridView.class);
	}

	private static View row(Activity activity, int index) {
		return grid(activity).getChildAt(index);
	}

	private static TextView title(Activity activity, int index) {
		return row(activity, index).findViewById(R.id.song_name);
	}

	private static List<String> names(Activity activity) {
		List<String> names = new ArrayList<>();
		GridView grid = grid(activity);
		// A missing grid gives an empty list instead of a failure.
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			names.add(title(activity, i).getText().toString());
		}
		return names;
	}

	private static List<String> pointNames() {
		List<String> names = new ArrayList<>();
		for (Point p : PointList.getPointList()) {
			names.add(p.getSongName());
		}
		return names;
	}

	private static List<String> downloadNames() {
		List<String> names = new ArrayList<>();
		for (Download d : DownloadList.getDowmloadList()) {
			names.add(d.getSongName());
		}
		return names;
	}

	private static List<Integer> nums(Collection<?> entries) {
		List<Integer> nums = new ArrayList<>();
		for (Object o : entries) {
			// Anything that is not a Point is cast to Download.
			nums.add(o instanceof Point ? ((Point) o).getSongNum() : ((Download) o).getSongNum());
		}
		return nums;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		// The search is depth-first, so the first match in child order wins.
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
