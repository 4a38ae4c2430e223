/*
 * Shows one page of cloud songs in a grid. setSongInfo stores the query and copies all of it
 * except pageIndex into the static LastData fields. Each onStart runs SongTask, which fetches the
 * page through CloundUtil on a worker thread and installs a CloundAdapter in onPostExecute. A
 * download tap on a row comes back through the CallBack and leaves as a "download_song" broadcast
 * carrying the Clound. A receiver registered with each view redraws the rows on "screen_fresh",
 * and onDestroyView cancels the task and unregisters that receiver.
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
import com.welvevan.smart.player.client.adpter.CloundAdapter;
import com.welvevan.smart.player.client.been.Clound;
import com.welvevan.smart.player.client.been.LastData;
import com.welvevan.smart.player.client.util.CloundUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

/**
 * InflateParams is suppressed because onCreateView inflates the grid layout with no parent view.
 */
@SuppressLint("InflateParams")
public class CloundListFragment extends Fragment implements CloundAdapter.CallBack {

	private int words;
	// 语种代码，0 为全部
	private int language;
	// 查询歌名首字母
	private String spellStr;
	// 歌星名
	private String singerName;
	// 分类代码，"" 为全部
	private String sortType;
	// 歌曲列表页码
	private int pageIndex;
	// BroadCast
	private ReceiveBroadCast receiveBroadCast;

	/**
	 * 云歌本单例
	 */
	private CloundUtil cloundInstance = CloundUtil.getInstance();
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
	private CloundAdapter adapter;

	/**
	 * Call this before onStart, because SongTask reads these fields when it runs; pageIndex is
	 * kept here but is not copied into LastData.
	 */
	public void setSongInfo(int words, int language, String spellStr,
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

		// A new task runs on every start, so the page is fetched again each time the fragment
		// starts, not once per view.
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
	 * 查询云歌本歌曲
	 */
	class SongTask extends AsyncTask<Void, Void, List<Clound>> {

		/**
		 * 加载歌曲信息
		 */
		@Override
		protected List<Clound> doInBackground(Void... params) {
			return cloundInstance.getCloundInfo(mContext,
					words, language, spellStr, singerName, sortType, pageIndex);
		}

		/**
		 * 设置歌曲信息到列表
		 */
		@Override
		protected void onPostExecute(List<Clound> result) {
			super.onPostExecute(result);

			// Each result gets a fresh adapter, with this fragment as its CallBack, so row taps
			// reach download.
			adapter = new CloundAdapter(mContext, result);
			adapter.addCallBack(CloundListFragment.this);
			songListView.setAdapter(adapter);
		}
	}

	/**
	 * 下载歌曲
	 */
	@Override
	public void download(Clound mClound) {
		sendBroadcast("download_song", mClound);
	}

	private void sendBroadcast(String action, Serializable object) {
		Intent mIntent = new Intent();
		mIntent.setAction(action);
		// Receivers read the Clound from the "object" extra.
		mIntent.putExtra("object", object);
		// getActivity() returns null once the fragment is detached, so this works only while it is
		// attached.
		getActivity().sendBroadcast(mIntent);
	}

	// 广播处理逻辑
	class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Refreshes are ignored until the first result sets the adapter; the download state
			// of each row is read again from DownloadList.
			if ("screen_fresh".equals(action) && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
