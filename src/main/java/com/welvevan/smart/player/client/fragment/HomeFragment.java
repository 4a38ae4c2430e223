/*
 * Menu screen whose seven buttons each open a new list fragment through the song IScreenService.
 * Screens with search conditions receive them through setSearch or setSinger before show(). So
 * each menu entry starts from fixed conditions and page 1, not from the values saved in LastData.
 */
package com.welvevan.smart.player.client.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.myinterface.IScreenService;
import com.welvevan.smart.player.client.myinterface.impl.SongServiceManager;

/**
 * 点歌菜单：每个按钮以默认条件打开一个列表界面
 */
@SuppressLint("InflateParams")
public class HomeFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "HomeFragment";
	/**
	 * 播放管理
	 */
	private final IScreenService screenService = SongServiceManager
			.getScreenService();

	// 初始化View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.song_home_fragment, null);
		view.findViewById(R.id.song_menu_name).setOnClickListener(this);
		view.findViewById(R.id.song_menu_singer).setOnClickListener(this);
		view.findViewById(R.id.song_menu_language).setOnClickListener(this);
		view.findViewById(R.id.song_menu_sort).setOnClickListener(this);
		view.findViewById(R.id.song_menu_ranking).setOnClickListener(this);
		view.findViewById(R.id.song_menu_clound).setOnClickListener(this);
		view.findViewById(R.id.song_menu_download).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		lodg("[onClick]......id===>" + v.getId());
		switch (v.getId()) {
		case R.id.song_menu_name: // 歌名
			SongNameFragment songNameFragment = new SongNameFragment();
			// Zero words, empty spelling, page 1.
			songNameFragment.setSearch(0, "", 1);
			screenService.show(songNameFragment);
			break;
		case R.id.song_menu_singer: // 歌星
			SingerFragment singerFragment = new SingerFragment();
			singerFragment.setSinger("ATP/STP", "", 1);
			screenService.show(singerFragment);
			break;
		case R.id.song_menu_language: // 语种
			// The language, sort and ranking screens are shown without any conditions set first.
			screenService.show(new LanguageFragment());
			break;
		case R.id.song_menu_sort: // 分类
			screenService.show(new SortFragment());
			break;
		case R.id.song_menu_ranking: // 排行榜
			screenService.show(new RankingFragment());
			break;
		case R.id.song_menu_clound: // 云歌本
			CloundFragment cloundFragment = new CloundFragment();
			// Zero words and language, empty spelling, singer and sort, page 1: the all value of
			// each CloundFragment condition.
			cloundFragment.setSearch(0, 0, "", "", "", 1);
			screenService.show(cloundFragment);
			break;
		case R.id.song_menu_download: // 下载列表
			screenService.show(new DownloadFragment());
			break;
		}
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
