/*
 * Items per page: 9 for song lists and 8 for singer lists, held in mutable statics.
 */
package com.welvevan.smart.player.client.been;

public class PageSize {
	
	public static int songPageSize = 9;
	
	public static int singerPageSize = 8;

}
