/*
 * Serializable entry of the request list holding a song number, name and singer. Equality and hash
 * code rest only on the song number, so two entries with the same number but different names or
 * singers count as one.
 */
package com.welvevan.smart.player.client.been;

import java.io.Serializable;

/**
 * 点播列表中的一首歌
 */
public class Point implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int songNum = 0;
	
	private String songName;
	
	private String singer;
	
	public Point(){
		
	}
	
	public Point(int songNum){
		this.songNum = songNum;
	}

	public int getSongNum() {
		return songNum;
	}

	public void setSongNum(int songNum) {
		this.songNum = songNum;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	/**
	 * 歌号相同即为同一首歌，PointList的contains、indexOf、remove依此查找
	 */
	@Override
	public boolean equals(Object o) {
		
		if (o instanceof Point) {
			Point other = (Point) o;
			return this.songNum == other.getSongNum();
		}
		// A non-Point argument falls back to identity comparison, which cannot match this object,
		// so the result is false.
		return super.equals(o);
		
	}

	@Override
	public int hashCode() {
		// Returning the song number keeps equal Points in the same hash bucket, matching equals.
		return songNum;
	}

}
