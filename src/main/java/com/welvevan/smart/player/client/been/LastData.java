/*
 * Static, mutable fields holding the last browsing state of the song-name, language, ranking,
 * singer and cloud screens. For each screen they keep a words value, a page index and a spell
 * string, plus the chosen Type or Singer where one applies. Being static, the values outlive any
 * one screen object and change only by direct assignment.
 */
package com.welvevan.smart.player.client.been;

public class LastData {
	
	public static int songNameWords = 0;
	
	public static int songNamePageIndex = 0;
	
	public static String songNameSpellStr = "";
	
	// 语种
	
	public static Type langaugeType = null;
	
	public static int languageWords = 0;
	
	public static int languagePageIndex = 0;
	
	public static String languageSpellStr = "";
	
	// 排行
	
	public static Type sortType = null;
	
	public static int sortWords = 0;
	
	public static int sortPageIndex = 0;
	
	public static String sortSpellStr = "";
	
	// 我的歌星
	
	public static Singer singer = null;
	
	public static int singerDetailWords = 0;
	
	public static int singerDetailPageIndex = 0;
	
	public static String singerDetailSpellStr = "";
	
	public static String singSpellStr = "";
	
	public static int singerPageIndex = 0;
	
	// 我的歌星分类
	
	public static String singrType = "ATP/STP";
	
	
	// 云歌本
	
	public static int cloundWords = 0;
	
	public static int cloundLanguge = 0;
	
	public static int cloundPageIndex = 0;
	
	public static String cloundSortType = "";
	
	public static String cloundSpellStr = "";
	
	public static String cloundSingerName = "";
}
