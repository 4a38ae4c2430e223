/*
 * Shows one page of songs for a single language in a grid, where a row can be ordered, prioritized
 * or opened by singer. setSongInfo stores the query and copies the type, words and spell filter
 * into LastData. Each onStart runs SongTask, which queries SongUtil on a worker thread with the
 * language parsed from mType.typeId and then installs a SongAdapter. Row actions come back through
 * the CallBack: checked opens SingerDetailFragment through the shared screen service, while
 * priority and demand broadcast the Song as "priority_song" or "point_song". A receiver registered
 * with each view redraws the rows on "screen_fresh".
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
import com.welvevan.smart.player.client.been.Type;
import com.welvevan.smart.player.client.fragment.SingerDetailFragment;
import com.welvevan.smart.player.client.myinterface.IScreenService;
import com.welvevan.smart.player.client.myinterface.impl.SongServiceManager;
import com.welvevan.smart.player.client.util.SongUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

/**
 * InflateParams is suppressed because onCreateView inflates the grid layout with no parent view.
 */
@SuppressLint("InflateParams")
public class LanguageListFragment extends Fragment implements SongAdapter.CallBack {

	private int words;
	// 查询歌名首字母
	private String spellStr;
	// 语种
	private Type mType;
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
	 * Must be called before start. mType must be non-null and its typeId a number, because
	 * SongTask parses it as the language.
	 */
	public void setSongInfo(int words, Type mType, String spellStr,
			int pageIndex) {
		// Only pageIndex stays local; LastData receives the type, words and spell filter.
		this.words = words;
		this.mType = mType;
		this.spellStr = spellStr;
		this.pageIndex = pageIndex;

		LastData.langaugeType = mType;
		LastData.languageWords = words;
		LastData.languageSpellStr = spellStr;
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
		// Registered with each view and unregistered in onDestroyView, so a view rebuilt while
		// the fragment stays attached gets its refreshes again.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("screen_fresh");
		mContext.registerReceiver(receiveBroadCast, intentFilter);
		songListView = (GridView) inflater.inflate(R.layout.song_list, null);
		return songListView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// A new task runs on every start, so the page is queried again each time the fragment
		// starts.
		songTask = new SongTask();
		songTask.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (songTask != null) {
			// cancel(true) stops onPostExecute from running, so no adapter is set on a grid whose
			// view is already gone.
			songTask.cancel(true);
		}
		if (receiveBroadCast != null) {
			mContext.unregisterReceiver(receiveBroadCast);
		}
	}

	// 通过反射清空子FragmentManager
	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Sets the support Fragment's private mChildFragmentManager field to null after
			// detach. A missing field or refused access is rethrown unchecked, so this depends on
			// the support library declaring that field.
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
			// The language code goes in the third argument, where SongListFragment passes 0.
			return songInstance.getSongInfo(mContext, words,
					Integer.parseInt(mType.typeId), "", "", spellStr, pageIndex);
		}

		/**
		 * 设置歌曲信息到列表
		 */
		@Override
		protected void onPostExecute(List<Song> result) {
			super.onPostExecute(result);

			// Passes 1 as the third argument, like the ranking, sort and song lists.
			adapter = new SongAdapter(mContext, result, 1);
			if (adapter != null) {
				adapter.addCallBack(LanguageListFragment.this);
			}
			songListView.setAdapter(adapter);
		}
	}

	@Override
	public void checked(Song mSong) {
		// The Singer carries only the name taken from the song, and the detail screen is handed to
		// the shared screen service to show.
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
		// Receivers of these actions read the Song from the "object" extra as a Serializable.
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
		// getActivity() returns null once the fragment is detached, so these broadcasts work only
		// while it is attached.
		getActivity().sendBroadcast(mIntent);
	}

	// 广播处理逻辑
	class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The adapter stays null until the first query result arrives, and refreshes before
			// that point are skipped.
			if ("screen_fresh".equals(action) && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
