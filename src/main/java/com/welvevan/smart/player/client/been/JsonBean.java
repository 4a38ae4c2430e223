/*
 * Wraps a map in a JSONObject, returning null instead of throwing when the constructor fails.
 */
package com.welvevan.smart.player.client.been;

import java.util.Map;

import org.json.JSONObject;

public class JsonBean {

	public JsonBean(){}
	
	public static JSONObject getJson(Map<String, Object> mMap){
		JSONObject mJsonObject = null;
		try {
			mJsonObject = new JSONObject(mMap);
		} catch (Exception e) {}
		return mJsonObject;
	}
	
}
