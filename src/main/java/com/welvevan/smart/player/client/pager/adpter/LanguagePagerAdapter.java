/*
 * Builds one LanguageListFragment per ViewPager page. Each page gets the same words value,
 * language Type and spell string, plus its own page number. Pages are created on demand, and
 * totalPage from the constructor sets how many exist.
 */
package com.welvevan.smart.player.client.pager.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.welvevan.smart.player.client.been.Type;
import com.welvevan.smart.player.client.list.fragment.LanguageListFragment;

public class LanguagePagerAdapter extends FragmentStatePagerAdapter{  

	private static final  String TAG = "SongPagerAdapter" ;
	private LanguageListFragment listFragment ;
	private int totalPage ;
	private int words ;
	private String spellStr ;
	private Type mType ;

	public LanguagePagerAdapter(Context context,FragmentManager fm,int words,Type mType,String spellStr,int totalPage) {
		super(fm);
		this.words = words ;
		this.mType = mType ;
		this.spellStr = spellStr ;
		this.totalPage = totalPage ;
	}

	@Override
	public Fragment getItem(int position) {
		lodg("[getItem]......position===>"+position);
		listFragment = new LanguageListFragment();
		// Page numbers start at 1, so position 2 loads page 3.
		listFragment.setSongInfo(words,mType,spellStr,position+1);
		return listFragment;
	}
	
	@Override
	public int getCount() {
		return totalPage ;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE means a data change rebuilds every page instead of reusing the
		// old fragments.
		return POSITION_NONE;
	} 
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// Catching IllegalStateException keeps a failed page removal from ending the pager;
			// the stack trace is still printed.
			super.destroyItem(container, position, object);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
		
	private void lodg(String msg){
		Log.d(TAG, msg);
	}
			
}
