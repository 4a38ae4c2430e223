/*
 * Supplies a ViewPager with one CloundListFragment per result page. Each page is built fresh with
 * the same search filters: words, language, spell string, singer name and sort type. The page
 * count is fixed by the constructor's totalPage.
 */
package com.welvevan.smart.player.client.pager.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.welvevan.smart.player.client.list.fragment.CloundListFragment;

public class CloundPagerAdapter extends FragmentStatePagerAdapter{  

	private static final  String TAG = "CloundPagerAdapter" ;
	private CloundListFragment listFragment ;
	private int totalPage ;
	private int words ;
	private int langugae ;
	private String spellStr ;
	private String singerName ;
	private String sortType ;
	
	public CloundPagerAdapter(Context context,FragmentManager fm,int words,int langauge,String spellStr,String singerName,String sortType ,int totalPage) {
		super(fm);
		this.words = words ;
		this.langugae = langauge ;
		this.sortType = sortType ;
		this.spellStr = spellStr ;
		this.totalPage = totalPage ;
		this.singerName = singerName ;
	}

	@Override
	public Fragment getItem(int position) {
		lodg("[getItem]......position===>"+position);
		listFragment = new CloundListFragment();
		// Positions are 0-based but pages are 1-based, so position 0 asks for page 1 and position
		// 4 for page 5.
		listFragment.setSongInfo(words,langugae,spellStr,singerName,sortType,position+1);
		return listFragment;
	}

	@Override
	public int getCount() {
		return totalPage ;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// An IllegalStateException from the state adapter's removal is printed and swallowed,
			// so the pager keeps running.
			super.destroyItem(container, position, object);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every existing page count as changed, so notifyDataSetChanged
		// destroys all of them and rebuilds them through getItem.
		return POSITION_NONE;
	} 
	
	private void lodg(String msg){
		Log.d(TAG, msg);
	}
			
}
