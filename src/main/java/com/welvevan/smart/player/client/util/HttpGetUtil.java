/*
 * Fetches a URL with HTTP GET and returns the body as one string. Any exception or a non-200
 * status gives an empty string instead.
 */
package com.welvevan.smart.player.client.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * GET请求，返回响应内容；任何失败（包括非200）返回""，不返回null
 */
public class HttpGetUtil {

	private static final String TAG = "HttpGetUtil";
	private static HttpGetUtil instance = new HttpGetUtil();

	public static HttpGetUtil getInstance() {
		return instance;
	}

	public HttpGetUtil() {
	}

	public String getHttpResult(String url) {
		StringBuilder result = new StringBuilder();
		HttpURLConnection conn = null;
		try {
			// 地址中的中文按UTF-8转成%编码，服务端按UTF-8解码
			URL mUrl = new URL(new URI(url).toASCIIString());
			conn = (HttpURLConnection) mUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String line;
			// readLine strips line endings, so a body of a newline b comes back as "ab".
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			reader.close();
		} catch (Exception e) {
			lodg("[getHttpResult].....e===>" + e);
			return "";
		} finally {
			if (conn != null) {
				// Runs on every path, including the early returns.
				conn.disconnect();
			}
		}
		return result.toString();
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}

}
