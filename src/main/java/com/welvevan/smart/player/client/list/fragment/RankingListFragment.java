/*
 * Shows one page of a ranking as a grid of songs and turns the actions on each row into navigation
 * or broadcasts. setSongInfo stores the page number before the fragment starts. Each onStart runs
 * a SongTask, which asks RankingUtil for that page off the main thread and then installs a new
 * SongAdapter with this fragment as its callback. The adapter calls back into checked, priority or
 * demand: checked opens a singer detail screen through the shared screen service, and the other
 * two broadcast the song. While a view exists, a receiver for "screen_fresh" redraws the current
 * rows, and onDestroyView cancels the load and unregisters that receiver.
 */
package com.welvevan.smart.player.client.list.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.adpter.SongAdapter;
import com.welvevan.smart.player.client.been.Singer;
import com.welvevan.smart.player.client.been.Song;
import com.welvevan.smart.player.client.fragment.SingerDetailFragment;
import com.welvevan.smart.player.client.myinterface.IScreenService;
import com.welvevan.smart.player.client.myinterface.impl.SongServiceManager;
import com.welvevan.smart.player.client.util.RankingUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

@SuppressLint("InflateParams")
public class RankingListFragment extends Fragment implements SongAdapter.CallBack {
	// 排行榜的页码
	private int pageIndex;
	// BroadCast
	private ReceiveBroadCast receiveBroadCast;

	/**
	 * 播放管理
	 */
	private final IScreenService screenService = SongServiceManager
			.getScreenService();
	/**
	 * 排行榜单例
	 */
	private RankingUtil rankingInstance = RankingUtil.getInstance();
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 查询歌曲
	 */
	private SongTask songTask;
	/**
	 * 歌曲列表
	 */
	private GridView songListView;
	/**
	 * 歌曲适配器
	 */
	private SongAdapter adapter;

	/**
	 * Must run before onStart, because the task reads pageIndex when it runs; if this is never
	 * called, the page stays 0.
	 */
	public void setSongInfo(int pageId) {
		this.pageIndex = pageId;
	}

	// 设置Context
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Set here so the Context is ready before onCreateView registers the receiver and before
		// the task and the adapter use it.
		mContext = activity;
	}

	// 初始化View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered with each view and unregistered in onDestroyView, so a view rebuilt while
		// the fragment stays attached gets its refreshes again.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("screen_fresh");
		mContext.registerReceiver(receiveBroadCast, intentFilter);
		// Inflated without a parent because the GridView itself is returned as the fragment's root
		// view.
		songListView = (GridView) inflater.inflate(R.layout.song_list, null);
		return songListView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// A new task is made on every start because an AsyncTask instance can execute only once,
		// so coming back to a stopped fragment reloads the page.
		songTask = new SongTask();
		songTask.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (songTask != null) {
			// cancel(true) interrupts the background query, and a cancelled AsyncTask runs
			// onCancelled instead of onPostExecute, so no adapter reaches a view that is gone.
			songTask.cancel(true);
		}
		if (receiveBroadCast != null) {
			// Pairs with the registration in onCreateView, using the same Context for both.
			mContext.unregisterReceiver(receiveBroadCast);
		}
	}

	// 通过反射清空子FragmentManager
	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Sets the support Fragment's private child manager field to null by its name, so a
			// later attach starts without the old manager; if the library has no field of that
			// name, the detach fails with a RuntimeException that wraps the reflection error.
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
	 * 查询歌曲
	 */
	class SongTask extends AsyncTask<Void, Void, List<Song>> {

		/**
		 * 加载排行榜歌曲信息
		 */
		@Override
		protected List<Song> doInBackground(Void... params) {
			// Runs on a worker thread, so the ranking query does not block the screen; the list it
			// returns goes unchanged to onPostExecute.
			return rankingInstance.getSongInfo(mContext,
					pageIndex);
		}

		/**
		 * 设置歌曲信息到列表
		 */
		@Override
		protected void onPostExecute(List<Song> result) {
			super.onPostExecute(result);

			// Each finished load replaces the adapter, so the receiver below always refreshes the
			// newest list; 1 is the same flag the song and sort lists pass, while the singer
			// detail list passes 0.
			adapter = new SongAdapter(mContext, result, 1);
			if (adapter != null) {
				adapter.addCallBack(RankingListFragment.this);
			}
			songListView.setAdapter(adapter);
		}
	}

	/**
	 * 查看歌手信息
	 * 
	 */
	@Override
	public void checked(Song mSong) {
		SingerDetailFragment mSingerDetailFragment = new SingerDetailFragment();
		// Only the singer name is copied from the song, so the detail screen gets a Singer that
		// carries nothing but that name.
		Singer mSinger = new Singer();
		mSinger.setSingerName(mSong.getSinger());

		mSingerDetailFragment.setSinger(mSinger, 0, "", 1);
		screenService.show(mSingerDetailFragment);
	}

	/**
	 * 优先播放
	 * 
	 */
	@Override
	public void priority(Song mSong) {
		// priority and demand differ only in the action string; the song travels in the "object"
		// extra as a Serializable.
		sendBroadcast("priority_song", mSong);
	}

	/**
	 * 点播歌曲
	 * 
	 */
	@Override
	public void demand(Song mSong) {
		sendBroadcast("point_song", mSong);
	}

	private void sendBroadcast(String action, Serializable object) {
		Intent mIntent = new Intent();
		mIntent.setAction(action);
		mIntent.putExtra("object", object);
		// Goes through getActivity(), so it works only while the fragment is attached.
		getActivity().sendBroadcast(mIntent);
	}

	// 广播处理逻辑
	class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The adapter is null until the first load finishes, so a refresh before then is
			// ignored; after that, the grid re-reads the list it already holds.
			if ("screen_fresh".equals(action) && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
