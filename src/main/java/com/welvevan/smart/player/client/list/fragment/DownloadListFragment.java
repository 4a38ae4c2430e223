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
import com.welvevan.smart.player.client.adpter.DownloadAdapter;
import com.welvevan.smart.player.client.been.Download;
import com.welvevan.smart.player.client.util.DownloadUtil;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * One page of the download list. The list lives in memory (DownloadList), so the page is set
 * directly in onStart; DownloadFragment rebuilds the pages when the list changes.
 */
@SuppressLint("InflateParams")
public class DownloadListFragment extends Fragment implements DownloadAdapter.CallBack {

	// 下载列表页码
	private int pageIndex;

	/**
	 * 下载列表单例
	 */
	private DownloadUtil downloadInstance = DownloadUtil.getInstance();
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 歌曲列表
	 */
	private GridView songListView;
	/**
	 * 下载适配器
	 */
	private DownloadAdapter adapter;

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

		adapter = new DownloadAdapter(mContext,
				downloadInstance.getCurrentPagerContent(pageIndex));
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
	 * 置顶下载
	 */
	@Override
	public void top(Download mDownload) {
		sendBroadcast("top_download", mDownload);
	}

	/**
	 * 删除下载
	 */
	@Override
	public void det(Download mDownload) {
		sendBroadcast("det_download", mDownload);
	}

	private void sendBroadcast(String action, Serializable object) {
		Intent mIntent = new Intent();
		mIntent.setAction(action);
		// Receivers read the Download from the "object" extra.
		mIntent.putExtra("object", object);
		getActivity().sendBroadcast(mIntent);
	}
}
