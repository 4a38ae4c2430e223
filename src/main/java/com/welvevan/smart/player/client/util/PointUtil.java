/*
 * Pages through the in-memory list held by PointList, which SocketUtil.getPointInfo fills; no
 * server call happens here. Page count and page slices both use PageSize.songPageSize.
 */
package com.welvevan.smart.player.client.util;

import android.util.Log;

import com.welvevan.smart.player.client.been.PageSize;
import com.welvevan.smart.player.client.been.Point;
import com.welvevan.smart.player.client.been.PointList;

import java.util.List;

public class PointUtil {

	private static final String TAG = "PointUtil";
	private static PointUtil instance=new PointUtil();
	public static PointUtil getInstance() {
		return instance;
	}
	
	public PointUtil(){	
	}
	
	/**
	 * 获取点播列表相应界面总页数
	 * @return
	 */
	public int pointTotalPage(){
		
		int total = PointList.getPointList().size();
		int pointTotalPage = 0;
		// Ceiling division: with a page size of 10, 23 entries give 2 full pages plus a remainder
		// of 3, so 3 pages; an empty list gives 0.
		pointTotalPage = total/PageSize.songPageSize;
		if(total%PageSize.songPageSize!=0){
			pointTotalPage++;
		}
		return pointTotalPage;
	}
	
	/**
	 * 获取点播列表当前界面
	 * @param pagerIndex
	 * @return
	 */
	public Object[] getCurrentPagerContent(int pagerIndex){
		
		Object[] showList = null;
		List<Point> totalList = PointList.getPointList();
		int size = 0;
		try {
			size = totalList.size();
		} catch (Exception e) {
		}
		lodg("[getCurrentPagerContent]......size===>" + size);
		// pagerIndex is 1-based: page 3 at size 10 gives index 20 and end 30; with 23 entries the
		// slice is clamped to 20..22, and a null list leaves size 0 and returns an empty array.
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
