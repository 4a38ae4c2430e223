/*
 * Shows the list of requested songs in a ViewPager and rebuilds its adapter whenever one of three
 * refresh broadcasts arrives. freshPager gets the page count from PointUtil, keeps the remembered
 * page when it still exists, and installs a new PointPagerAdapter. onPageSelected keeps pageIndex
 * current, so a rebuild lands on the page the user was viewing. The first build happens in
 * onCreateView, synchronously on the main thread.
 */
package com.welvevan.smart.player.client.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.pager.adpter.PointPagerAdapter;
import com.welvevan.smart.player.client.util.PointUtil;

/**
 * 已点歌曲，分页显示；列表改变时重建分页
 */
@SuppressLint("InflateParams")
public class PointFragment extends Fragment implements
		ViewPager.OnPageChangeListener {

	private static final String TAG = "PointFragment";
	// 当前页（ViewPager 的位置，从 0 开始）
	private int pageIndex;
	// BroadCast
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * 点歌列表单例
	 */
	private PointUtil pointInstance = PointUtil.getInstance();
	/**
	 * 上下文
	 */
	private Context mContext;
	private ViewPager viewPager;

	// 设置Context
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mContext = activity;

		// Registered on the attach Context and unregistered from mContext in onDestroyView.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("screen_fresh");
		intentFilter.addAction("det_screen_fresh");
		intentFilter.addAction("point_screen_fresh");
		activity.registerReceiver(receiveBroadCast, intentFilter);
	}

	// 初始化View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.song_pager_fragment, null);
		((TextView) view.findViewById(R.id.song_title))
				.setText(R.string.song_point_title);
		viewPager = (ViewPager) view.findViewById(R.id.song_pager);
		viewPager.addOnPageChangeListener(this);
		freshPager();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (receiveBroadCast != null) {
			mContext.unregisterReceiver(receiveBroadCast);
		}
	}

	/**
	 * 重新计算总页数并设置新的分页适配器；当前页仍有效则保留
	 */
	private void freshPager() {
		int totalPage = pointInstance.pointTotalPage();
		lodg("[freshPager]......totalPage===>" + totalPage);
		// Clamps a page that no longer exists: pageIndex 3 with 2 pages becomes 1, and any
		// pageIndex with 0 pages becomes 0.
		if (pageIndex >= totalPage) {
			pageIndex = Math.max(0, totalPage - 1);
		}
		// Copied before setAdapter, so the page set below is the one computed here even if a page
		// callback changes pageIndex while the adapter is swapped.
		int page = pageIndex;
		viewPager.setAdapter(new PointPagerAdapter(mContext,
				getChildFragmentManager(), totalPage));
		// false jumps straight to the page with no scroll animation.
		viewPager.setCurrentItem(page, false);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	// 记录当前页
	@Override
	public void onPageSelected(int position) {
		pageIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	// 广播处理逻辑
	class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			lodg("[onReceive]......action===>" + intent.getAction());
			// A broadcast can arrive before onCreateView has created the pager; that refresh is
			// skipped, and the first build happens in onCreateView.
			if (viewPager != null) {
				freshPager();
			}
		}
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
