package com.welvevan.smart.player.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.welvevan.smart.player.client.been.ControlerServiceIp;
import com.welvevan.smart.player.client.been.DownloadList;
import com.welvevan.smart.player.client.been.LastData;
import com.welvevan.smart.player.client.been.PageSize;
import com.welvevan.smart.player.client.been.PointList;
import com.welvevan.smart.player.client.been.SongServiceIp;
import com.welvevan.smart.player.client.myinterface.impl.MovieServiceManager;
import com.welvevan.smart.player.client.myinterface.impl.SongServiceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import stubs.Box;

/**
 * Starts the stand-in box on 127.0.0.1 for each test, points both saved addresses at it and resets
 * the static state that the screens share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public abstract class BoxTestBase {

	protected Box box;

	protected Context context;

	/** The pairing code the box asks for; null for none. */
	protected String pairingCode() {
		return null;
	}

	@Before
	public void startBox() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ControlerServiceIp.persistControlerServerIp(context, "127.0.0.1");
		SongServiceIp.persistSongServerIp(context, "127.0.0.1");
		PointList.getPointList().clear();
		DownloadList.getDowmloadList().clear();
		PageSize.songPageSize = 9;
		SongServiceManager.getScreenService().clear();
		MovieServiceManager.getScreenService().clear();
		resetLastData();
		for (String name : new String[] { "SocketConnectUtil", "SongSocketConnectUtil",
				"MovieSocketConnectUtil", "ApplicaitonSocketConnectUtil" }) {
			Class<?> c = Class.forName("com.welvevan.smart.player.client.socket." + name);
			setStatic(c, "connect", null);
		}
		box = new Box(new File("stubs/data"), pairingCode());
		box.start();
	}

	@After
	public void stopBox() {
		box.stop();
	}

	/** Puts every LastData field back to its first value. */
	protected static void resetLastData() {
		LastData.songNameWords = 0;
		LastData.songNamePageIndex = 0;
		LastData.songNameSpellStr = "";
		LastData.langaugeType = null;
		LastData.languageWords = 0;
		LastData.languagePageIndex = 0;
		LastData.languageSpellStr = "";
		LastData.sortType = null;
		LastData.sortWords = 0;
		LastData.sortPageIndex = 0;
		LastData.sortSpellStr = "";
		LastData.singer = null;
		LastData.singerDetailWords = 0;
		LastData.singerDetailPageIndex = 0;
		LastData.singerDetailSpellStr = "";
		LastData.singSpellStr = "";
		LastData.singerPageIndex = 0;
		LastData.singrType = "ATP/STP";
		LastData.cloundWords = 0;
		LastData.cloundLanguge = 0;
		LastData.cloundPageIndex = 0;
		LastData.cloundSortType = "";
		LastData.cloundSpellStr = "";
		LastData.cloundSingerName = "";
	}

	protected static void setStatic(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper, its clock in step with real time, until the condition holds (10 s at most). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until the box has received the line "port cmd_type content". */
	protected void waitReceived(String line) {
		try {
			waitFor("the box to receive '" + line + "'", () -> box.received().contains(line));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " (got " + box.received() + ")");
		}
	}

	/** Starts the activity as the system does, and waits until its sync dialog has gone. */
	protected static <T extends Activity> T startConnected(Class<T> type, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
				: Robolectric.buildActivity(type, intent);
		T activity = controller.setup().get();
		waitFor(type.getSimpleName() + " to connect", () -> !syncDialogShowing());
		return activity;
	}

	/** True while a ProgressDialog (the sync dialog) is showing. */
	protected static boolean syncDialogShowing() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof android.app.ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pauses and resumes the activity twice with no stop between, as when a window covers it a
	 * while, and waits until its sync dialog has gone again.
	 */
	protected static void pauseAndResume(Activity activity) {
		for (int i = 0; i < 2; i++) {
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		}
		waitFor(activity.getClass().getSimpleName() + " to connect again", () -> !syncDialogShowing());
	}

	/**
	 * Stops the box and serves the next client on the port itself: after the client's first bytes
	 * each piece goes out in one write, 200 ms apart; the connection is closed 5 s after that.
	 * No client within 5 s closes the port.
	 */
	protected void serveInPieces(int port, String... pieces) throws Exception {
		box.stop();
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		server.setSoTimeout(5000);
		Thread serve = new Thread(() -> {
			try (ServerSocket ss = server; Socket s = ss.accept()) {
				ss.close();
				s.getInputStream().read();
				for (String piece : pieces) {
					s.getOutputStream().write(piece.getBytes(StandardCharsets.UTF_8));
					Thread.sleep(200);
				}
				Thread.sleep(5000);
			} catch (Exception e) {
				// closed
			}
		});
		serve.setDaemon(true);
		serve.start();
	}

	/** The activity that the given one started last. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}
}
