/*
 * Queries the song library on the song server for a page count and for one page of Song records,
 * filtered by word count, language, type, singer and spelling. Both methods add the filters in the
 * same order and send PageSize.songPageSize, so the count matches the pages for the same
 * arguments. Replies are decoded with Jackson, and empty or unparseable replies give 0 or an empty
 * list.
 */
package com.welvevan.smart.player.client.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.welvevan.smart.player.client.been.PageSize;
import com.welvevan.smart.player.client.been.Song;
import com.welvevan.smart.player.client.been.SongServiceIp;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class SongUtil {

	private static final String TAG = "SongUtil";
	/**
	 * Eager singleton created at class load, holding HttpGetUtil's shared instance.
	 */
	private static SongUtil instance = new SongUtil();
	private HttpGetUtil httpGetInstance;

	public static SongUtil getInstance() {
		return instance;
	}

	public SongUtil() {
		this.httpGetInstance = HttpGetUtil.getInstance();
	}

	/**
	 * 获取歌曲库总页数
	 * 
	 * @param mContext
	 * @param words
	 * @param language
	 * @param type
	 * @param singer
	 * @param spellStr
	 * @return
	 */
	public int getSongTotalPage(Context mContext, int words, int language,
			String type, String singer, String spellStr) {

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://" + SongServiceIp.getSongServerIp(mContext)
				+ ":8080/WelveVanServer/GetSongTotalPage?path=mnt/sata/SOFMIT_DBBSM.db");
		// A value of 0 for words or language means no filter, and null or empty strings are
		// omitted, so with nothing set the URL carries only path and pageSize.
		if (words != 0) {
			urlBuilder.append("&words=" + words);
		}
		if (language != 0) {
			urlBuilder.append("&language=" + language);
		}
		if (type != null && !type.equals("")) {
			urlBuilder.append("&type=" + type);
		}
		if (singer != null && !singer.equals("")) {
			urlBuilder.append("&singer=" + Uri.encode(singer));
		}
		if (spellStr != null && !spellStr.equals("")) {
			urlBuilder.append("&py=" + Uri.encode(spellStr));
		}
		urlBuilder.append("&pageSize=" + PageSize.songPageSize);
		// singer and py are %-encoded; other characters in type are sent as they are.
		String url = urlBuilder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>" + url);
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getTotalPage]......result===>" + result);
		int pagerCoungt = 0;
		// An empty reply means 0 pages; any other body must be a plain integer or Integer.valueOf
		// throws NumberFormatException.
		if (!result.equals("")) {
			pagerCoungt = Integer.valueOf(result);
		}
		return pagerCoungt;
	}

	/**
	 * 根据输入内容得到歌曲信息
	 * 
	 * @param mContext
	 * @param words
	 * @param language
	 * @param type
	 * @param singer
	 * @param py
	 * @param page
	 * @return
	 */
	public List<Song> getSongInfo(Context mContext, int words, int language,
			String type, String singer, String py,int page) {

		StringBuilder urlBuilder = new StringBuilder();

		urlBuilder.append("http://" + SongServiceIp.getSongServerIp(mContext)
				+ ":8080/WelveVanServer/GetSongList?path=mnt/sata/SOFMIT_DBBSM.db");
		// This filter block mirrors getSongTotalPage; the py parameter here fills the role of
		// spellStr there and must receive the same value for the page to fall inside the counted
		// range.
		if (words != 0) {
			urlBuilder.append("&words=" + words);
		}
		if (language != 0) {
			urlBuilder.append("&language=" + language);
		}
		if (type != null && !type.equals("")) {
			urlBuilder.append("&type=" + type);
		}
		if (singer != null && !singer.equals("")) {
			urlBuilder.append("&singer=" + Uri.encode(singer));
		}
		if (py != null && !py.equals("")) {
			urlBuilder.append("&py=" + Uri.encode(py));
		}

		urlBuilder.append("&page=" + page + "&pageSize="
				+ PageSize.songPageSize);
		String url = urlBuilder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>" + url);
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getTotalPage]......result===>" + result);
		List<Song> songList = new ArrayList<Song>();
		// An empty reply returns the empty list without decoding; a body Jackson cannot map to a
		// list of Song is caught and replaced by an empty list.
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
