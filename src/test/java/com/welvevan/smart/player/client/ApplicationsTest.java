/*
 * Robolectric tests for the network-apps screen against the box that BoxTestBase starts. They
 * check the heartbeat and list request on port 9597, the eight app tiles with their names and
 * icons, and the launch command sent on a tile click. They also cover retrying while no box
 * answers, the remote-pad commands and back navigation. Each screen is opened with the Intent that
 * Home1 starts from its app tile.
 */
package com.welvevan.smart.player.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevan.smart.player.client.deep.ApplicationsScreen;
import com.welvevan.smart.player.client.deep.Home1;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.Box;

/** Network apps (ApplicationsScreen), started from Home1's app tile. */
public class ApplicationsTest extends BoxTestBase {

	// 2102 heartbeat, 2112 asks for the list, the grid shows the box's apps with icons; a click → 2104 <name>
	// (also after a pause and resume)
	@Test
	public void connectsShowsAppsAndOpensOne() {
		ApplicationsScreen a = startConnected(ApplicationsScreen.class, appsIntent());
		// Runs two pause/resume cycles before checking that the heartbeat and list request still
		// reach the box.
		pauseAndResume(a);
		waitReceived("9597 2102");
		waitReceived("9597 2112");
		GridView grid = (GridView) a.findViewById(R.id.application_list);
		waitFor("the app grid", () -> grid.getAdapter() != null && grid.getChildCount() == 8);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.applicaiton_name)).getText().toString());
		}
		assertEquals(Arrays.asList("百度输入法", "电视家", "文件管理器", "泰捷视频", "VST少儿", "VST体育", "VST游戏", "浏览器"), names);
		int[] icons = { R.drawable.baidu_icon, R.drawable.live_icon, R.drawable.file_icon, R.drawable.tj_icon,
				R.drawable.children_icon, R.drawable.sport_icon, R.drawable.game_icon, R.drawable.app_icon };
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = (ImageView) grid.getChildAt(i).findViewById(R.id.icon);
			// The app name is the failure message, so a wrong icon names its tile.
			assertEquals(names.get(i), icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// Position 3 is the fourth name in the list above, so the box must receive that app's name
		// with 2104.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		waitReceived("9597 2104 泰捷视频");
	}

	// no box → no crash, the sync dialog stays while it retries; a box that comes up gets 2102
	@Test
	public void noBoxKeepsRetrying() throws Exception {
		Intent next = appsIntent();
		box.stop();
		// Built directly rather than with startConnected, which would wait for the sync dialog to
		// close and fail after 10 s with no box.
		ApplicationsScreen a = Robolectric.buildActivity(ApplicationsScreen.class, next).setup().get();
		// waitFor here only runs the looper for one real second, giving the screen time to retry.
		long until = System.currentTimeMillis() + 1000;
		waitFor("a second of retries", () -> System.currentTimeMillis() > until);
		assertTrue(syncDialogShowing());
		assertFalse(a.isFinishing());
		box = new Box(new File("stubs/data"), null);
		box.start();
		waitReceived("9597 2102");
		waitFor("sync dialog gone", () -> !syncDialogShowing());
	}

	// remote pad keys → 2105..2111, 2113..2115 once the press animation ends; back → Home1
	@Test
	public void remotePadAndBack() {
		ApplicationsScreen a = startConnected(ApplicationsScreen.class, appsIntent());
		View root = a.getWindow().getDecorView();
		int[] ids = { R.id.up, R.id.down, R.id.left, R.id.right, R.id.ok, R.id.remote_control_mune,
				R.id.remote_control_back, R.id.remote_mute, R.id.remote_volumn_add, R.id.remote_volumn_red };
		int[] cmds = { 2105, 2106, 2107, 2108, 2109, 2110, 2111, 2113, 2114, 2115 };
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < ids.length; i++) {
			click(root, ids[i]);
			// Checked right after the click: the command goes out only after the press animation,
			// so it must not be there yet.
			assertFalse(box.received().contains("9597 " + cmds[i])); // not before the animation
			expected.add("9597 " + cmds[i]);
			waitReceived("9597 " + cmds[i]);
		}
		List<String> keys = box.received();
		// Keeps only this port's key commands, so the equality below also proves each key was sent
		// once and in click order.
		keys.removeIf(l -> !l.startsWith("9597 ") || l.equals("9597 2102") || l.equals("9597 2112"));
		assertEquals(expected, keys);

		click(root, R.id.back);
		assertEquals(Home1.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** Home1 (launcher) connected and its app tile clicked: the Intent it started. */
	private static Intent appsIntent() {
		Home1 home = startConnected(Home1.class, null);
		click(home.getWindow().getDecorView(), R.id.application_mode);
		return nextStarted(home);
	}
}
