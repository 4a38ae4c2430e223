/*
 * Drives the movie screen MovieModeScreen, reached by clicking Home1's movie tile, against the box
 * and checks what it sends and what it shows. Tests act by clicking views. They then wait, through
 * the base class's waitReceived and waitFor, for lines the box received or for the screen to
 * change. The helpers find the fragment in R.id.center, the ViewPager inside it and the GridView
 * of the page shown now, and read titles from its laid-out cells.
 */
package com.welvevan.smart.player.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvevan.smart.player.client.adpter.MovieAdapter;
import com.welvevan.smart.player.client.been.Movie;
import com.welvevan.smart.player.client.deep.Home1;
import com.welvevan.smart.player.client.deep.MovieModeScreen;
import com.welvevan.smart.player.client.dialodg.MovieInfoDialodg;
import com.welvevan.smart.player.client.dialodg.ScreeningDialodg;
import com.welvevan.smart.player.client.fragment.MovieInfoFragment;
import com.welvevan.smart.player.client.fragment.MovieSearchFragment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.Box;

/** Movie mode (MovieModeScreen), started from Home1's movie tile. */
public class MovieModeTest extends BoxTestBase {

	/**
	 * First-page titles in display order; page two holds the other four of the twelve movies.
	 */
	private static final String[] PAGE1 = { "钢铁守卫", "快乐假期", "爱在春天", "星际远航", "森林小熊", "追击", "开心一家", "初恋" };

	// sync dialog, 2002 heartbeats, dialog closed after the reply; box lost → reconnects alone
	@Test
	public void connectsHeartbeatsAndReconnectsAlone() throws Exception {
		// Built directly so the sync ProgressDialog is checked right after start, before the box
		// has received 2002.
		Robolectric.buildActivity(MovieModeScreen.class, movieIntent()).setup();
		Dialog sync = ShadowDialog.getLatestDialog();
		assertTrue(sync instanceof ProgressDialog && sync.isShowing());
		waitReceived("9595 2002");
		waitFor("sync dialog gone", () -> !sync.isShowing());
		// At least three 2002 lines show the heartbeat repeats rather than being sent once at
		// connect.
		waitFor("heartbeats", () -> box.received().stream().filter("9595 2002"::equals).count() >= 3);

		box.stop();
		// Eight seconds of main-looper time pass with the box gone; by then the sync dialog must
		// be back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(syncDialogShowing());
		// A fresh Box on the same data; the screen must reconnect to it by itself, with no call
		// from the test.
		box = new Box(new File("stubs/data"), null);
		box.start();
		waitReceived("9595 2002");
		waitFor("sync dialog gone after reconnecting", () -> !syncDialogShowing());
	}

	// player bar keys → 2004..2011, also after a pause and resume; back on MovieInfoFragment → Home1 and finish
	@Test
	public void playerBarAndBack() {
		MovieModeScreen m = movieMode();
		// Pausing and resuming first checks that the keys still reach the box afterwards.
		pauseAndResume(m);
		View root = m.getWindow().getDecorView();
		int[] ids = { R.id.volumn_add, R.id.volumn_red, R.id.pause_play, R.id.trick, R.id.subtitle,
				R.id.fast_forward, R.id.fast_backward, R.id.movie_show };
		// cmds[i] is what ids[i] must send; for example, R.id.trick sends 9595 2010.
		int[] cmds = { 2004, 2005, 2006, 2010, 2009, 2007, 2008, 2011 };
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < ids.length; i++) {
			click(root, ids[i]);
			expected.add("9595 " + cmds[i]);
			// Waiting after each click keeps the sends in click order, which the list comparison
			// below relies on.
			waitReceived("9595 " + cmds[i]);
		}
		List<String> keys = box.received();
		// Heartbeats and lines of other kinds are dropped, so the comparison checks the key lines
		// alone, exactly and in order.
		keys.removeIf(l -> !l.startsWith("9595 ") || l.equals("9595 2002"));
		assertEquals(expected, keys);

		click(root, R.id.movie_back);
		assertEquals(Home1.class.getName(), nextStarted(m).getComponent().getClassName());
		assertTrue(m.isFinishing());
	}

	// 12 movies in 2 pages with a poster; screening type/area/clear; search by initials; back
	@Test
	public void libraryScreeningSearchAndPosters() {
		MovieModeScreen m = movieMode();
		waitRows(m, 2, PAGE1);
		waitFor("poster of 钢铁守卫 loaded", () -> ((ImageView) cell(m, 0).findViewById(R.id.movie_photo))
				.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		assertFalse(((ImageView) cell(m, 2).findViewById(R.id.movie_photo)).getDrawable()
				instanceof RoundedBitmapDisplayer.RoundedDrawable); // 爱在春天 has no poster
		Movie noId = new Movie();
		noId.setTitle("无编号");
		// A row built fresh by the adapter for position 0 must load 钢铁守卫's poster too.
		ImageView photo = (ImageView) page(m).getAdapter().getView(0, null, page(m)).findViewById(R.id.movie_photo);
		waitFor("钢铁守卫's poster in a new row", () -> photo.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		// Reusing that row as convertView for a movie with no id must clear the old poster, so a
		// recycled row never shows the previous movie's image.
		new MovieAdapter(m, Arrays.asList(noId)).getView(0, (View) photo.getParent(), page(m)); // recycled for id 0
		assertFalse(photo.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		pager(m).setCurrentItem(1);
		waitRows(m, 2, "未来城市", "小猫历险", "城市英雄", "海边约会");

		// Type and area narrow together: 动作 gives three movies, adding 香港 leaves one, and
		// clear_screening brings back both full pages.
		click(center(m), R.id.movie_screening);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ScreeningDialodg && dialog.isShowing());
		View screening = dialog.getWindow().getDecorView();
		click(screening, R.id.movie_type_1); // 动作
		waitRows(m, 1, "钢铁守卫", "追击", "城市英雄");
		click(screening, R.id.movie_area_2); // 香港
		waitRows(m, 1, "追击");
		click(screening, R.id.clear_screening);
		waitRows(m, 2, PAGE1);
		dialog.cancel();

		click(center(m), R.id.movie_search);
		shown(m, MovieSearchFragment.class);
		// Search by spelling initials: X matches 星际远航 and 小猫历险 on a single page.
		type(center(m), R.id.movie_spell, "X");
		click(center(m), R.id.movie_spell_search);
		waitRows(m, 1, "星际远航", "小猫历险");
		// From the search fragment, back returns to MovieInfoFragment with the full list and keeps
		// the activity open.
		click(m.getWindow().getDecorView(), R.id.movie_back);
		shown(m, MovieInfoFragment.class);
		waitRows(m, 2, PAGE1);
		assertFalse(m.isFinishing());
	}

	// a movie's bg → MovieInfoDialodg with its title and info; play → 2012 <id>; close
	@Test
	public void movieDetailsPlayAndClose() {
		MovieModeScreen m = movieMode();
		waitRows(m, 2, PAGE1);
		cell(m, 3).findViewById(R.id.bg).performClick(); // 星际远航, id 4
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MovieInfoDialodg && dialog.isShowing());
		assertEquals("星际远航", ((TextView) dialog.findViewById(R.id.movie_name)).getText().toString());
		assertEquals("飞船船员寻找新家园。", ((TextView) dialog.findViewById(R.id.movie_info)).getText().toString());
		dialog.findViewById(R.id.player).performClick();
		// The play command carries the movie's id after 2012.
		waitReceived("9595 2012 4");
		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());
	}

	// ---------------------------------------------------------------- helpers

	/** Home1 (launcher) connected and its movie tile clicked: the Intent it started. */
	private static Intent movieIntent() {
		Home1 home = startConnected(Home1.class, null);
		click(home.getWindow().getDecorView(), R.id.movie_mode);
		// MovieModeScreen gets the Intent Home1 started, so it opens just as it would from a tap
		// on the tile.
		return nextStarted(home);
	}

	private static MovieModeScreen movieMode() {
		MovieModeScreen m = startConnected(MovieModeScreen.class, movieIntent());
		shown(m, MovieInfoFragment.class);
		return m;
	}

	private static Fragment centerFragment(MovieModeScreen m) {
		return m.getSupportFragmentManager().findFragmentById(R.id.center);
	}

	private static View center(MovieModeScreen m) {
		return centerFragment(m).getView();
	}

	private static void shown(MovieModeScreen m, Class<?> type) {
		// A fragment can sit in the manager before it is resumed or has a view, so all three
		// conditions are required.
		waitFor(type.getSimpleName() + " in R.id.center", () -> type.isInstance(centerFragment(m))
				&& centerFragment(m).isResumed() && center(m) != null);
	}

	private static ViewPager pager(MovieModeScreen m) {
		return (ViewPager) center(m).findViewById(R.id.movie_pager);
	}

	/** The grid of the page movie_pager shows now, or null before its movies came. */
	private static GridView page(MovieModeScreen m) {
		Fragment c = centerFragment(m);
		if (c == null || c.getView() == null || pager(m).getAdapter() == null) {
			return null;
		}
		// Among the pager's child fragments, the one with a true user-visible hint is the page
		// shown now; a grid whose adapter is unset has no movies yet.
		for (Fragment f : c.getChildFragmentManager().getFragments()) {
			if (f != null && f.getUserVisibleHint() && f.getView() instanceof GridView
					&& ((GridView) f.getView()).getAdapter() != null) {
				return (GridView) f.getView();
			}
		}
		return null;
	}

	/** The titles the current page's laid-out cells show. */
	private static List<String> rows(MovieModeScreen m) {
		List<String> titles = new ArrayList<>();
		GridView grid = page(m);
		// Only laid-out children count, so titles come from cells actually placed on screen.
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.movie_name)).getText().toString());
		}
		return titles;
	}

	private static int pages(MovieModeScreen m) {
		// -1 when there is no pager or adapter yet, a value no real page count can equal.
		return pager(m) == null || pager(m).getAdapter() == null ? -1 : pager(m).getAdapter().getCount();
	}

	private static void waitRows(MovieModeScreen m, int pageCount, String... titles) {
		List<String> want = Arrays.asList(titles);
		try {
			waitFor("movies " + want, () -> pages(m) == pageCount && want.equals(rows(m)));
		} catch (AssertionError e) {
			assertEquals("pages", pageCount, pages(m));
			assertEquals(want, rows(m));
			throw e;
		}
	}

	private static View cell(MovieModeScreen m, int position) {
		// Waits until the grid has laid out at least position + 1 cells.
		waitFor("cell " + position, () -> page(m) != null && page(m).getChildCount() > position);
		return page(m).getChildAt(position);
	}
}
