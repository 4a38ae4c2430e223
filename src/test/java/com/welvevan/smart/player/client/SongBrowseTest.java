/*
 * Drives the song screen SongModeScreen, reached by clicking Home1's song tile, through its menu
 * screens: songs by name, singers, languages, sorts, ranking, cloud songs with download, and the
 * back path. It also calls SongUtil, CloundUtil and SingerUtil directly to check how they build
 * filters. Each screen shows a fragment in R.id.center holding a ViewPager, whose pages are child
 * fragments with a GridView. The helpers find the page shown now and read names from views its
 * adapter builds for every position. rebuildPage destroys and recreates a page's view to check
 * that its rows come back.
 */
package com.welvevan.smart.player.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvevan.smart.player.client.been.Clound;
import com.welvevan.smart.player.client.been.Download;
import com.welvevan.smart.player.client.been.DownloadList;
import com.welvevan.smart.player.client.been.Singer;
import com.welvevan.smart.player.client.been.Song;
import com.welvevan.smart.player.client.deep.Home1;
import com.welvevan.smart.player.client.deep.SongModeScreen;
import com.welvevan.smart.player.client.fragment.CloundFragment;
import com.welvevan.smart.player.client.fragment.DownloadFragment;
import com.welvevan.smart.player.client.fragment.HomeFragment;
import com.welvevan.smart.player.client.fragment.LanguageDetailFragment;
import com.welvevan.smart.player.client.fragment.LanguageFragment;
import com.welvevan.smart.player.client.fragment.PointFragment;
import com.welvevan.smart.player.client.fragment.RankingFragment;
import com.welvevan.smart.player.client.fragment.SingerDetailFragment;
import com.welvevan.smart.player.client.fragment.SingerFragment;
import com.welvevan.smart.player.client.fragment.SongNameFragment;
import com.welvevan.smart.player.client.fragment.SortDetailFragment;
import com.welvevan.smart.player.client.fragment.SortFragment;
import com.welvevan.smart.player.client.myinterface.impl.SongScreenService;
import com.welvevan.smart.player.client.util.CloundUtil;
import com.welvevan.smart.player.client.util.SingerUtil;
import com.welvevan.smart.player.client.util.SongUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SongBrowseTest extends BoxTestBase {

	/**
	 * Song names on the first page of the by-name list, nine per page; the same nine also open the
	 * 国语 list.
	 */
	private static final String[] FIRST_NINE = { "月光小路", "春天的风", "远方", "海边的歌", "回家", "星星", "小花园",
			"雨后彩虹", "老街" };

	@Test
	public void songMenuOpensEachBrowseScreen() {
		SongModeScreen s = songMode();
		// Each row pairs a menu button with the fragment it must open in R.id.center.
		Object[][] menu = { { R.id.song_menu_name, SongNameFragment.class },
				{ R.id.song_menu_singer, SingerFragment.class }, { R.id.song_menu_language, LanguageFragment.class },
				{ R.id.song_menu_sort, SortFragment.class }, { R.id.song_menu_ranking, RankingFragment.class },
				{ R.id.song_menu_clound, CloundFragment.class }, { R.id.song_menu_download, DownloadFragment.class } };
		for (Object[] item : menu) {
			click(center(s), (Integer) item[0]);
			Class<?> type = (Class<?>) item[1];
			shown(s, type);
			// SongScreenService.currentFragmentName must track the simple name of the shown
			// fragment.
			assertEquals(type.getSimpleName(), SongScreenService.currentFragmentName);
			// Back from each browse screen returns to HomeFragment before the next button is
			// tried.
			s.onBackClick(null);
			shown(s, HomeFragment.class);
		}
	}

	@Test
	public void songsByNamePagedAndFilteredBySpellingAndWords() {
		SongModeScreen s = songMode();
		click(center(s), R.id.song_menu_name);
		shown(s, SongNameFragment.class);
		waitRows(s, 3, FIRST_NINE);
		// The rows must survive the page view being destroyed and rebuilt.
		rebuildPage(s, 3, FIRST_NINE);
		// Spelling X plus song_search narrows three pages to one page of six songs.
		type(center(s), R.id.song_spell, "X");
		click(center(s), R.id.song_search);
		waitRows(s, 1, "星星", "小花园", "戏台", "雪之夜", "星空下", "小白船");
		((Spinner) center(s).findViewById(R.id.song_words)).setSelection(3);
		// song_words at position 3 narrows that same search to four songs, so both filters apply
		// together.
		waitRows(s, 1, "小花园", "雪之夜", "星空下", "小白船");
	}

	@Test
	public void singersByCategoryAndTheirSongs() {
		SongModeScreen s = songMode();
		click(center(s), R.id.song_menu_singer);
		shown(s, SingerFragment.class);
		waitRows(s, 2, "李明", "王强", "张丽", "陈静", "黄家伟", "林慧", "Tom Lane", "Anna Bell");
		((Spinner) center(s).findViewById(R.id.song_singer_type)).setSelection(1); // 大陆男歌星 DL/M
		waitRows(s, 1, "李明", "王强");
		GridView grid = page(s);
		// Position and id 1 pick the second singer, 王强, whose detail screen lists his two songs.
		grid.performItemClick(cell(s, 1), 1, 1);
		shown(s, SingerDetailFragment.class);
		assertEquals("王强", ((TextView) center(s).findViewById(R.id.song_title)).getText().toString());
		waitRows(s, 1, "海边的歌", "回家");
		rebuildPage(s, 1, "海边的歌", "回家");
		// a song row's singer button opens the same singer's songs
		click(s.getWindow().getDecorView(), R.id.home);
		shown(s, HomeFragment.class);
		click(center(s), R.id.song_menu_name);
		shown(s, SongNameFragment.class);
		waitRows(s, 3, FIRST_NINE);
		cell(s, 3).findViewById(R.id.checked).performClick(); // 海边的歌 / 王强
		// The row's checked button opens the same SingerDetailFragment the singer grid opened.
		shown(s, SingerDetailFragment.class);
		assertEquals("王强", ((TextView) center(s).findViewById(R.id.song_title)).getText().toString());
		waitRows(s, 1, "海边的歌", "回家");
	}

	@Test
	public void languageOpensItsSongs() {
		SongModeScreen s = songMode();
		click(center(s), R.id.song_menu_language);
		shown(s, LanguageFragment.class);
		GridView types = (GridView) center(s).findViewById(R.id.song_type_list);
		// Waits for all six language cells to be laid out before one is read or clicked.
		waitFor("the language grid", () -> types.getChildCount() == 6);
		assertEquals("国语", ((TextView) types.getChildAt(0)).getText().toString());
		types.performItemClick(types.getChildAt(0), 0, 0);
		shown(s, LanguageDetailFragment.class);
		assertEquals("国语", ((TextView) center(s).findViewById(R.id.song_title)).getText().toString());
		// Twelve 国语 songs: nine on page one, three on page two.
		waitRows(s, 2, FIRST_NINE);
		rebuildPage(s, 2, FIRST_NINE);
		pager(s).setCurrentItem(1);
		waitRows(s, 2, "星空下", "追梦", "小白船");
	}

	@Test
	public void sortOpensItsSongs() {
		SongModeScreen s = songMode();
		click(center(s), R.id.song_menu_sort);
		shown(s, SortFragment.class);
		GridView types = (GridView) center(s).findViewById(R.id.song_type_list);
		waitFor("the sort grid", () -> types.getChildCount() == 6);
		// Position 2 of the sort grid is 儿童歌曲, which has three songs.
		assertEquals("儿童歌曲", ((TextView) types.getChildAt(2)).getText().toString());
		types.performItemClick(types.getChildAt(2), 2, 2);
		shown(s, SortDetailFragment.class);
		assertEquals("儿童歌曲", ((TextView) center(s).findViewById(R.id.song_title)).getText().toString());
		waitRows(s, 1, "星星", "小花园", "小白船");
		rebuildPage(s, 1, "星星", "小花园", "小白船");
	}

	@Test
	public void rankingShowsMostSungFirst() {
		SongModeScreen s = songMode();
		click(center(s), R.id.song_menu_ranking);
		shown(s, RankingFragment.class);
		String[] ranking = { "星星", "月光小路", "星空下", "城市夜色", "春天的风", "Hello", "海边的歌", "追梦", "Sunny" };
		// Most sung first; only the first of the three pages is checked.
		waitRows(s, 3, ranking);
		rebuildPage(s, 3, ranking);
	}

	@Test
	public void cloudFiltersAndDownload() {
		SongModeScreen s = songMode();
		click(center(s), R.id.song_menu_clound);
		shown(s, CloundFragment.class);
		String[] cloud = { "新的旅程", "晚风", "花开时", "月亮船", "港湾", "长夜", "渔港", "Moon", "Sky" };
		waitRows(s, 2, cloud);
		rebuildPage(s, 2, cloud);
		Spinner language = (Spinner) center(s).findViewById(R.id.song_clound_language);
		Spinner sort = (Spinner) center(s).findViewById(R.id.song_clound_sort);
		language.setSelection(1); // 国语
		// 国语 alone leaves five cloud songs on one page; adding 儿童歌曲 below leaves two.
		waitRows(s, 1, "新的旅程", "晚风", "花开时", "月亮船", "夏日");
		sort.setSelection(3); // 儿童歌曲
		waitRows(s, 1, "花开时", "月亮船");
		// Both spinners go back to position 0 so the singer search runs without the earlier
		// filters.
		language.setSelection(0);
		sort.setSelection(0);
		type(center(s), R.id.song_clound_singer, "Tom Lane");
		click(center(s), R.id.song_search);
		waitRows(s, 1, "Moon");
		// The singer field is cleared so the spelling search does not combine with it.
		type(center(s), R.id.song_clound_singer, "");
		type(center(s), R.id.song_spell, "S");
		click(center(s), R.id.song_search);
		waitRows(s, 1, "Sky", "Star");
		// State texts come from string resources, so the test follows any change to their wording.
		String downloading = s.getString(R.string.downloading), waiting = s.getString(R.string.wait_download),
				none = s.getString(R.string.not_download);
		cell(s, 1).findViewById(R.id.bg).performClick(); // Star
		// Clicking Star sends its id 20011; only Star becomes downloading, and Sky stays not
		// downloaded.
		waitReceived("9596 1005 20011");
		waitStates(s, none, downloading);
		cell(s, 0).findViewById(R.id.bg).performClick(); // Sky
		waitReceived("9596 1005 20009");
		// Star is still downloading, so Sky, id 20009, waits.
		waitStates(s, waiting, downloading);
		// DownloadList keeps both in click order.
		assertEquals(Arrays.asList(new Download(20011), new Download(20009)), DownloadList.getDowmloadList());
	}

	@Test
	public void backRestoresListScreensFromLastData() {
		SongModeScreen s = songMode();
		click(center(s), R.id.song_menu_name);
		shown(s, SongNameFragment.class);
		waitRows(s, 3, FIRST_NINE);
		// Page two is the one that must be restored after point and back.
		pager(s).setCurrentItem(1);
		String[] page2 = { "城市夜色", "一路同行", "风中的约定", "茶山情歌", "戏台", "Sunny", "Go Home", "Rain", "Blue" };
		waitRows(s, 3, page2);
		click(s.getWindow().getDecorView(), R.id.point);
		shown(s, PointFragment.class);
		s.onBackClick(null);
		shown(s, SongNameFragment.class);
		// Back restores the list from its last data, on the same page index 1.
		waitRows(s, 3, page2);
		assertEquals(1, pager(s).getCurrentItem());
		// a filter, then a singer opened from a row's singer button, then back
		type(center(s), R.id.song_spell, "Y");
		((Spinner) center(s).findViewById(R.id.song_words)).setSelection(2);
		// Spelling Y with song_words at 2 gives two songs.
		waitRows(s, 1, "远方", "樱花");
		cell(s, 1).findViewById(R.id.checked).performClick(); // 樱花 / 美雪
		shown(s, SingerDetailFragment.class);
		waitRows(s, 1, "樱花", "雪之夜");
		s.onBackClick(null);
		shown(s, SongNameFragment.class);
		// Back from the singer restores the filtered rows, the typed Y and the spinner position.
		waitRows(s, 1, "远方", "樱花");
		assertEquals("Y", ((EditText) center(s).findViewById(R.id.song_spell)).getText().toString());
		assertEquals(2, ((Spinner) center(s).findViewById(R.id.song_words)).getSelectedItemPosition());
		s.onBackClick(null);
		shown(s, HomeFragment.class);
		s.onBackClick(null);
		// Back from HomeFragment finishes the activity.
		assertTrue(s.isFinishing());
	}

	@Test // the URL filters of SongUtil / CloundUtil / SingerUtil
	public void urlFiltersLeaveOutEmptyValuesAndEscapeSpaces() {
		SongUtil song = SongUtil.getInstance();
		// Empty strings and nulls as filters must give the same count, so both are left out of the
		// URL.
		assertEquals(3, song.getSongTotalPage(context, 0, 0, "", "", ""));
		assertEquals(3, song.getSongTotalPage(context, 0, 0, null, null, null));
		// Tom Lane contains a space, which must be escaped for the request to match his one page.
		assertEquals(1, song.getSongTotalPage(context, 0, 0, "", "Tom Lane", ""));
		assertEquals(Arrays.asList("Sunny", "Go Home"),
				songNames(song.getSongInfo(context, 0, 0, null, "Tom Lane", null, 1)));
		assertEquals(Arrays.asList("Go Home"), songNames(song.getSongInfo(context, 0, 4, "2", "Tom Lane", "G", 1)));
		// A singer with no songs gives zero pages.
		assertEquals(0, song.getSongTotalPage(context, 0, 0, "", "Nobody", ""));
		// Blue & Sky, with a space and an ampersand, must still match its one page.
		assertEquals(1, song.getSongTotalPage(context, 0, 0, "", "Blue & Sky", ""));
		assertEquals(0, song.getSongInfo(context, 9, 0, "", "", "", 1).size());
		CloundUtil clound = CloundUtil.getInstance();
		assertEquals(2, clound.getCloundTotalPage(context, 0, 0, "", "", ""));
		assertEquals(2, clound.getCloundTotalPage(context, 0, 0, null, null, null));
		List<Clound> moon = clound.getCloundInfo(context, 0, 0, null, "Tom Lane", null, 1);
		assertEquals(1, moon.size());
		assertEquals("Moon", moon.get(0).getSongName());
		assertEquals(0, clound.getCloundTotalPage(context, 0, 7, "", "", ""));
		SingerUtil singer = SingerUtil.getInstance();
		assertEquals(2, singer.getSingerTotal(context, "", "STP", "ATP"));
		assertEquals(2, singer.getSingerTotal(context, null, "STP", "ATP"));
		// Filters T, M and OM leave only Tom Lane.
		List<Singer> om = singer.getSingerInfo(context, "T", "M", "OM", 1);
		assertEquals(1, om.size());
		assertEquals("Tom Lane", om.get(0).getSingerName());
		assertEquals(0, singer.getSingerTotal(context, "", "STP", "XX"));
	}

	// ---------------------------------------------------------------- helpers

	/** Home1 (launcher) connected, its song tile clicked, and the SongModeScreen it started, connected. */
	private SongModeScreen songMode() {
		Home1 home = startConnected(Home1.class, null);
		click(home.getWindow().getDecorView(), R.id.song_mode);
		// startConnected gets the Intent Home1 started, so the screen opens just as it would from
		// a tap on the song tile.
		SongModeScreen s = startConnected(SongModeScreen.class, nextStarted(home));
		shown(s, HomeFragment.class);
		return s;
	}

	private static Fragment centerFragment(SongModeScreen s) {
		return s.getSupportFragmentManager().findFragmentById(R.id.center);
	}

	private static View center(SongModeScreen s) {
		return centerFragment(s).getView();
	}

	/** Waits until R.id.center holds a resumed fragment of the type. */
	private static void shown(SongModeScreen s, Class<?> type) {
		waitFor(type.getSimpleName() + " in R.id.center", () -> type.isInstance(centerFragment(s))
				&& centerFragment(s).isResumed() && center(s) != null);
	}

	private static ViewPager pager(SongModeScreen s) {
		return (ViewPager) center(s).findViewById(R.id.song_pager);
	}

	/** The GridView of the page song_pager shows now (its primary item), or null before its rows came. */
	private static GridView page(SongModeScreen s) {
		Fragment c = centerFragment(s);
		// null until the list fragment has a view and the pager has an adapter.
		if (c == null || c.getView() == null || pager(s).getAdapter() == null) {
			return null;
		}
		// The child fragment with a true user-visible hint is the page the pager shows now;
		// FragmentPagerAdapter sets that hint on its primary item.
		for (Fragment f : c.getChildFragmentManager().getFragments()) {
			if (f != null && f.getUserVisibleHint() && f.getView() instanceof GridView
					&& ((GridView) f.getView()).getAdapter() != null) {
				return (GridView) f.getView();
			}
		}
		return null;
	}

	/** The names the current page's cells show (song name, or singer name in the singer grid). */
	private static List<String> rows(SongModeScreen s) {
		List<String> names = new ArrayList<>();
		GridView grid = page(s);
		// Builds a view for every adapter position rather than reading laid-out children, so rows
		// off screen count too.
		for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			TextView name = (TextView) cell.findViewById(R.id.song_name);
			// Singer grids have no song_name view, so their singer_name is read instead.
			names.add((name != null ? name : (TextView) cell.findViewById(R.id.singer_name)).getText().toString());
		}
		return names;
	}

	private static int pages(SongModeScreen s) {
		// -1 when there is no pager or adapter yet, which no expected page count equals.
		return pager(s) == null || pager(s).getAdapter() == null ? -1 : pager(s).getAdapter().getCount();
	}

	/** Waits until the pager has the page count and its current page shows exactly these rows. */
	private static void waitRows(SongModeScreen s, int pageCount, String... names) {
		List<String> want = Arrays.asList(names);
		try {
			waitFor("rows " + want, () -> pages(s) == pageCount && want.equals(rows(s)));
		} catch (AssertionError e) {
			assertEquals("pages", pageCount, pages(s));
			assertEquals(want, rows(s));
			throw e;
		}
	}

	/**
	 * Detaches the current page's list fragment and attaches it again, twice, so its view is
	 * destroyed and rebuilt while it stays attached; then waits for the same rows.
	 */
	private static void rebuildPage(SongModeScreen s, int pageCount, String... names) {
		FragmentManager fm = centerFragment(s).getChildFragmentManager();
		GridView grid = page(s);
		Fragment list = null;
		// The page fragment is the one whose view is the grid shown now.
		for (Fragment f : fm.getFragments()) {
			if (f != null && f.getView() == grid) {
				list = f;
			}
		}
		for (int i = 0; i < 2; i++) {
			// commitNow runs each transaction at once, so the view is gone after detach and
			// rebuilt after attach before the next step.
			fm.beginTransaction().detach(list).commitNow();
			fm.beginTransaction().attach(list).commitNow();
		}
		waitRows(s, pageCount, names);
	}

	/** The cell the current page's grid has laid out at the position. */
	private static View cell(SongModeScreen s, int position) {
		// Waits until at least position + 1 cells are laid out.
		waitFor("cell " + position, () -> page(s) != null && page(s).getChildCount() > position);
		return page(s).getChildAt(position);
	}

	/** Waits until the laid-out cloud rows show these download states. */
	private static void waitStates(SongModeScreen s, String... states) {
		List<String> want = Arrays.asList(states);
		waitFor("states " + want, () -> {
			List<String> got = new ArrayList<>();
			// Reads the state text of the first states.length laid-out cells; cell waits for each
			// of them to exist.
			for (int i = 0; i < states.length; i++) {
				got.add(((TextView) cell(s, i).findViewById(R.id.state)).getText().toString());
			}
			return want.equals(got);
		});
	}

	/**
	 * Song names in list order, for comparison with the expected lists.
	 */
	private static List<String> songNames(List<Song> songs) {
		List<String> names = new ArrayList<>();
		for (Song song : songs) {
			names.add(song.getSongName());
		}
		return names;
	}
}
