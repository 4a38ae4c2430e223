/*
 * Pages through the in-memory download list held by DownloadList, which SocketUtil.getDownloadInfo
 * fills; nothing here contacts the server. The page count and the slice for a page both use
 * PageSize.songPageSize.
 */
package com.welvevan.smart.player.client.util;

import android.util.Log;

import com.welvevan.smart.player.client.been.Download;
import com.welvevan.smart.player.client.been.DownloadList;
import com.welvevan.smart.player.client.been.PageSize;

import java.util.List;

public class DownloadUtil {

	private static final String TAG = "DownloadUtil";
	private static DownloadUtil instance=new DownloadUtil();
	public static DownloadUtil getInstance() {
		return instance;
	}
	
	public DownloadUtil(){	
	}
	
	/**
	 * 获取下载列表相应界面总页数
	 * @return
	 */
	public int getDownloadTotalPage(){
		
		int total = DownloadList.getDowmloadList().size();
		int downloadTotalPage = 0;
		// Ceiling division: with a page size of 10, 23 entries give 23/10 = 2 and the remainder 3
		// bumps it to 3 pages; an empty list gives 0.
		downloadTotalPage = total/PageSize.songPageSize;
		if(total%PageSize.songPageSize!=0){
			downloadTotalPage++;
		}
		return downloadTotalPage;
	}
	
	/**
	 * 获取下载列表当前界面
	 * @param pagerIndex
	 * @return
	 */
	public Object[] getCurrentPagerContent(int pagerIndex){
		Object[] showList = null;
		List<Download> totalList = DownloadList.getDowmloadList();
		int size = 0;
		try {
			size = totalList.size();
		} catch (Exception e) {
		}
		lodg("[getCurrentPagerContent]......size===>" + size);
		// pagerIndex is 1-based: with page size 10 and 23 entries, page 3 gives index 20 and end
		// 30, and since 23 < 30 the slice is clamped to entries 20..22; a null list leaves size 0
		// and returns an empty array.
		int index = (pagerIndex - 1) * PageSize.songPageSize;
		lodg("[getCurrentPagerContent]......index===>" + index);
		int end = pagerIndex * PageSize.songPageSize;
		lodg("[getCurrentPagerContent]......end===>" + end);
		if (size > 0) {
			if (size < end) {
				showList = totalList.subList(index, size).toArray();
			} else {
				showList = totalList.subList(index, end).toArray();
			}
		} else {
			showList = new Object[0];
		}
		return showList;
	}
	
	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
	
}
