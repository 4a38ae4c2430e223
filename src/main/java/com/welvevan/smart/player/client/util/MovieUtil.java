/*
 * Queries the server's movie-library endpoints for a page count and for one page of Movie records,
 * building both URLs from the same type, area, year and spelling filters. A page size of 8 is
 * written into both requests instead of being taken from PageSize, so the two literals must stay
 * equal for the count to match the pages. Replies are decoded with Jackson, and empty or
 * unparseable list replies yield an empty list.
 */
package com.welvevan.smart.player.client.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.welvevan.smart.player.client.been.Movie;
import com.welvevan.smart.player.client.been.SongServiceIp;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class MovieUtil {

	private static final String TAG = "SongUtil";
	/**
	 * Eager singleton created at class load; each instance takes HttpGetUtil's shared instance in
	 * its constructor.
	 */
	private static MovieUtil instance = new MovieUtil();
	private HttpGetUtil httpGetInstance;

	public static MovieUtil getInstance() {
		return instance;
	}

	public MovieUtil() {
		this.httpGetInstance = HttpGetUtil.getInstance();
	}

	/**
	 * 获取影片库总页数
	 * 
	 * @param mContext
	 * @param typeStr
	 * @param areaStr
	 * @param yearStr
	 * @param spellStr
	 * @return
	 */
	public int getMovieTotalPage(Context mContext,String typeStr,String areaStr,String yearStr,String spellStr) {
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://"+SongServiceIp.getSongServerIp(mContext)
				+":8080/WelveVanServer/GetMovieTotalPage?path=mnt/sata1/media.db");
		// typeStr, areaStr and yearStr must be non-null because equals is called on them directly;
		// an empty string drops that filter, while only spellStr is null-checked and encoded.
		if(!typeStr.equals("")){
			urlBuilder.append("&type="+typeStr);
		}
		if(!areaStr.equals("")){
			urlBuilder.append("&area="+areaStr);
		}
		if(!yearStr.equals("")){
			urlBuilder.append("&year="+yearStr);
		}
		if(spellStr!=null&&!spellStr.equals("")){
			urlBuilder.append("&py="+Uri.encode(spellStr));
		}
		urlBuilder.append("&pageSize=8");
		// py is %-encoded; other characters in the filter values are sent unchanged.
		String url = urlBuilder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>"+url);
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getTotalPage]......result===>"+result);
		int pagerCoungt = 0;
		// An empty reply means 0 pages; any other body must parse as an integer or
		// NumberFormatException reaches the caller.
		if(!result.equals("")){
			pagerCoungt = Integer.valueOf(result);
		}
		return pagerCoungt;
	}

	/**
	 * 获取影片库相应页面的影片信息
	 * 
	 * @param mContext
	 * @param typeStr
	 * @param areaStr
	 * @param yearStr
	 * @param spellStr
	 * @param page
	 * @return
	 */
	public List<Movie> getMovieInfo(Context mContext,String typeStr,String areaStr,String yearStr,String spellStr,int page) {

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://"+SongServiceIp.getSongServerIp(mContext) +
				":8080/WelveVanServer/GetMovieList?path=mnt/sata1/media.db");
			if(!typeStr.equals("")){
				urlBuilder.append("&type="+typeStr);
			}
			if(!areaStr.equals("")){
				urlBuilder.append("&area="+areaStr);
			}
			if(!yearStr.equals("")){
				urlBuilder.append("&year="+yearStr);
			}
			if(spellStr!=null&&!spellStr.equals("")){
				urlBuilder.append("&py="+Uri.encode(spellStr));
			}
			// The filter block above must stay in step with getMovieTotalPage so the page number
			// refers to the same result set the count was taken from.
			urlBuilder.append("&page="+page+"&pageSize=8");
			String url = urlBuilder.toString().replace(" ", "%20");
			lodg("[getTotalPage]......url===>" + url);
			String result = httpGetInstance.getHttpResult(url);
			List<Movie> movieList = new ArrayList<Movie>();
			// An empty reply skips decoding and returns the empty list; the reply is logged only
			// when non-empty, and a body Jackson cannot map to a list of Movie is caught and also
			// gives an empty list.
			if(!result.equals("")){
				lodg("[getTotalPage]......result===>" + result);
				ObjectMapper mapper = new ObjectMapper();
				try {
					movieList = mapper.readValue(result,
							new TypeReference<List<Movie>>() {
							});
				} catch (Exception e) {
					movieList = new ArrayList<Movie>();
				}
			}
			return movieList;
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}

}
