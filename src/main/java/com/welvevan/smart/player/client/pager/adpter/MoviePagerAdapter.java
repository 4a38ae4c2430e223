/*
 * Serves ViewPager pages of MovieListFragment. Each page is created fresh with the same type,
 * area, year and spell filters and its own page number. The count is the totalPage given at
 * construction.
 */
package com.welvevan.smart.player.client.pager.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.welvevan.smart.player.client.list.fragment.MovieListFragment;

public class MoviePagerAdapter extends FragmentStatePagerAdapter{  

	private static final  String TAG = "MoviePagerAdapter" ;
	private MovieListFragment listFragment ;
	private int totalPage ;
	private String typeStr ;
	private String areaStr ;
	private String yearStr ;
	private String spellStr ;
	
	public MoviePagerAdapter(Context context,FragmentManager fm, String typeStr,String areaStr,String yearStr,String spellStr,int totalPage) {
		super(fm);
		this.typeStr = typeStr ;
		this.areaStr = areaStr ;
		this.yearStr = yearStr ;
		this.spellStr = spellStr ;
		this.totalPage = totalPage ;
	}

	@Override
	public Fragment getItem(int position) {
		lodg("[getItem]......position===>"+position);
		listFragment = new MovieListFragment();
		// The last argument is the 1-based page: position 0 gives page 1, and position 9 gives
		// page 10.
		listFragment.setMovieInfo(typeStr,areaStr,yearStr,spellStr,position+1);
		return listFragment;
	}

	@Override
	public int getCount() {
		return totalPage ;
	}

	@Override
	public int getItemPosition(Object object) {
		// Because every page reports POSITION_NONE, new filter results need a
		// notifyDataSetChanged, which rebuilds all pages.
		return POSITION_NONE;
	} 
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// An IllegalStateException raised while removing a page is printed and dropped, so the
			// ViewPager carries on.
			super.destroyItem(container, position, object);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
		
	private void lodg(String msg){
		Log.d(TAG, msg);
	}
			
}
