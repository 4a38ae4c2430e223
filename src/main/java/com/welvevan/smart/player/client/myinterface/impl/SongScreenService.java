/*
 * Replaces the song screen's center fragment and keeps a history of the simple class names of
 * shown fragments. show commits the swap on the activity held by SongServiceManager and pushes the
 * name. goBack drops the top name and rebuilds the fragment beneath it as a new instance. For list
 * screens, goBack restores paging and filter state from LastData's static fields, so those fields
 * must still hold that screen's last values. lastScreensIndex tracks the list's last index and is
 * -1 when the list is empty.
 */
package com.welvevan.smart.player.client.myinterface.impl;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.LastData;
import com.welvevan.smart.player.client.deep.SongModeScreen;
import com.welvevan.smart.player.client.fragment.CloundFragment;
import com.welvevan.smart.player.client.fragment.DownloadFragment;
import com.welvevan.smart.player.client.fragment.HomeFragment;
import com.welvevan.smart.player.client.fragment.LanguageDetailFragment;
import com.welvevan.smart.player.client.fragment.LanguageFragment;
import com.welvevan.smart.player.client.fragment.PointFragment;
import com.welvevan.smart.player.client.fragment.RankingFragment;
import com.welvevan.smart.player.client.fragment.SingerDetailFragment;
import com.welvevan.smart.player.client.fragment.SingerFragment;
import com.welvevan.smart.player.client.fragment.SongNameFragment;
import com.welvevan.smart.player.client.fragment.SortDetailFragment;
import com.welvevan.smart.player.client.fragment.SortFragment;
import com.welvevan.smart.player.client.myinterface.IScreenService;

import java.util.ArrayList;
import java.util.List;

public class SongScreenService implements IScreenService {

	private static final String TAG = "ScreenService"; 
	private int lastScreensIndex = -1;
	/**
	 * This field is static and holds the simple name from the latest show call, including restores
	 * made by goBack. It is separate from the movie service's field of the same name.
	 */
	public static String currentFragmentName = null;
	private List<String> fragmentNameList = new ArrayList<String>();
	
	@Override
	public void clear() {
		// Empties the history and sets the index back to -1; the fragment currently on screen is
		// left in place.
		if(fragmentNameList.size() >= 0 ){
			fragmentNameList.clear();
			lastScreensIndex = -1;
		}
	}
	
	@Override
	public boolean goBack() {
		boolean result = false;
		// Needs two or more entries. For example, [HomeFragment, SingerFragment,
		// SingerDetailFragment] at index 2 becomes [HomeFragment, SingerFragment] at index 1, and
		// a new SingerFragment is built from LastData's singer type, spell string and page index.
		if(lastScreensIndex > 0){
			fragmentNameList.remove(lastScreensIndex);
			lastScreensIndex -- ;
			String nameStr = fragmentNameList.get(lastScreensIndex);
			lodg("[goBack]......nameStr===>"+nameStr);
			Fragment mFragment =null;
			// The names compared here are the ones that show extracted from each fragment's
			// toString.
			if(nameStr.equals("HomeFragment")){
				mFragment = new HomeFragment();
			}else if(nameStr.equals("SongNameFragment")){
				// The fresh instance carries none of the old one's state, so its search words,
				// spell string and page index are taken from LastData before it is shown.
				SongNameFragment songNameFragment = new SongNameFragment();
				songNameFragment.setSearch(LastData.songNameWords,LastData.songNameSpellStr,LastData.songNamePageIndex);
				mFragment = songNameFragment ;
			}else if(nameStr.equals("SingerFragment")){
				SingerFragment singerFragment = new SingerFragment();
				singerFragment.setSinger(LastData.singrType,LastData.singSpellStr,LastData.singerPageIndex);
				mFragment = singerFragment ;
			}else if(nameStr.equals("SingerDetailFragment")){
				SingerDetailFragment detailFragment = new SingerDetailFragment();
				detailFragment.setSinger(LastData.singer,LastData.singerDetailWords,LastData.singerDetailSpellStr,LastData.singerDetailPageIndex);
				mFragment = detailFragment ;
			}else if(nameStr.equals("LanguageFragment")){
				mFragment = new LanguageFragment();
			}else if(nameStr.equals("LanguageDetailFragment")){
				LanguageDetailFragment detailFragment = new LanguageDetailFragment();
				detailFragment.setType(LastData.langaugeType,LastData.languageWords,LastData.languageSpellStr,LastData.languagePageIndex);
				mFragment = detailFragment ;
			}else if(nameStr.equals("SortFragment")){
				mFragment = new SortFragment();
			}else if(nameStr.equals("SortDetailFragment")){
				SortDetailFragment sortDetailFragment = new SortDetailFragment();
				sortDetailFragment.setType(LastData.sortType,LastData.sortWords,LastData.sortSpellStr,LastData.sortPageIndex);
				mFragment = sortDetailFragment ;
			}else if(nameStr.equals("CloundFragment")){
				CloundFragment cloundFragment = new CloundFragment();
				cloundFragment.setSearch(LastData.cloundWords,LastData.cloundLanguge,LastData.cloundSpellStr,LastData.cloundSingerName,LastData.cloundSortType,LastData.cloundPageIndex);
				mFragment = cloundFragment ;
			}else if(nameStr.equals("DownloadFragment")){
				mFragment = new DownloadFragment();
			}else if(nameStr.equals("PointFragment")){
				mFragment = new PointFragment();
			}else if(nameStr.equals("RankingFragment")){
				mFragment = new RankingFragment();
			}
			// Passing false stops the restored screen's name from being pushed on top of itself.
			result = show(mFragment,false);
		}
		return result;
	}
	
	@Override
	public boolean show(Fragment mFragment) {
		return show(mFragment,true);
	}

	@Override
	public boolean show(Fragment mFragment, boolean addToHistory) {
		String tag = mFragment.toString();
		// the class name precedes '{' in Fragment.toString()
		String nameStr = tag.substring(0, tag.indexOf('{'));
		// When addToHistory is false, only currentFragmentName changes; the list and the index
		// stay as they are.
		if(addToHistory){
			lastScreensIndex ++ ;
			fragmentNameList.add(nameStr);
		} 
		currentFragmentName = nameStr ;
		lodg("[show]......mFragment===>"+mFragment);
		// Requires SongServiceManager.setSongModeScreen to have been called; the replace targets
		// the center container of that activity.
		SongModeScreen songModeScreen = SongServiceManager.getSongModeScreen();
		FragmentManager fm = songModeScreen.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.center, mFragment);
		// commit schedules the replacement on the main thread rather than running it at once, so
		// true is returned before the swap happens.
		ft.commit(); 
		return true ;
	}
	
	private void lodg(String msg){
		Log.d("ScreenService", msg);
	}

}
