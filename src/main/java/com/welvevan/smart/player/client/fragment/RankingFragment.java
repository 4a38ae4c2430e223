/*
 * Shows the ranking list in a ViewPager whose page count is fetched once for each created view.
 * onCreateView starts TotalTask, which gets the total pages from RankingUtil off the main thread
 * and then installs a RankingPagerAdapter with that count. onDestroyView cancels the task.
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
import android.widget.TextView;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.pager.adpter.RankingPagerAdapter;
import com.welvevan.smart.player.client.util.RankingUtil;

/**
 * 排行榜，分页显示
 */
@SuppressLint("InflateParams")
public class RankingFragment extends Fragment {

	private static final String TAG = "RankingFragment";
	/**
	 * 排行榜单例
	 */
	private RankingUtil rankingInstance = RankingUtil.getInstance();
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 查询总页数
	 */
	private TotalTask totalTask;
	private ViewPager viewPager;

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
		View view = inflater.inflate(R.layout.song_pager_fragment, null);
		((TextView) view.findViewById(R.id.song_title))
				.setText(R.string.song_menu_ranking);
		viewPager = (ViewPager) view.findViewById(R.id.song_pager);

		// Started as soon as the pager exists, so the count is queried again each time the view is
		// recreated.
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
	 * 查询总页数，然后设置分页适配器
	 */
	class TotalTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Runs on a background thread, using the mContext stored in onAttach.
			return rankingInstance.getSongTotalPage(mContext);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			lodg("[onPostExecute]......totalPage===>" + result);
			// The adapter gets the child FragmentManager, so its page fragments are nested in this
			// fragment rather than added to the activity.
			viewPager.setAdapter(new RankingPagerAdapter(mContext,
					getChildFragmentManager(), result));
		}
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
