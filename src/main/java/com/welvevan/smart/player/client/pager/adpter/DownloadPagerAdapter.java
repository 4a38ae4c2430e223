/*
 * Feeds a ViewPager one freshly built DownloadListFragment per page, with only the page number
 * set. The totalPage value from the constructor fixes how many pages exist.
 */
package com.welvevan.smart.player.client.pager.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.welvevan.smart.player.client.list.fragment.DownloadListFragment;

public class DownloadPagerAdapter extends FragmentStatePagerAdapter{  

	private static final  String TAG = "DownloadPagerAdapter" ;
	private DownloadListFragment listFragment ;
	private int totalPage ;
	
	public DownloadPagerAdapter(Context context,FragmentManager fm,int totalPage) {
		super(fm);
		this.totalPage = totalPage ;
	}

	@Override
	public Fragment getItem(int position) {
		lodg("[getItem]......position===>"+position);
		listFragment = new DownloadListFragment();
		// setSongInfo receives the 1-based page, so position 0 becomes 1.
		listFragment.setSongInfo(position+1);
		return listFragment;
	}

	@Override
	public int getCount() {
		return totalPage ;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE forces every page to be recreated when notifyDataSetChanged is called.
		return POSITION_NONE;
	} 
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// An IllegalStateException from the super call is printed, not rethrown.
			super.destroyItem(container, position, object);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
		
	private void lodg(String msg){
		Log.d(TAG, msg);
	}
			
}
