/*
 * Keeps one static, process-wide list of Download objects; the getter hands out that same list
 * object, so every caller sees the others' changes.
 */
package com.welvevan.smart.player.client.been;

import java.util.ArrayList;
import java.util.List;

public class DownloadList {
	
	private static List<Download> mDownloadList = new ArrayList<Download>();
	
	public static void setDowmloadList(Download mDownload) {
		mDownloadList.add(mDownload);
	}
	
	public static void setDowmloadList(int pos, Download mDownload) {
		mDownloadList.add(pos, mDownload);
	}
	
	public static List<Download> getDowmloadList() {
		return mDownloadList;
	}

}
