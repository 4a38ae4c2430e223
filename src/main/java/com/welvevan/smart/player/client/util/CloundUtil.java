/*
 * Builds query URLs for the song server's cloud-song endpoints, fetches them through the shared
 * HttpGetUtil, and turns the replies into a page count or a list of Clound entries decoded with
 * Jackson. Both request methods add the same optional filters in the same order and both send
 * PageSize.songPageSize, so the count from getCloundTotalPage describes the pages that
 * getCloundInfo serves for the same arguments.
 */
package com.welvevan.smart.player.client.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.welvevan.smart.player.client.been.Clound;
import com.welvevan.smart.player.client.been.PageSize;
import com.welvevan.smart.player.client.been.SongServiceIp;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class CloundUtil {

	private static final String TAG = "CloundUtil";
	/**
	 * Eager singleton created when the class loads; the constructor is still public, so further
	 * instances can be made, each holding HttpGetUtil's shared instance.
	 */
	private static CloundUtil instance = new CloundUtil();
	private HttpGetUtil httpGetInstance;
	
	public static CloundUtil getInstance() {
		return instance;
	}

	public CloundUtil() {
		this.httpGetInstance = HttpGetUtil.getInstance();
	}

	
	/**
	 * 获取音乐云服务端返回的总页数
	 * @param mContext
	 * @param words
	 * @param language
	 * @param spellStr
	 * @param singerName
	 * @param sortType
	 * @return
	 */
	public int getCloundTotalPage(Context mContext,int words,int language,String spellStr,String singerName,String sortType) {
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://"+SongServiceIp.getSongServerIp(mContext) +
				":8080/WelveVanServer/GetCloundTotalPage?path=mnt/sata/SOFMIT_DBBSM.db");
		// A value of 0 for words or language means no filter, and null or empty strings are
		// likewise left out, so with every filter unset the URL carries only path and pageSize.
		if(words!=0){
			urlBuilder.append("&words="+words);
		}
		if(language!=0){
			urlBuilder.append("&language="+language);
		}
		if(spellStr!=null&&!spellStr.equals("")){
			urlBuilder.append("&py="+Uri.encode(spellStr));
		}
		if(singerName!=null&&!singerName.equals("")){
			urlBuilder.append("&singerName="+Uri.encode(singerName));
		}
		if(sortType!=null&&!sortType.equals("")){
			urlBuilder.append("&sortType="+sortType);
		}
		urlBuilder.append("&pageSize="+PageSize.songPageSize);
		// py and singerName are %-encoded; other characters in sortType go into the URL as they
		// are.
		String url = urlBuilder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>"+url);
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getTotalPage]......result===>"+result);
		int pagerCoungt = 0;
		// An empty body yields 0 pages; any other body must be a plain integer, since
		// Integer.valueOf throws NumberFormatException otherwise.
		if(!result.equals("")){
			pagerCoungt = Integer.valueOf(result);
		}
		return pagerCoungt;
	}
	
	/**
	 * 获取云服务端相应页面的歌曲信息
	 * @param mContext
	 * @param words
	 * @param language
	 * @param spellStr
	 * @param singerName
	 * @param sortType
	 * @param page
	 * @return
	 */
	public List<Clound> getCloundInfo(Context mContext,int words,int language,String spellStr,String singerName,String sortType,int page){
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://"+SongServiceIp.getSongServerIp(mContext) +
				":8080/WelveVanServer/GetCloundList?path=mnt/sata/SOFMIT_DBBSM.db");
		if(words!=0){
			urlBuilder.append("&words="+words);
		}
		if(language!=0){
			urlBuilder.append("&language="+language);
		}
		if(spellStr!=null&&!spellStr.equals("")){
			urlBuilder.append("&py="+Uri.encode(spellStr));
		}
		if(singerName!=null&&!singerName.equals("")){
			urlBuilder.append("&singerName="+Uri.encode(singerName));
		}
		if(sortType!=null&&!sortType.equals("")){
			urlBuilder.append("&sortType="+sortType);
		}
		// Only the page number is added beyond the count request's parameters; the filter block
		// above must stay identical to getCloundTotalPage's so both address the same result set.
		urlBuilder.append("&page="+page+"&pageSize="+PageSize.songPageSize);
		String url = urlBuilder.toString().replace(" ", "%20");
		lodg("[getTotalPage]......url===>"+url);
		String result = httpGetInstance.getHttpResult(url);
		lodg("[getTotalPage]......result===>"+result);
		List<Clound> songList =new ArrayList<Clound>();
		// Only a null reply skips decoding here; an empty or malformed body makes readValue throw,
		// and the catch replaces it with an empty list.
		if(result!=null){
			ObjectMapper mapper = new ObjectMapper();
			try {
				songList =mapper.readValue(result, new TypeReference<List<Clound>>() { });
			} catch (Exception e) {
				songList = new ArrayList<Clound>();
			}
		}
			return songList;
	}
	
	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
	
}
