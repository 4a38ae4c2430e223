/*
 * Replaces the movie screen's center fragment and keeps a history of the simple class names of
 * shown fragments. show commits the swap on the activity held by MovieServiceManager and pushes
 * the name. goBack drops the top name and shows a new instance of the one beneath without pushing
 * it again. lastScreensIndex tracks the list's last index and is -1 when the list is empty.
 */
package com.welvevan.smart.player.client.myinterface.impl;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.deep.MovieModeScreen;
import com.welvevan.smart.player.client.fragment.MovieInfoFragment;
import com.welvevan.smart.player.client.fragment.MovieSearchFragment;
import com.welvevan.smart.player.client.myinterface.IScreenService;

import java.util.ArrayList;
import java.util.List;

public class MovieScreenService implements IScreenService {

	private static final String TAG = "ScreenService"; 
	private int lastScreensIndex = -1;
	public static String currentFragmentName = null;
	private List<String> fragmentNameList = new ArrayList<String>();
	
	@Override
	public void clear() {
		if(fragmentNameList.size() >= 0 ){
			fragmentNameList.clear();
			lastScreensIndex = -1;
		}
	}
	
	@Override
	public boolean goBack() {
		boolean result = false;
		// Needs two or more entries. For example, [MovieSearchFragment, MovieInfoFragment] at
		// index 1 shrinks to index 0, and a new MovieSearchFragment is shown.
		if(lastScreensIndex > 0){
			fragmentNameList.remove(lastScreensIndex);
			lastScreensIndex -- ;
			String nameStr = fragmentNameList.get(lastScreensIndex);
			lodg("[goBack]......nameStr===>"+nameStr);
			Fragment mFragment =null;
			if(nameStr.equals("MovieInfoFragment")){
				mFragment = new MovieInfoFragment();
			}else if(nameStr.equals("MovieSearchFragment")){
				mFragment = new MovieSearchFragment();
			}
			// Passing false keeps the restored name from being pushed a second time.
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
		// nameStr is the value goBack later matches, e.g. "MovieInfoFragment".
		if(addToHistory){
			lastScreensIndex ++ ;
			fragmentNameList.add(nameStr);
		} 
		currentFragmentName = nameStr ;
		lodg("[show]......mFragment===>"+mFragment);
		// The screen must have been registered through MovieServiceManager.setMovieModeScreen
		// before this runs.
		MovieModeScreen movieScreen = MovieServiceManager.getMovieModeScreen();
		FragmentManager fm = movieScreen.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.center, mFragment);
		ft.commit(); 
		return true ;
	}
	
	private void lodg(String msg){
		Log.d("ScreenService", msg);
	}

}
