/*
 * Shows a page of singers filtered by a type and a spell string, and opens a singer's detail
 * screen when a cell is tapped. setSingerInfo stores the query and copies the type and spell
 * string into LastData. Each onStart then runs a SingerTask that asks SingerUtil for the page and
 * sets a new SingerAdapter on the grid. A tap reads the Singer from the adapter and hands a new
 * SingerDetailFragment to the shared screen service. Unlike the song lists, it registers no
 * broadcast receiver and sends no broadcasts.
 */
package com.welvevan.smart.player.client.list.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.adpter.SingerAdapter;
import com.welvevan.smart.player.client.been.LastData;
import com.welvevan.smart.player.client.been.Singer;
import com.welvevan.smart.player.client.fragment.SingerDetailFragment;
import com.welvevan.smart.player.client.myinterface.IScreenService;
import com.welvevan.smart.player.client.myinterface.impl.SongServiceManager;
import com.welvevan.smart.player.client.util.SingerUtil;

import java.lang.reflect.Field;
import java.util.List;

@SuppressLint("InflateParams")
public class SingerListFragment extends Fragment implements AdapterView.OnItemClickListener {

	// 歌手类型
	private String singerType;
	// 查询歌手姓名首字母
	private String spellStr;
	// 分页查询的页码
	private int pageIndex;

	/**
	 * 播放管理
	 */
	private final IScreenService screenService = SongServiceManager
			.getScreenService();
	/**
	 * 歌手单例
	 */
	private SingerUtil singerInstance = SingerUtil.getInstance();
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 查询歌手
	 */
	private SingerTask singerTask;
	/**
	 * 歌手列表
	 */
	private GridView singerList;
	/**
	 * 歌手适配器
	 */
	private SingerAdapter adapter;

	/**
	 * singerType must contain a "/" followed by at least one character, because the task reads the
	 * part after it; pageIndex is not copied into LastData.
	 */
	public void setSingerInfo(String singerType, String spellStr, int pageIndex) {
		this.pageIndex = pageIndex;
		this.singerType = singerType;
		this.spellStr = spellStr;

		LastData.singrType = singerType;
		LastData.singSpellStr = spellStr;
	}

	// 设置Context
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Stored for the background query and the adapter.
		mContext = activity;
	}

	// 初始化View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		singerList = (GridView) inflater.inflate(R.layout.singer_list, null);
		// The fragment itself handles clicks, so onItemClick reads the chosen item back through
		// the parent's adapter.
		singerList.setOnItemClickListener(this);
		return singerList;
	}

	@Override
	public void onStart() {
		super.onStart();

		// A new task per start because an AsyncTask can execute only once; each return to the
		// fragment reloads the singers.
		singerTask = new SingerTask();
		singerTask.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (singerTask != null) {
			// Interrupts a load still running; a cancelled task skips onPostExecute, so the old
			// grid gets no adapter. No receiver exists here to unregister.
			singerTask.cancel(true);
		}
	}

	// 通过反射清空子FragmentManager
	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Nulls the support Fragment's private child manager field by name; if that field is
			// absent or cannot be set, the RuntimeException thrown here ends the detach.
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
	 * 查询歌手
	 */
	class SingerTask extends AsyncTask<Void, Void, List<Singer>> {

		/**
		 * 加载歌手信息，singerType 以 "/" 分隔两部分
		 */
		@Override
		protected List<Singer> doInBackground(Void... params) {
			// The type is split on "/" and its halves are passed in swapped order: for "a/b" the
			// third argument is "b" and the fourth is "a". With no "/", or with nothing after it,
			// index 1 does not exist and the task throws ArrayIndexOutOfBoundsException.
			return singerInstance.getSingerInfo(mContext,
					spellStr, singerType.split("\\/")[1], singerType.split("\\/")[0],
					pageIndex);
		}

		/**
		 * 设置歌手信息到列表
		 */
		@Override
		protected void onPostExecute(List<Singer> result) {
			super.onPostExecute(result);

			// Replaces any earlier adapter, so each load shows only the newest page.
			adapter = new SingerAdapter(mContext, result);
			singerList.setAdapter(adapter);
		}
	}

	/**
	 * 歌手选中处理逻辑
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast holds only if the adapter's items are Singer objects; the whole Singer goes to
		// the detail screen, where the song lists build one from a name alone.
		Singer mSinger = (Singer) parent.getAdapter()
				.getItem(position);
		SingerDetailFragment mSingerDetailFragment = new SingerDetailFragment();
		// The same 0, "" and 1 arguments that the song lists use when they open a singer.
		mSingerDetailFragment.setSinger(mSinger, 0, "", 1);
		screenService.show(mSingerDetailFragment);
	}
}
