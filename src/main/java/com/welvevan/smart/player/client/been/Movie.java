/*
 * Serializable holder for a movie's numeric id, title and info text; id starts at 0 and both
 * strings stay null until their setters run.
 */
package com.welvevan.smart.player.client.been;

import java.io.Serializable;

/**
 * 影片，id为0时没有海报
 */
public class Movie implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int id = 0;
	
	private String title;
	
	private String info;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
