/*
 * Shows the song categories as a grid of names and opens the song list for the tapped category.
 * Names and codes come from two parallel string arrays. A tap builds a SortDetailFragment for the
 * matching pair and passes it to the screen service from SongServiceManager to display.
 */
package com.welvevan.smart.player.client.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.Type;
import com.welvevan.smart.player.client.myinterface.IScreenService;
import com.welvevan.smart.player.client.myinterface.impl.SongServiceManager;

/**
 * 分类列表，选中后显示该分类的歌曲
 */
@SuppressLint("InflateParams")
public class SortFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * 播放管理
	 */
	private final IScreenService screenService = SongServiceManager
			.getScreenService();
	private String[] names, codes;

	// 初始化View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.song_type_fragment, null);
		((TextView) view.findViewById(R.id.song_title))
				.setText(R.string.song_menu_sort);
		// song_sort_names and song_sort_codes must have the same length and order, because the
		// grid position, which comes from names, is also used to index codes.
		names = getResources().getStringArray(R.array.song_sort_names);
		codes = getResources().getStringArray(R.array.song_sort_codes);
		GridView typeList = (GridView) view.findViewById(R.id.song_type_list);
		typeList.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.song_type_item, names));
		typeList.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SortDetailFragment detailFragment = new SortDetailFragment();
		// A newly opened category always starts with words 0, no letters and page 1.
		detailFragment.setType(new Type(codes[position], names[position]), 0,
				"", 1);
		screenService.show(detailFragment);
	}
}
