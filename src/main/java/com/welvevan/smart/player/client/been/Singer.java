/*
 * Serializable holder for one singer name; SingerAdapter shows that name and loads a photo named
 * after it.
 */
package com.welvevan.smart.player.client.been;

import java.io.Serializable;

public class Singer implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String singerName;
	
	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

}
