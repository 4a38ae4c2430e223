/*
 * Lists one singer's songs in a ViewPager, filtered by title length from a spinner and by first
 * letters typed into a box. setSinger supplies the singer and the starting filters and also copies
 * them into LastData. onCreateView shows these values and starts TotalTask, which gets the page
 * count from SongUtil. A changed spinner choice or a search click calls search, which saves the
 * new filters, resets to page 1 and restarts the task. Pages are 1-based in pageIndex and
 * LastData, while the ViewPager uses 0-based positions.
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
import android.widget.TextView;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.LastData;
import com.welvevan.smart.player.client.been.Singer;
import com.welvevan.smart.player.client.pager.adpter.SingerDetailPagerAdapter;
import com.welvevan.smart.player.client.util.SongUtil;

/**
 * 歌星的歌曲：按字数和拼音首字母查询，分页显示
 */
@SuppressLint("InflateParams")
public class SingerDetailFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		ViewPager.OnPageChangeListener {

	private static final String TAG = "SingerDetailFragment";
	// 歌星
	private Singer mSinger;
	// 歌名字数，0 为全部
	private int words;
	// 查询歌名首字母
	private String spellStr;
	// 当前页（页码，从 1 开始；ViewPager 的位置加 1）
	private int pageIndex;

	/**
	 * 歌曲单例
	 */
	private SongUtil songInstance = SongUtil.getInstance();
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 查询总页数
	 */
	private TotalTask totalTask;
	private ViewPager viewPager;
	private Spinner wordsSpinner;
	private EditText spellEdit;

	/**
	 * Must be called before the view is created. The values are kept in LastData for goBack.
	 */
	public void setSinger(Singer mSinger, int words, String spellStr,
			int pageIndex) {
		this.mSinger = mSinger;
		this.words = words;
		this.spellStr = spellStr;
		this.pageIndex = pageIndex;

		LastData.singer = mSinger;
		LastData.singerDetailWords = words;
		LastData.singerDetailSpellStr = spellStr;
		LastData.singerDetailPageIndex = pageIndex;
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
		View view = inflater.inflate(R.layout.song_search_fragment, null);
		((TextView) view.findViewById(R.id.song_title)).setText(mSinger
				.getSingerName());
		wordsSpinner = (Spinner) view.findViewById(R.id.song_words);
		// The word count is used directly as the spinner position, so words must lie within the
		// spinner's entries.
		wordsSpinner.setSelection(words);
		wordsSpinner.setOnItemSelectedListener(this);
		spellEdit = (EditText) view.findViewById(R.id.song_spell);
		spellEdit.setText(spellStr);
		view.findViewById(R.id.song_search).setOnClickListener(this);
		viewPager = (ViewPager) view.findViewById(R.id.song_pager);
		viewPager.addOnPageChangeListener(this);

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

	/**
	 * 条件改变：保存条件，重新查询总页数，从第一页显示
	 */
	private void search() {
		// The singer is kept and only the filters change; page 1 is stored so the view opens at
		// the start of the new result.
		setSinger(mSinger, wordsSpinner.getSelectedItemPosition(), spellEdit
				.getText().toString().trim(), 1);
		// A cancelled task skips onPostExecute, so an earlier query's count cannot replace the new
		// adapter.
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

	// 字数选择；首次布局时回调的是当前字数，不重新查询
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Example: setSinger with words 2 selects position 2, and the spinner's first callback
		// reports 2, so nothing is searched; picking 3 runs search and sets words to 3.
		if (position != words) {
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
		pageIndex = position + 1;
		LastData.singerDetailPageIndex = position + 1;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 查询总页数，然后设置分页适配器
	 */
	class TotalTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * The fields are read when the task runs, after search has updated them; the singer is
		 * passed by name, and 0 and "" fill the remaining SongUtil arguments.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			return songInstance.getSongTotalPage(mContext, words, 0, "",
					mSinger.getSingerName(), spellStr);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			lodg("[onPostExecute]......totalPage===>" + result);
			viewPager.setAdapter(new SingerDetailPagerAdapter(mContext,
					getChildFragmentManager(), words, mSinger, spellStr, result));
			// Converts the 1-based page back to a position: a restored page 3 opens at position 2,
			// and after a search the pager opens at position 0.
			viewPager.setCurrentItem(pageIndex - 1, false);
		}
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
