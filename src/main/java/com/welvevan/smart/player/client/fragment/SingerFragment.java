/*
 * Lists singers in a ViewPager, filtered by a category code chosen in a spinner and by first
 * letters typed into a box. setSinger supplies the starting category, letters and 1-based page and
 * copies them into LastData. onCreateView maps the category to a spinner position and starts
 * TotalTask, which gets the total from SingerUtil and installs a SingerPagerAdapter. Changing the
 * category or clicking search calls search, which saves the new filters, resets to page 1 and
 * restarts the task.
 */
package com.welvevan.smart.player.client.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.LastData;
import com.welvevan.smart.player.client.pager.adpter.SingerPagerAdapter;
import com.welvevan.smart.player.client.util.SingerUtil;

import java.util.Arrays;

/**
 * 歌星点歌：按歌星分类（"地区/性别"）和拼音首字母查询，分页显示
 */
@SuppressLint("InflateParams")
public class SingerFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, ViewPager.OnPageChangeListener {

	private static final String TAG = "SingerFragment";
	// 歌星分类，如 "DL/M"
	private String singerType;
	// 查询歌星首字母
	private String spellStr;
	// 当前页（页码，从 1 开始；ViewPager 的位置加 1）
	private int pageIndex;

	/**
	 * 歌手单例
	 */
	private SingerUtil singerInstance = SingerUtil.getInstance();
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 查询总页数
	 */
	private TotalTask totalTask;
	private ViewPager viewPager;
	private Spinner typeSpinner;
	private EditText spellEdit;
	// 歌星分类代码，与 song_singer_type_names 一一对应
	private String[] typeCodes;

	/**
	 * Must be called before the view is created. singerType must contain a "/". The values are
	 * kept in LastData for goBack.
	 */
	public void setSinger(String singerType, String spellStr, int pageIndex) {
		this.singerType = singerType;
		this.spellStr = spellStr;
		this.pageIndex = pageIndex;

		LastData.singrType = singerType;
		LastData.singSpellStr = spellStr;
		LastData.singerPageIndex = pageIndex;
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
		View view = inflater.inflate(R.layout.song_singer_fragment, null);
		// Loaded before the spinner is set up, because the initial selection and onItemSelected
		// both index this array.
		typeCodes = getResources().getStringArray(
				R.array.song_singer_type_codes);
		typeSpinner = (Spinner) view.findViewById(R.id.song_singer_type);
		// A category not found in typeCodes gives indexOf -1, which becomes position 0.
		typeSpinner.setSelection(Math.max(0,
				Arrays.asList(typeCodes).indexOf(singerType)));
		typeSpinner.setOnItemSelectedListener(this);
		spellEdit = (EditText) view.findViewById(R.id.song_spell);
		spellEdit.setText(spellStr);
		view.findViewById(R.id.song_search).setOnClickListener(this);
		viewPager = (ViewPager) view.findViewById(R.id.song_pager);
		viewPager.addOnPageChangeListener(this);

		totalTask = new TotalTask();
		totalTask.execute();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (totalTask != null) {
			// A cancelled task skips onPostExecute and never touches the destroyed ViewPager.
			totalTask.cancel(true);
		}
	}

	/**
	 * 条件改变：保存条件，重新查询总页数，从第一页显示
	 */
	private void search() {
		// The selected position is turned back into a code, so after a search the stored type is
		// one of typeCodes.
		setSinger(typeCodes[typeSpinner.getSelectedItemPosition()], spellEdit
				.getText().toString().trim(), 1);
		// A cancelled task skips onPostExecute, so an earlier count cannot replace the adapter of
		// the new search.
		if (totalTask != null) {
			totalTask.cancel(true);
		}
		totalTask = new TotalTask();
		totalTask.execute();
	}

	// 查询按钮
	@Override
	public void onClick(View v) {
		search();
	}

	// 分类选择；首次布局时回调的是当前分类，不重新查询
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Compares codes, not positions. The first callback reports the code of singerType and is
		// ignored. If setSinger got a type missing from typeCodes, position 0's code differs from
		// it and a search runs at once.
		if (!typeCodes[position].equals(singerType)) {
			search();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	// 记录当前页
	@Override
	public void onPageSelected(int position) {
		// Position 0 is stored as page 1.
		pageIndex = position + 1;
		LastData.singerPageIndex = position + 1;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 查询总页数，然后设置分页适配器
	 */
	class TotalTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * With "DL/M", SingerUtil gets "M" and then "DL". A type without "/" makes split return
		 * one element, and index 1 throws ArrayIndexOutOfBoundsException on the worker thread.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			// "area/six": the second part is the sex code, the first the area code.
			return singerInstance.getSingerTotal(mContext, spellStr,
					singerType.split("/")[1], singerType.split("/")[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			lodg("[onPostExecute]......totalPage===>" + result);
			viewPager.setAdapter(new SingerPagerAdapter(mContext,
					getChildFragmentManager(), singerType, spellStr, result));
			// Page 1 after a search becomes position 0, while a page restored through setSinger
			// reopens where it was left.
			viewPager.setCurrentItem(pageIndex - 1, false);
		}
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
