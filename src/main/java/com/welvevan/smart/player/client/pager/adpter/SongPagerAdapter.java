/*
 * Fills a ViewPager with one SongListFragment per page, all sharing one words value and spell
 * string. Each page is created fresh in getItem, and totalPage from the constructor gives the
 * number of pages.
 */
package com.welvevan.smart.player.client.pager.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.welvevan.smart.player.client.list.fragment.SongListFragment;

public class SongPagerAdapter extends FragmentStatePagerAdapter{  

	private static final  String TAG = "SongPagerAdapter" ;
	private SongListFragment listFragment ;
	private int totalPage ;
	private int words ;
	private String spellStr ;

	public SongPagerAdapter(Context context,FragmentManager fm,int words,String spellStr,int totalPage) {
		super(fm);
		this.words = words ;
		this.spellStr = spellStr ;
		this.totalPage = totalPage ;
	}

	@Override
	public Fragment getItem(int position) {
		lodg("[getItem]......position===>"+position);
		listFragment = new SongListFragment();
		// The 0-based position becomes a 1-based page, so position 0 loads page 1.
		listFragment.setSongInfo(words,spellStr,position+1);
		return listFragment;
	}
	
	@Override
	public int getCount() {
		return totalPage ;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// An IllegalStateException thrown by the base removal is printed and dropped instead
			// of rethrown.
			super.destroyItem(container, position, object);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every page as changed, so notifyDataSetChanged recreates them all.
		return POSITION_NONE;
	} 
	
	private void lodg(String msg){
		Log.d(TAG, msg);
	}
			
}
