/*
 * Downloads the full point list and download list from the song server and appends them to the
 * process-wide lists held by PointList and DownloadList. PointUtil and DownloadUtil page over
 * those same lists, so these loaders must run before the paging utilities have anything to show.
 * Neither request carries filters, so no space escaping is applied to the URLs.
 */
package com.welvevan.smart.player.client.util;

import android.content.Context;
import android.util.Log;

import com.welvevan.smart.player.client.been.Download;
import com.welvevan.smart.player.client.been.DownloadList;
import com.welvevan.smart.player.client.been.Point;
import com.welvevan.smart.player.client.been.PointList;
import com.welvevan.smart.player.client.been.SongServiceIp;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class SocketUtil {

	private static final String TAG = "SocketUtil";
	private static SocketUtil instance=new SocketUtil();
	private HttpGetUtil httpGetInstance;
	public static SocketUtil getInstance() {
		return instance;
	}
	
	public SocketUtil(){
		this.httpGetInstance = HttpGetUtil.getInstance();
	}
	
	/**
	 * 获取点播列表
	 * @param mContext
	 */
	public void getPointInfo(Context mContext) {
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://" + SongServiceIp.getSongServerIp(mContext)
				+ ":8080/WelveVanServer/GetPointList?path=mnt/sata/SOFMIT_DBBSM.db");
		
		String url  = urlBuilder.toString();
		lodg("[getPointInfo].....url===>"+url);
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getPointInfo].....result===>"+result);
		List<Point> pointList = new ArrayList<Point>();
		ObjectMapper mapper = new ObjectMapper();
		try {
			// There is no empty-body check: an empty or malformed reply makes readValue throw, the
			// catch substitutes an empty list and nothing is appended.
			pointList = mapper.readValue(result, new TypeReference<List<Point>>() { });
		} catch (Exception e) {
			pointList = new ArrayList<Point>();
		}
		// Appends to whatever the shared list already holds rather than replacing it, so calling
		// this again adds the server's entries a second time.
		PointList.getPointList().addAll(pointList);
	}
	
	/**
	 * 获取下载列表
	 * @param mContext
	 */
	public void getDownloadInfo(Context mContext) {
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://" + SongServiceIp.getSongServerIp(mContext)
				+ ":8080/WelveVanServer/GetDownloadList?path=mnt/sata/SOFMIT_DBBSM.db");
		String url  = urlBuilder.toString();
		String result = httpGetInstance.getHttpResult(url);
		List<Download> downloadList = new ArrayList<Download>();
		ObjectMapper mapper = new ObjectMapper();
		try {
			downloadList = mapper.readValue(result, new TypeReference<List<Download>>() { });
		} catch (Exception e) {
			downloadList = new ArrayList<Download>();
		}
		// Same append into the shared download list; this method logs neither the URL nor the
		// reply.
		DownloadList.getDowmloadList().addAll(downloadList);
	}
	
	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
	

}
