/*
 * Serializable value object for a song in a download list: a download id, a song number, a name
 * and a singer. Two Download objects count as equal when their song numbers match, whatever their
 * other fields hold. List lookups such as contains, indexOf or remove can therefore find an entry
 * using an object built from a song number alone.
 */
package com.welvevan.smart.player.client.been;

import java.io.Serializable;

public class Download implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int downloadId = 0;
	
	private int songNum = 0;
	
	private String songName;
	
	private String singer;
	
	
	public Download(){
		
	}
	
	public Download(int songNum){
		this.songNum = songNum;
	}
	
	public Download(int downloadId, int songNum, String songName,
			String singer) {
		this.downloadId = downloadId;
		this.songNum = songNum;
		this.songName = songName;
		this.singer = singer;
	}

	public Download(int songNum, String songName, String singer) {
		this.songNum = songNum;
		this.songName = songName;
		this.singer = singer;
	}
	
	
	public int getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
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


	@Override
	public boolean equals(Object o) {
		
		// Any argument that is not a Download, null included, falls through to Object.equals and
		// so gives false.
		if (o instanceof Download) {
			Download other = (Download) o;
			return this.songNum == other.getSongNum();
		}
		return super.equals(o);
		
	}
	
	
	
	

}
