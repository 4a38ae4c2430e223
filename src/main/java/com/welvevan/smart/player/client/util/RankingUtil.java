/*
 * Fetches the ranking chart from the song server: one request returns how many pages it spans and
 * another returns one page of Song records. Both send PageSize.songPageSize and no filters, so the
 * count and the pages agree as long as that size is unchanged between the two calls.
 */
package com.welvevan.smart.player.client.util;

import android.content.Context;
import android.util.Log;

import com.welvevan.smart.player.client.been.PageSize;
import com.welvevan.smart.player.client.been.Song;
import com.welvevan.smart.player.client.been.SongServiceIp;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class RankingUtil {

	private static final String TAG = "RankingUtil";
	/**
	 * Eager singleton created at class load, holding HttpGetUtil's shared instance.
	 */
	private static RankingUtil instance = new RankingUtil();
	private HttpGetUtil httpGetInstance;

	public static RankingUtil getInstance() {
		return instance;
	}

	public RankingUtil() {
		this.httpGetInstance = HttpGetUtil.getInstance();
	}

	/**
	 * 获取排行榜总页数
	 * 
	 * @param mContext
	 * @return
	 */
	public int getSongTotalPage(Context mContext) {

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://" + SongServiceIp.getSongServerIp(mContext)
				+ ":8080/WelveVanServer/GetRankingTotalPage?path=mnt/sata/SOFMIT_DBBSM.db");
		urlBuilder.append("&pageSize=" + PageSize.songPageSize);
		// This URL holds no user input and no spaces, so the replace leaves it as built; it
		// mirrors the other query builders.
		String url = urlBuilder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>" + url);
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getTotalPage]......result===>" + result);
		int pagerCoungt = 0;
		// An empty reply gives 0 pages; a non-numeric body makes Integer.valueOf throw
		// NumberFormatException.
		if (!result.equals("")) {
			pagerCoungt = Integer.valueOf(result);
		}
		return pagerCoungt;
	}

	/**
	 * 获取排行榜相应页面的歌曲信息
	 * 
	 * @param mContext
	 * @param page
	 * @return
	 */
	public List<Song> getSongInfo(Context mContext,int page) {

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://" + SongServiceIp.getSongServerIp(mContext)
				+ ":8080/WelveVanServer/GetRankingSongList?path=mnt/sata/SOFMIT_DBBSM.db");

		urlBuilder.append("&page=" + page + "&pageSize="
				+ PageSize.songPageSize);
		String url = urlBuilder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>" + url);
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getTotalPage]......result===>" + result);
		List<Song> songList = new ArrayList<Song>();
		// Empty replies skip decoding, and a body Jackson cannot map to a list of Song is caught
		// and replaced by an empty list.
		if (!result.equals("")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				songList = mapper.readValue(result,
						new TypeReference<List<Song>>() {
						});
			} catch (Exception e) {
				songList = new ArrayList<Song>();
			}
		}
		return songList;
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}

}
