package com.welvevan.smart.player.client.list.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.adpter.PointAdapter;
import com.welvevan.smart.player.client.been.Point;
import com.welvevan.smart.player.client.util.PointUtil;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * One page of the ordered song list. The list lives in memory (PointList), so the page is set
 * directly in onStart; PointFragment rebuilds the pages when the list changes.
 */
@SuppressLint("InflateParams")
public class PointListFragment extends Fragment implements PointAdapter.CallBack {

	// 点歌列表页码
	private int pageIndex;

	/**
	 * 点歌列表单例
	 */
	private PointUtil pointInstance = PointUtil.getInstance();
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 歌曲列表
	 */
	private GridView songListView;
	/**
	 * 点歌适配器
	 */
	private PointAdapter adapter;

	/**
	 * Must be called before the fragment starts. pageIndex is 1-based.
	 */
	public void setSongInfo(int pageIndex) {
		this.pageIndex = pageIndex;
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
		songListView = (GridView) inflater.inflate(R.layout.song_list, null);
		return songListView;
	}

	@Override
	public void onStart() {
		super.onStart();

		adapter = new PointAdapter(mContext,
				pointInstance.getCurrentPagerContent(pageIndex));
		adapter.addCallBack(this);
		songListView.setAdapter(adapter);
	}

	// 通过反射清空子FragmentManager
	@Override
	public void onDetach() {
		super.onDetach();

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

	/**
	 * 置顶歌曲
	 */
	@Override
	public void top(Point mPoint) {
		sendBroadcast("top_point", mPoint);
	}

	/**
	 * 删除歌曲
	 */
	@Override
	public void det(Point mPoint) {
		sendBroadcast("det_point", mPoint);
	}

	private void sendBroadcast(String action, Serializable object) {
		Intent mIntent = new Intent();
		mIntent.setAction(action);
		// Receivers read the Point from the "object" extra.
		mIntent.putExtra("object", object);
		getActivity().sendBroadcast(mIntent);
	}
}
