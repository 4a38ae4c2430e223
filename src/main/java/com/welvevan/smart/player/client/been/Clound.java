/*
 * Serializable value object for one song entry, holding an id, a number, a name and a singer, with
 * plain getters and setters and no validation. Any field a constructor leaves out keeps its
 * default: 0 for the two numbers, null for the two strings.
 */
package com.welvevan.smart.player.client.been;

import java.io.Serializable;

public class Clound implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private long songId = 0;
	
	private int songNum = 0;
	
	private String songName;
	
	private String singer;
	
	public Clound(){}
	
	public Clound(long songId) {
		this.songId = songId;
	}
	
	public Clound(long songId, int songNum, String songName, String singer) {
		this.songId = songId;
		this.songNum = songNum;
		this.songName = songName;
		this.singer = singer;
	}

	/**
	 * Leaves songId at its default of 0; only the number, name and singer are set.
	 */
	public Clound(int songNum, String songName, String singer) {
		this.songNum = songNum;
		this.songName = songName;
		this.singer = singer;
	}

	public long getSongId() {
		return songId;
	}

	public void setSongId(long songId) {
		this.songId = songId;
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
	
}
