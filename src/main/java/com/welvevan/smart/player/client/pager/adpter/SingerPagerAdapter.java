/*
 * Pages a singer list: each ViewPager position gets a new SingerListFragment for the same singer
 * type and spell filter, with its 1-based page number. getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged makes the pager drop and rebuild every page instead of keeping the old
 * ones.
 */
package com.welvevan.smart.player.client.pager.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.welvevan.smart.player.client.list.fragment.SingerListFragment;

public class SingerPagerAdapter extends FragmentStatePagerAdapter{  

	private static final  String TAG = "SingerPagerAdapter" ;
	private SingerListFragment listFragment ;
	private int totalPage ;
	private String singerType ;
	private String spellStr ;

	public SingerPagerAdapter(Context context,FragmentManager fm,String singerType,String spellStr,int totalPage) {
		super(fm);
		this.singerType = singerType ;
		this.spellStr = spellStr ;
		this.totalPage = totalPage ;
	}

	@Override
	public Fragment getItem(int position) {
		lodg("[getItem]......position===>"+position);
		listFragment = new SingerListFragment();
		// Position 0 shows page 1; listFragment holds only the page built last.
		listFragment.setSingerInfo(singerType,spellStr,position+1);
		return listFragment;
	}
	
	@Override
	public int getCount() {
		return totalPage ;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// An IllegalStateException while removing a page is printed and swallowed, so paging
			// goes on.
			super.destroyItem(container, position, object);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	} 
	
	private void lodg(String msg){
		Log.d(TAG, msg);
	}
			
}
