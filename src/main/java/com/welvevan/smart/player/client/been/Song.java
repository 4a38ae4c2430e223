/*
 * Serializable value object for a song with an id, a number, a name, a singer and an integer
 * status, exposed through plain getters and setters with no checks. When a constructor skips a
 * field, numbers default to 0 and strings to null.
 */
package com.welvevan.smart.player.client.been;

import java.io.Serializable;

public class Song implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private long songId = 0;
	
	private int songNum = 0;
	
	private String songName;
	
	private String singer;
	
	private int songStatus = 0;
	
	public Song(){}
	
	/**
	 * Takes an int id and widens it to the long field; the number and status stay 0, and the name
	 * and singer stay null.
	 */
	public Song(int songId){
		this.songId = songId;
	}
	
	public Song(long songId, int songNum, String songName, String singer,
			int songStatus) {
		super();
		this.songId = songId;
		this.songNum = songNum;
		this.songName = songName;
		this.singer = singer;
		this.songStatus = songStatus;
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
	public int getSongStatus() {
		return songStatus;
	}
	public void setSongStatus(int songStatus) {
		this.songStatus = songStatus;
	}
	
}
