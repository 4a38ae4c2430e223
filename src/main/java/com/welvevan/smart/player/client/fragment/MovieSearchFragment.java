/*
 * Shows movie posters in a ViewPager, filtered by first letters the user types. Each load runs
 * PageTask off the main thread to get the total page count from MovieUtil. It then installs a new
 * MoviePagerAdapter built from that count and the same letters. A load starts on every onStart and
 * on each search click, and any pending task is cancelled first so only the latest one sets the
 * adapter.
 */
package com.welvevan.smart.player.client.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.pager.adpter.MoviePagerAdapter;
import com.welvevan.smart.player.client.util.MovieUtil;

import java.lang.reflect.Field;

/**
 * 影片搜索：按影片名首字母查询的海报分页
 */
public class MovieSearchFragment extends Fragment implements
		View.OnClickListener {

	private static final String TAG = "MovieSearchFragment";
	// 查询影片首字母
	private String spellStr = "";

	/**
	 * 影片单例
	 */
	private MovieUtil movieInstance = MovieUtil.getInstance();
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 查询总页数
	 */
	private PageTask pageTask;
	/**
	 * 首字母输入框
	 */
	private EditText spellEdit;
	/**
	 * 影片分页
	 */
	private ViewPager moviePager;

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
		View view = inflater.inflate(R.layout.movie_search_fragment,
				container, false);
		spellEdit = (EditText) view.findViewById(R.id.movie_spell);
		view.findViewById(R.id.movie_spell_search).setOnClickListener(this);
		moviePager = (ViewPager) view.findViewById(R.id.movie_pager);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on each start, so coming back to the fragment queries the page count again with the
		// last entered letters.
		loadPager();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (pageTask != null) {
			pageTask.cancel(true);
		}
	}

	// 通过反射清空子FragmentManager
	@Override
	public void onDetach() {
		super.onDetach();

		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			// Clears the support Fragment's private child FragmentManager field by reflection; if
			// the field cannot be found or set, the error is rethrown unchecked and detaching
			// fails.
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.movie_spell_search:
			// Trimmed, so " ab " searches "ab"; an empty box gives "", the value a new fragment
			// starts with.
			spellStr = spellEdit.getText().toString().trim();
			lodg("[onClick]......spellStr===>" + spellStr);
			loadPager();
			break;

		default:
			break;
		}
	}

	private void loadPager() {
		// A cancelled task skips onPostExecute, so a slow earlier count cannot replace the adapter
		// set by a newer search.
		if (pageTask != null) {
			pageTask.cancel(true);
		}
		pageTask = new PageTask(spellStr);
		pageTask.execute();
	}

	/**
	 * 查询总页数并设置分页
	 */
	class PageTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Captured when the task is built, so a later click does not change the letters this task
		 * queries with.
		 */
		private String spell;

		public PageTask(String spell) {
			this.spell = spell;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return movieInstance.getMovieTotalPage(mContext, "", "", "", spell);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			lodg("[onPostExecute]......totalPage===>" + result);

			MoviePagerAdapter adapter = new MoviePagerAdapter(mContext,
					getChildFragmentManager(), "", "", "", spell, result);
			moviePager.setAdapter(adapter);
		}
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
