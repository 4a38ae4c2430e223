/*
 * Queries the singer library on the song server for a page count and for one page of Singer
 * records, filtered by spelling, six and area. Both requests use PageSize.singerPageSize rather
 * than the song page size and share the same filter order, so a page number within the returned
 * count addresses the same result set. Replies are decoded with Jackson, and empty replies give 0
 * or an empty list.
 */
package com.welvevan.smart.player.client.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.welvevan.smart.player.client.been.PageSize;
import com.welvevan.smart.player.client.been.Singer;
import com.welvevan.smart.player.client.been.SongServiceIp;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class SingerUtil {

	private static final String TAG = "SingerUtil";
	private static SingerUtil instance=new SingerUtil();
	private HttpGetUtil httpGetInstance;
	
	public static SingerUtil getInstance() {
		return instance;
	}
	
	public SingerUtil(){	this.httpGetInstance = HttpGetUtil.getInstance();	}
	
	/**
	 * 获取歌手库总页数
	 * @param mContext
	 * @param spellStr
	 * @param sixStr
	 * @param areaStr
	 * @return
	 */
	public int getSingerTotal(Context mContext,String spellStr,String sixStr,String areaStr){
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://" + SongServiceIp.getSongServerIp(mContext)
				+ ":8080/WelveVanServer/GetSingerTotalPage?path=mnt/sata/SOFMIT_DBBSM.db");
		if (spellStr != null && !spellStr.equals("")) {
			urlBuilder.append("&py=" + Uri.encode(spellStr));
		}
		// Unlike py, six and area are appended unconditionally: an empty string sends an empty
		// parameter and a null is concatenated as the text "null".
		urlBuilder.append("&six=" + sixStr + "&area=" + areaStr+"&pageSize="+PageSize.singerPageSize);
		// py is %-encoded; other characters in six or area pass through unchanged.
		String url = urlBuilder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>" + url);
		String result = httpGetInstance.getHttpResult(url);
		int pagerCoungt = 0;
		// The reply is not logged here; an empty body gives 0, anything else must parse as an
		// integer or NumberFormatException is thrown.
		if (!result.equals("")) {
			pagerCoungt = Integer.valueOf(result);
		}
		return pagerCoungt;
	}
	
	
	/**
	 * 获取歌手库信息
	 * @param mContext
	 * @param spellStr
	 * @param sixStr
	 * @param areaStr
	 * @return
	 */
	public List<Singer> getSingerInfo(Context mContext,String spellStr,String sixStr,String areaStr,int page){
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://" + SongServiceIp.getSongServerIp(mContext)
				+ ":8080/WelveVanServer/GetSingerList?path=mnt/sata/SOFMIT_DBBSM.db");
		if(spellStr!=null&&!spellStr.equals("")){
			urlBuilder.append("&py="+Uri.encode(spellStr));
		}
		// These parameters must match getSingerTotal's, with page added, so pages line up with the
		// count.
		urlBuilder.append("&six="+sixStr+"&area="+areaStr+"&page="+page+"&pageSize="+PageSize.singerPageSize);
		String url = urlBuilder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>"+url);
		String result = httpGetInstance.getHttpResult(url);
		List<Singer> singerList = new ArrayList<Singer>();
		// An empty reply returns the empty list without decoding; a body that cannot be mapped to
		// a list of Singer is caught and also yields an empty list.
		if(!result.equals("")){
			ObjectMapper mapper = new ObjectMapper();
			try {
				singerList = mapper.readValue(result, new TypeReference<List<Singer>>() { });
			} catch (Exception e) {
				singerList = new ArrayList<Singer>();
			}
		}
		return singerList;
	}
	
	private void lodg(String msg) {
		Log.d(TAG, msg);
	}


}
