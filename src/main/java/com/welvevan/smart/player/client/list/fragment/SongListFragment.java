/*
 * Shows one page of songs filtered by words and a spell string as a grid, and acts on the
 * adapter's row callbacks. setSongInfo stores the query and mirrors words and the spell string in
 * LastData. Each onStart runs a SongTask that queries SongUtil with the singer and type left
 * empty, then installs a new SongAdapter with this fragment as its callback. checked opens the
 * detail screen of the song's singer through the shared screen service, while priority and demand
 * broadcast the song. A receiver for "screen_fresh", registered in onCreateView and removed in
 * onDestroyView, redraws the current rows.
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
import com.welvevan.smart.player.client.been.LastData;
import com.welvevan.smart.player.client.been.Singer;
import com.welvevan.smart.player.client.been.Song;
import com.welvevan.smart.player.client.fragment.SingerDetailFragment;
import com.welvevan.smart.player.client.myinterface.IScreenService;
import com.welvevan.smart.player.client.myinterface.impl.SongServiceManager;
import com.welvevan.smart.player.client.util.SongUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

@SuppressLint("InflateParams")
public class SongListFragment extends Fragment implements SongAdapter.CallBack {

	/**
	 * Passed unchanged as the second argument of the SongUtil query and copied to
	 * LastData.songNameWords.
	 */
	private int words;
	// 查询歌名首字母
	private String spellStr;
	// 歌曲列表页码
	private int pageIndex;
	// BroadCast
	private ReceiveBroadCast receiveBroadCast;

	/**
	 * 播放管理
	 */
	private final IScreenService screenService = SongServiceManager
			.getScreenService();
	/**
	 * 歌曲单例
	 */
	private SongUtil songInstance = SongUtil.getInstance();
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
	 * Call before onStart, because the task reads these fields when it runs; if this is never
	 * called, words and pageIndex are 0 and spellStr is null. pageIndex is not kept in LastData.
	 */
	public void setSongInfo(int words, String spellStr, int pageIndex) {
		this.words = words;
		this.spellStr = spellStr;
		this.pageIndex = pageIndex;

		LastData.songNameWords = words;
		LastData.songNameSpellStr = spellStr;
	}

	// 设置Context
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Saved on attach so onCreateView can register the receiver and the task can query with
		// it.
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
		// No parent is given because the GridView is returned directly as the root view.
		songListView = (GridView) inflater.inflate(R.layout.song_list, null);
		return songListView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// A fresh task per start, since one AsyncTask runs only once; the page reloads whenever
		// the fragment becomes visible again.
		songTask = new SongTask();
		songTask.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (songTask != null) {
			// Interrupts the query; onPostExecute then does not run, so a torn-down grid never
			// gets an adapter.
			songTask.cancel(true);
		}
		if (receiveBroadCast != null) {
			// Matches the registerReceiver call in onCreateView on the same Context.
			mContext.unregisterReceiver(receiveBroadCast);
		}
	}

	// 通过反射清空子FragmentManager
	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Sets the support Fragment's private child manager field to null by its name; if the
			// field is missing or cannot be written, the wrapped exception makes the detach fail.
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
		 * 加载歌曲信息
		 */
		@Override
		protected List<Song> doInBackground(Void... params) {
			// The 0 and the two empty strings leave the third to fifth parameters unset, so only
			// words, spellStr and pageIndex shape the query; for example, setSongInfo(3, "B", 1)
			// gives getSongInfo(ctx, 3, 0, "", "", "B", 1).
			return songInstance.getSongInfo(mContext, words, 0,
					"", "", spellStr, pageIndex);
		}

		/**
		 * 设置歌曲信息到列表
		 */
		@Override
		protected void onPostExecute(List<Song> result) {
			super.onPostExecute(result);

			// Flag 1, as in the ranking and sort lists; each load swaps in a new adapter that the
			// receiver refreshes from then on.
			adapter = new SongAdapter(mContext, result, 1);
			if (adapter != null) {
				adapter.addCallBack(SongListFragment.this);
			}
			songListView.setAdapter(adapter);
		}
	}

	/**
	 * Builds a Singer holding only the song's singer name and opens its detail screen with the
	 * same 0, "" and 1 arguments that the singer list uses.
	 */
	@Override
	public void checked(Song mSong) {
		SingerDetailFragment mSingerDetailFragment = new SingerDetailFragment();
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
		// Broadcasts the song under "priority_song"; demand below sends the same extra under
		// "point_song".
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
		// The song is put in the "object" extra as a Serializable; getActivity() requires the
		// fragment to be attached when a row is tapped.
		getActivity().sendBroadcast(mIntent);
	}

	// 广播处理逻辑
	class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Does nothing before the first load sets an adapter; after that it redraws the rows
			// without querying again.
			if ("screen_fresh".equals(action) && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
