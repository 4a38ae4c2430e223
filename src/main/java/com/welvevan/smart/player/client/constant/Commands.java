/*
 * Two message key strings and a set of int command codes, every one of them distinct. The codes
 * fall in blocks of a hundred, where a base ending in 00 names a family and the numbers right
 * after it are that family's commands. Examples are song requests at 1000, video at 1100, volume
 * at 1200, movies at 2000, applications at 2100, smart devices at 2200 and projectors at 2300.
 * Declaration order does not follow numeric order, since 2101 and 2100 come after 2115, so a new
 * code must be checked against the whole list.
 */
package com.welvevan.smart.player.client.constant;

/**
 * 在此定义网络传输中的命令参数
 */
public class Commands {
	
	/**
	 * These are key strings rather than codes, and their spelling, including "cotent" in the next
	 * key, is part of the message format and must stay as written.
	 */
	public static final String CMD_TYPE = "cmd_type";
	
	/**
	 * Together with CMD_TYPE, this is one of the only two non-numeric constants in this class.
	 */
	public static final String CMD_COTENT = "cmd_cotent";

	/** 服务器返回信息 */
	public static final int CMD_RESPONSE = 1400;

	/** 点歌设备 */
	public static final int CMD_POINT_TYPE = 1000;
	
	/** 优先点歌 */
	public static final int CMD_POINT_TOP = 1001;
	
	/** 删除点歌 */
	public static final int CMD_POINT_DELETE = 1002;
	
	/** 普通点歌 */
	public static final int CMD_POINT_ADD = 1003;
	
	/** 优先唱权限 */
	public static final int CMD_POINT_PRIORITY = 1004;

	/** 数据库加载完了 */
	public static final int CMD_DB_DOWNLOAD = 1005;

	/** 搜索完成了 */
	public static final int CMD_DOWNLOAD_OVER = 1006;

	/** 编辑已下载 */
	public static final int CMD_DOWNLOAD_EDIT = 1007;

	/** 调到下载详情页 */
	public static final int CMD_DOWNLOAD_DET = 1008;
	
	/** 切歌置顶*/
	public static final int CMD_DOWNLOAD_TOP = 1009;

	/** 视频队列命令 */
	public static final int CMD_VIDEO_TYPE = 1100;

	/** 循环 */
	public static final int VIDEO_LOOP = 1101;

	/** 切歌 */
	public static final int VIDEO_NEXT = 1102;

	/** 启动与暂停 */
	public static final int VIDEO_START_PASUSE = 1103;

	/** 原唱与伴唱 */
	public static final int VIDEO_ORIGINAL_ACCOMPANY = 1104;

	/** 音量命令 */
	public static final int CMD_VOLUME_TYPE = 1200;

	/** 音量加 */
	public static final int CMD_VOICE_UP = 1201;

	/** 音量减 */
	public static final int CMD_VOICE_DOWN = 1202;
	
	/** 音量静音 */
	public static final int CMD_VOICE_MUTE = 1203;

	/** 客户端心跳议案 */
	public static final int CMD_HEART = 1700;

	/** 心跳反馈 */
	public static final int CMD_HEART_RESONSE = 1701;
	
	/** 二维码状态码*/
	public static final int CMD_CODE = 1900;
	
	/** 二维码状态码*/
	public static final int CMD_CODE_SUCCESS = 1901;
	
	/** 二维码状态码*/
	public static final int CMD_CODE_ERROR = 1902;

	/** 应用端广播心跳包 */

	/** 心跳包 */
	public static final int CMD_APLICATION_HEART = 2102;

	/** 心跳包反馈 */
	public static final int CMD_APLICATION_HEART_RESONSE = 2103;

	/** 打开应用 */
	public static final int CMD_APLICATION_OPEN = 2104;

	/** 向上 */
	public static final int CMD_APLICATION_UP = 2105;

	/** 向下 */
	public static final int CMD_APLICATION_DOWN = 2106;

	/** 向左 */
	public static final int CMD_APLICATION_LIFT = 2107;

	/** 向右 */
	public static final int CMD_APLICATION_RIGHT = 2108;

	/** 确定 */
	public static final int CMD_APLICATION_OK = 2109;

	/** 菜单 */
	public static final int CMD_APLICATION_MUNE = 2110;

	/** 返回 */
	public static final int CMD_APLICATION_BACK = 2111;

	/** 主页 */
	public static final int CMD_APLICATION_INFO = 2112;
	
	/** 静音 */
	public static final int CMD_APLICATION_MUTE = 2113;
	
	/** 音量加*/
	public static final int CMD_APLICATION_VOLUMN_ADD = 2114;
	
	/** 音量减*/
	public static final int CMD_APLICATION_VOLUMN_RED = 2115;

	/** 应用响应 */
	public static final int CMD_APLICATION_RESPONSE = 2101;

	/** 应用 */
	public static final int CMD_APLICATION_TYPE = 2100;

	/** mangage 端的点歌模式 */
	public static final int CMD_SONG_MODE = 2205;
	
	/** mangage 端的电影模式 */
	public static final int CMD_MOIVE_MODE = 2206;
	
	/** mangage 端的应用模式 */
	public static final int CMD_APPLICATION_MODE = 2207;
	
	/** mangage 端的DVD模式 */
	public static final int CMD_DVD_MODE = 2208;
	
	/** mangage 端的电视模式 */
	public static final int CMD_TV_MODE = 2209;
	
	/** mangage 端的关闭系统 */
	public static final int CMD_CLOSE_SYSTEM = 2210;
	
	/** mangage 端的控制灯 */
	public static final int CMD_LIGHT_CONTROL = 2211;
	
	/** mangage 端的控制客厅 */
	public static final int CMD_KT_CONTROL = 2212;
	
	/** mangage 端的控制转化 */
	public static final int CMD_VOLUMN_CONTROL = 2213;
	
	/** mangage 端的控制车库转化 */
	public static final int CMD_STOREHOUSE_CONTROL = 2214;

	/** 电影 */
	public static final int CMD_MOVIE_TYPE = 2000;

	/** 电影心跳包 */
	public static final int CMD_MOVIE_HEART = 2002;

	/** 心跳包反馈 */
	public static final int CMD_MOVIE_HEART_RESONSE = 2003;

	/** 电影响应 */
	public static final int CMD_MOVIE_RESPONSE = 2001;

	/** 音量加 */
	public static final int CMD_MOVIE_VOLUMN_ADD = 2004;

	/** 音量减 */
	public static final int CMD_MOVIE_VOLUMN_RED = 2005;

	/** 暂停、播放 */
	public static final int CMD_MOVIE_PAUSE_PLAY = 2006;

	/** 视频快进 */
	public static final int CMD_MOVIE_FAST_FORWARD = 2007;

	/** 视频快退 */
	public static final int CMD_MOVIE_FAST_BACKWARD = 2008;

	/** 字幕 */
	public static final int CMD_MOVIE_SUBTITLE = 2009;

	/** 快进 */
	public static final int CMD_MOVIE_TRICK = 2010;

	/** 画质模式 */
	public static final int CMD_MOVIE_SHOW_MODE = 2011;

	/** 点播 */
	public static final int CMD_MOVIE_DEMAND = 2012;

	/** 智能设备 */
	public static final int CMD_SMART = 2200;

	/**
	 * Codes 2201 to 2204 carry no description; they follow the smart-device base 2200 and, by
	 * their names, form two heartbeat and response pairs with the same one-apart spacing as
	 * 1700/1701, 2002/2003 and 2102/2103.
	 */
	public static final int CMD_SMART_HEART = 2201;

	/**
	 * One above CMD_SMART_HEART, matching how each response code here sits one above its
	 * heartbeat.
	 */
	public static final int CMD_SMART_RESPONSE = 2202;

	/**
	 * Starts the second pair in this block; the manage-side mode codes resume at 2205, right after
	 * its response.
	 */
	public static final int CMD_TC_ALIVE_HEART = 2203;

	/**
	 * Last code before 2205, so shifting any of 2201 to 2204 upward would clash with the mode
	 * codes that follow.
	 */
	public static final int CMD_TC_ALIVE_RESPONE = 2204;
	
	/** 投影仪*/
	public static final int CMD_PROJECTOR = 2300;
	
	/** 投影仪开关*/
	public static final int CMD_PROJECTOR_SWITCH = 2301;
	
	/** 投影仪酒馆开关*/
	public static final int CMD_PROJECTOR_SHOW_SWITCH = 2302;
	
	/** 投影仪铭牌开关*/
	public static final int CMD_PROJECTOR_BACK = 2303;
	

}
