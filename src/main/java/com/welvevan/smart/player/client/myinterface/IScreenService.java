/*
 * Contract for swapping the screen's central fragment, keeping a back history of shown screens,
 * going back through that history and resetting it.
 */
package com.welvevan.smart.player.client.myinterface;

import android.support.v4.app.Fragment;

public interface IScreenService {
	public boolean show(Fragment mFragment);
	public boolean show(Fragment mFragment,boolean addToHistory);
	public boolean goBack();
	public void clear();
}
