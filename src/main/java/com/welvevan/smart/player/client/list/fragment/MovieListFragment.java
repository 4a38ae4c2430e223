/*
 * Shows one page of movie posters in a grid. setMovieInfo stores the filter and the page, and each
 * onStart runs a MovieTask that queries MovieUtil off the main thread and hands the result to a
 * new MovieAdapter. onDestroyView cancels that task so a late result does not reach the torn-down
 * grid. Taps come back through the MovieAdapter callback and open a details dialog for the chosen
 * movie.
 */
package com.welvevan.smart.player.client.list.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.adpter.MovieAdapter;
import com.welvevan.smart.player.client.been.Movie;
import com.welvevan.smart.player.client.dialodg.MovieInfoDialodg;
import com.welvevan.smart.player.client.util.MovieUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 影片库的一页海报（MoviePagerAdapter的页面）
 */
@SuppressLint("InflateParams")
public class MovieListFragment extends Fragment implements MovieAdapter.CallBack {

	private static final String TAG = "MovieListFragment";
	// 影片类型
	private String typeStr;
	// 影片地区
	private String areaStr;
	// 影片年份
	private String yearStr;
	// 查询影片首字母
	private String spellStr;
	// 影片列表页码
	private int pageIndex;

	/**
	 * 影片单例
	 */
	private MovieUtil movieInstance = MovieUtil.getInstance();
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 查询影片
	 */
	private MovieTask movieTask;
	/**
	 * 影片列表
	 */
	private GridView movieListView;
	/**
	 * 影片适配器
	 */
	private MovieAdapter adapter;

	/**
	 * Must be called before the fragment starts, because MovieTask reads these fields in onStart.
	 * type, area and year are the screening labels ("" = all).
	 */
	public void setMovieInfo(String typeStr, String areaStr, String yearStr,
			String spellStr, int pageIndex) {
		this.typeStr = typeStr;
		this.areaStr = areaStr;
		this.yearStr = yearStr;
		this.spellStr = spellStr;
		this.pageIndex = pageIndex;
	}

	// 设置Context
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The Context from onAttach is used later by the task and the adapter; it is not cleared
		// on detach.
		mContext = activity;
	}

	// 初始化View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with a null parent, so no container layout params are applied, and
		// the root of movie_list must be a GridView for this cast to work.
		movieListView = (GridView) inflater.inflate(R.layout.movie_list, null);
		return movieListView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// A new task is made on each start because an AsyncTask can be executed only once, so
		// returning to the page reloads its list.
		movieTask = new MovieTask();
		movieTask.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (movieTask != null) {
			// cancel(true) may interrupt a running query, and a cancelled task gets onCancelled
			// instead of onPostExecute, so the destroyed grid is left alone.
			movieTask.cancel(true);
		}
	}

	// 通过反射清空子FragmentManager
	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Clears the support Fragment's private child manager by reflection; if the field is
			// missing or inaccessible, onDetach throws a RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 查询影片
	 */
	class MovieTask extends AsyncTask<Void, Void, List<Movie>> {

		/**
		 * 加载影片信息
		 */
		@Override
		protected List<Movie> doInBackground(Void... params) {
			// Runs on a worker thread and reads the filter fields at that moment, together with
			// the page number.
			return movieInstance.getMovieInfo(mContext,
					typeStr, areaStr, yearStr, spellStr, pageIndex);
		}

		/**
		 * 设置影片信息到列表
		 */
		@Override
		protected void onPostExecute(List<Movie> result) {
			super.onPostExecute(result);
			// result.size() is called here, so getMovieInfo must return a list, possibly empty,
			// never null.
			lodg("[onPostExecute]......size===>" + result.size());

			// Each load builds a fresh adapter and registers this fragment as its callback.
			adapter = new MovieAdapter(mContext, result);
			adapter.addCallBack(MovieListFragment.this);
			movieListView.setAdapter(adapter);
		}
	}

	/**
	 * 影片详情
	 */
	@Override
	public void demand(Movie mMovie) {
		// The dialog is built on getActivity(), so demand only works while the fragment is
		// attached.
		MovieInfoDialodg mDialodg = new MovieInfoDialodg(getActivity(),
				R.style.dialog, mMovie);
		mDialodg.showDialog();
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
