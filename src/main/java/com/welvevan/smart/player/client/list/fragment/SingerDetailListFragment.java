/*
 * Lists the songs of one singer as a grid and sends the actions on each row out as broadcasts.
 * setSongInfo stores the query and also copies the singer, words and spell string into static
 * fields of LastData. Each onStart then runs a SongTask that queries SongUtil by that singer's
 * name and loads the result into a SongAdapter with this fragment as its callback. Of the three
 * callbacks, checked does nothing, while priority and demand broadcast the song. A "screen_fresh"
 * receiver lives from onCreateView to onDestroyView and redraws the rows.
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
import com.welvevan.smart.player.client.util.SongUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

@SuppressLint("InflateParams")
public class SingerDetailListFragment extends Fragment implements SongAdapter.CallBack {

	/**
	 * Passed unchanged as the second argument of the SongUtil query, and mirrored in
	 * LastData.singerDetailWords.
	 */
	private int words;
	// 查询歌手姓名首字母
	private String spellStr;
	// 歌手
	private Singer mSinger;
	// 分页查询的页码
	private int pageIndex;
	// BroadCast
	private ReceiveBroadCast receiveBroadCast;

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
	 * Call this before onStart: the task dereferences mSinger, so a missing call or a null singer
	 * throws on the worker thread. pageIndex is the only value not copied into LastData.
	 */
	public void setSongInfo(int words, Singer mSinger, String spellStr,
			int pageIndex) {
		this.words = words;
		this.spellStr = spellStr;
		this.pageIndex = pageIndex;
		this.mSinger = mSinger;

		LastData.singer = mSinger;
		LastData.singerDetailWords = words;
		LastData.singerDetailSpellStr = spellStr;
	}

	// 设置Context
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Set on attach so it is ready before onCreateView registers the receiver with it.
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
		// Inflated without a parent because the GridView is itself the fragment's root view.
		songListView = (GridView) inflater.inflate(R.layout.song_list, null);
		return songListView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// A fresh task on each start, since an AsyncTask runs once; returning to the fragment
		// queries the singer's songs again.
		songTask = new SongTask();
		songTask.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (songTask != null) {
			// Interrupts the query; a cancelled task skips onPostExecute, so the destroyed grid
			// never receives an adapter.
			songTask.cancel(true);
		}
		if (receiveBroadCast != null) {
			// Unregistered on the same Context it was registered on in onCreateView.
			mContext.unregisterReceiver(receiveBroadCast);
		}
	}

	// 通过反射清空子FragmentManager
	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Clears the private child manager field of the support Fragment by its name; a
			// missing field or a refused access is rethrown as a RuntimeException, which ends the
			// detach.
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
	 * 查询歌手的歌曲
	 */
	class SongTask extends AsyncTask<Void, Void, List<Song>> {

		/**
		 * 加载歌曲信息
		 */
		@Override
		protected List<Song> doInBackground(Void... params) {
			// The fixed 0 and "" fill the third and fourth parameters, the singer's name and the
			// spell string narrow the query, and pageIndex picks the page; for example,
			// setSongInfo(w, a singer named "X", "A", 2) leads to getSongInfo(ctx, w, 0, "", "X",
			// "A", 2).
			return songInstance.getSongInfo(mContext, words, 0,
					"", mSinger.getSingerName(), spellStr, pageIndex);
		}

		/**
		 * 设置歌曲信息到列表
		 */
		@Override
		protected void onPostExecute(List<Song> result) {
			super.onPostExecute(result);

			// Passes flag 0 here, where the other song lists pass 1; every load builds a new
			// adapter that the receiver then refreshes.
			adapter = new SongAdapter(mContext, result, 0);
			if (adapter != null) {
				adapter.addCallBack(SingerDetailListFragment.this);
			}
			songListView.setAdapter(adapter);
		}
	}

	/**
	 * 已在歌手详情中，不做处理
	 * 
	 */
	@Override
	public void checked(Song mSong) {
	}

	/**
	 * 优先播放
	 * 
	 */
	@Override
	public void priority(Song mSong) {
		// Sends the tapped song as the "object" extra under "priority_song"; demand below differs
		// only in its action.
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
		// Needs the fragment to be attached, because the broadcast goes through getActivity().
		getActivity().sendBroadcast(mIntent);
	}

	// 广播处理逻辑
	class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Ignored until the first load has set an adapter; after that it only redraws the
			// existing list.
			if ("screen_fresh".equals(action) && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
