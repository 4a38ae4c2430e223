/*
 * Cloud song book screen that keeps six search conditions in fields and mirrors them into
 * LastData. setSearch must run before the view exists. onCreateView restores the spinners and text
 * fields from those values and starts a TotalTask, which fetches the page count off the main
 * thread, installs a CloundPagerAdapter and jumps to the stored page. Every change of condition
 * goes through search(), which cancels the running task and starts a new one from page 1. Page
 * swipes update only the page number.
 */
package com.welvevan.smart.player.client.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.LastData;
import com.welvevan.smart.player.client.pager.adpter.CloundPagerAdapter;
import com.welvevan.smart.player.client.util.CloundUtil;

import java.util.Arrays;

/**
 * 云歌本：按字数、语种、分类、拼音首字母和歌星名查询，分页显示
 */
@SuppressLint("InflateParams")
public class CloundFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, ViewPager.OnPageChangeListener {

	private static final String TAG = "CloundFragment";
	// 歌名字数，0 为全部
	private int words;
	// 语种代码，0 为全部
	private int language;
	// 查询歌名首字母
	private String spellStr;
	// 歌星名
	private String singerName;
	// 分类代码，"" 为全部
	private String sortType;
	// 当前页（页码，从 1 开始；ViewPager 的位置加 1）
	private int pageIndex;

	/**
	 * 云歌本单例
	 */
	private CloundUtil cloundInstance = CloundUtil.getInstance();
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 查询总页数
	 */
	private TotalTask totalTask;
	private ViewPager viewPager;
	private Spinner wordsSpinner, languageSpinner, sortSpinner;
	private EditText spellEdit, singerEdit;
	// 语种和分类代码；选项 0 为全部，选项 i 对应代码 i-1
	private String[] languageCodes, sortCodes;

	/**
	 * Must be called before the view is created. The values are kept in LastData for goBack.
	 */
	public void setSearch(int words, int language, String spellStr,
			String singerName, String sortType, int pageIndex) {
		this.words = words;
		this.language = language;
		this.spellStr = spellStr;
		this.singerName = singerName;
		this.sortType = sortType;
		this.pageIndex = pageIndex;

		LastData.cloundWords = words;
		LastData.cloundLanguge = language;
		LastData.cloundSpellStr = spellStr;
		LastData.cloundSingerName = singerName;
		LastData.cloundSortType = sortType;
		LastData.cloundPageIndex = pageIndex;
	}

	// 设置Context
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	// 初始化View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.song_clound_fragment, null);
		languageCodes = getResources().getStringArray(
				R.array.song_language_codes);
		sortCodes = getResources().getStringArray(R.array.song_sort_codes);
		wordsSpinner = (Spinner) view.findViewById(R.id.song_words);
		// The spinner position equals the word count value, with position 0 meaning all.
		wordsSpinner.setSelection(words);
		wordsSpinner.setOnItemSelectedListener(this);
		languageSpinner = (Spinner) view
				.findViewById(R.id.song_clound_language);
		// The language code is looked up in the codes array and shifted by one to allow for the
		// leading all entry. Example: if code 7 sits at index 3, position 4 is selected. A value
		// not in the array gives indexOf -1, which lands on position 0.
		languageSpinner.setSelection(Arrays.asList(languageCodes).indexOf(
				String.valueOf(language)) + 1);
		languageSpinner.setOnItemSelectedListener(this);
		sortSpinner = (Spinner) view.findViewById(R.id.song_clound_sort);
		// Same shift for the sort code; an empty sortType that is absent from sortCodes gives -1
		// and selects position 0.
		sortSpinner.setSelection(Arrays.asList(sortCodes).indexOf(sortType) + 1);
		sortSpinner.setOnItemSelectedListener(this);
		spellEdit = (EditText) view.findViewById(R.id.song_spell);
		spellEdit.setText(spellStr);
		singerEdit = (EditText) view.findViewById(R.id.song_clound_singer);
		singerEdit.setText(singerName);
		view.findViewById(R.id.song_search).setOnClickListener(this);
		viewPager = (ViewPager) view.findViewById(R.id.song_pager);
		viewPager.addOnPageChangeListener(this);

		// Each newly created view starts its own count query, so the pager is filled again
		// whenever the view is rebuilt.
		totalTask = new TotalTask();
		totalTask.execute();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (totalTask != null) {
			// A cancelled task skips onPostExecute and never touches the destroyed ViewPager.
			totalTask.cancel(true);
		}
	}

	// 选中的语种代码，0 为全部
	private int selectedLanguage() {
		int position = languageSpinner.getSelectedItemPosition();
		// Reverses the mapping in onCreateView: position p reads languageCodes[p-1]. parseInt
		// throws NumberFormatException if that entry is not a plain integer.
		return position > 0 ? Integer.parseInt(languageCodes[position - 1])
				: 0;
	}

	// 选中的分类代码，"" 为全部
	private String selectedSort() {
		int position = sortSpinner.getSelectedItemPosition();
		return position > 0 ? sortCodes[position - 1] : "";
	}

	/**
	 * 条件改变：保存条件，重新查询总页数，从第一页显示
	 */
	private void search() {
		// Reads all five widgets together, so pressing the button also applies spinner changes.
		// Text is trimmed, so a field holding only spaces counts as empty.
		setSearch(wordsSpinner.getSelectedItemPosition(), selectedLanguage(),
				spellEdit.getText().toString().trim(), singerEdit.getText()
						.toString().trim(), selectedSort(), 1);
		// The old task is cancelled, so a late result for the previous conditions cannot replace
		// the adapter after the new one.
		if (totalTask != null) {
			totalTask.cancel(true);
		}
		totalTask = new TotalTask();
		totalTask.execute();
	}

	// 查询按钮
	@Override
	public void onClick(View v) {
		search();
	}

	// 字数、语种、分类选择；首次布局时回调的是当前条件，不重新查询
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Spinner fires this for the selections set in onCreateView; comparing with the stored
		// conditions ignores those calls. Example: after setSearch(0, 0, "", "", "", 1) the first
		// callback sees position 0, language 0 and "", so no search runs.
		if (wordsSpinner.getSelectedItemPosition() != words
				|| selectedLanguage() != language
				|| !selectedSort().equals(sortType)) {
			search();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	// 记录当前页
	@Override
	public void onPageSelected(int position) {
		// ViewPager positions start at 0 and stored page numbers start at 1, hence the +1 in both
		// places.
		pageIndex = position + 1;
		LastData.cloundPageIndex = position + 1;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 查询总页数，然后设置分页适配器
	 */
	class TotalTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Runs on a worker thread and reads the condition fields directly, so it uses the
			// values search() stored just before starting it.
			return cloundInstance.getCloundTotalPage(mContext, words, language,
					spellStr, singerName, sortType);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			lodg("[onPostExecute]......totalPage===>" + result);
			// A new adapter is built for each result because it receives the conditions and the
			// page count through its constructor.
			viewPager.setAdapter(new CloundPagerAdapter(mContext,
					getChildFragmentManager(), words, language, spellStr,
					singerName, sortType, result));
			// Converts the 1-based page to a position. Example: setSearch(..., 3) opens at
			// position 2. After search() the position is 0. false skips the scroll animation.
			viewPager.setCurrentItem(pageIndex - 1, false);
		}
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
