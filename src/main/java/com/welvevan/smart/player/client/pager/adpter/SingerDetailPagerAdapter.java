/*
 * Gives a ViewPager one SingerDetailListFragment per page of a singer's songs. Every page shares
 * the same words value, Singer and spell string and differs only in its page number. totalPage
 * from the constructor is the page count.
 */
package com.welvevan.smart.player.client.pager.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.welvevan.smart.player.client.been.Singer;
import com.welvevan.smart.player.client.list.fragment.SingerDetailListFragment;

public class SingerDetailPagerAdapter extends FragmentStatePagerAdapter{  

	private static final  String TAG = "SongPagerAdapter" ;
	private SingerDetailListFragment listFragment ;
	private int totalPage ;
	private int words ;
	private String spellStr ;
	private Singer mSinger ;

	public SingerDetailPagerAdapter(Context context,FragmentManager fm,int words,Singer mSinger, String spellStr,int totalPage) {
		super(fm);
		this.words = words ;
		this.mSinger = mSinger ;
		this.spellStr = spellStr ;
		this.totalPage = totalPage ;
	}

	@Override
	public Fragment getItem(int position) {
		lodg("[getItem]......position===>"+position);
		listFragment = new SingerDetailListFragment();
		// The page passed is 1-based: position 0 asks for page 1, and position 3 for page 4.
		listFragment.setSongInfo(words,mSinger,spellStr,position+1);
		return listFragment;
	}
	
	@Override
	public int getCount() {
		return totalPage ;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE stops the pager from keeping stale pages, so all pages are rebuilt on a
		// data change.
		return POSITION_NONE;
	} 
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// An IllegalStateException during removal is printed and swallowed, so paging
			// continues.
			super.destroyItem(container, position, object);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
		
	private void lodg(String msg){
		Log.d(TAG, msg);
	}
			
}
