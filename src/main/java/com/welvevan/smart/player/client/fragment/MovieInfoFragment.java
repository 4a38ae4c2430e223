/*
 * Poster pager for the movie library, with three filters held in fields where an empty string
 * means all. onStart and each filter change reported by ScreeningDialodg go through loadPager.
 * loadPager cancels any running PageTask and starts one that copies the filters, counts the pages
 * off the main thread and installs a new MoviePagerAdapter. The search button opens
 * MovieSearchFragment through the movie IScreenService.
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

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.dialodg.ScreeningDialodg;
import com.welvevan.smart.player.client.myinterface.IScreenService;
import com.welvevan.smart.player.client.myinterface.impl.MovieServiceManager;
import com.welvevan.smart.player.client.pager.adpter.MoviePagerAdapter;
import com.welvevan.smart.player.client.util.MovieUtil;

import java.lang.reflect.Field;

/**
 * 影片库：按类型、地区、年份筛选的海报分页，可进入影片搜索
 */
public class MovieInfoFragment extends Fragment implements
		ScreeningDialodg.ScreeningCallBack, View.OnClickListener {

	private static final String TAG = "MovieInfoFragment";
	// 影片类型（""为全部）
	private String typeStr = "";
	// 影片地区（""为全部）
	private String areaStr = "";
	// 影片年份（""为全部）
	private String yearStr = "";

	/**
	 * 播放管理
	 */
	private final IScreenService screenService = MovieServiceManager
			.getScreenService();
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
		// attachToRoot is false, so the container's layout params apply and the fragment manager
		// adds the view itself.
		View view = inflater.inflate(R.layout.movie_info_fragment, container,
				false);
		view.findViewById(R.id.movie_screening).setOnClickListener(this);
		view.findViewById(R.id.movie_search).setOnClickListener(this);
		moviePager = (ViewPager) view.findViewById(R.id.movie_pager);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Loading here rather than in onCreateView runs the query again each time the fragment
		// starts, with the current filters.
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

		// After the field is nulled, the support library creates a new child manager the next time
		// getChildFragmentManager is called. If the field is absent, detaching throws a
		// RuntimeException.
		try {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.movie_screening:
			// Only the current type is passed in; the dialog reports all three filters back
			// through screeningChose.
			ScreeningDialodg mDialodg = new ScreeningDialodg(getActivity(),
					R.style.dialog, typeStr);
			mDialodg.addCallBack(this);
			mDialodg.showDialog();
			break;

		case R.id.movie_search:
			screenService.show(new MovieSearchFragment());
			break;

		default:
			break;
		}
	}

	/**
	 * 筛选条件改变
	 */
	@Override
	public void screeningChose(String type, String area, String year) {
		lodg("[screeningChose]......type===>" + type + " area===>" + area
				+ " year===>" + year);
		typeStr = type;
		areaStr = area;
		yearStr = year;
		loadPager();
	}

	private void loadPager() {
		// Cancelling the older task keeps a late result for old filters from replacing the newer
		// adapter.
		if (pageTask != null) {
			pageTask.cancel(true);
		}
		// The filters are copied into the task, so the adapter is built with the same values the
		// count was queried with, even if the fields change meanwhile.
		pageTask = new PageTask(typeStr, areaStr, yearStr);
		pageTask.execute();
	}

	/**
	 * 查询总页数并设置分页
	 */
	class PageTask extends AsyncTask<Void, Void, Integer> {

		private String type;
		private String area;
		private String year;

		public PageTask(String type, String area, String year) {
			this.type = type;
			this.area = area;
			this.year = year;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The last argument is empty here, and the adapter gets the same empty value, so the
			// count and the pages use matching parameters.
			return movieInstance.getMovieTotalPage(mContext, type, area, year,
					"");
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			lodg("[onPostExecute]......totalPage===>" + result);

			MoviePagerAdapter adapter = new MoviePagerAdapter(mContext,
					getChildFragmentManager(), type, area, year, "", result);
			// No page is restored: setting a new adapter shows its first page after every load.
			moviePager.setAdapter(adapter);
		}
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
