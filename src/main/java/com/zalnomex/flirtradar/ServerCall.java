/*
 * Wraps HttpURLConnection for the app's JSON calls: a body turns the request into a UTF-8 JSON
 * POST, no body leaves it a GET. Each call blocks for up to two 15 s timeouts, so it belongs off
 * the main thread, and callers must handle null.
 */
package com.zalnomex.flirtradar;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls; each returns the response body, or null when the call fails.
 */
public class ServerCall {

	private String tag = "ServerCall";

	/**
	 * The three public methods differ only in name and in whether a body is given.
	 */
	public String executeJsonHttpPostRequestJson(String url, String json) {
		return execute(url, json);
	}

	public String executeHttpPostRequestJson(String url, String json) {
		return execute(url, json);
	}

	public String executeHttpGetRequestJson(String url) {
		return execute(url, null);
	}

	private String execute(String url, String json) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (json != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			// Only 200 counts; every other status, other 2xx codes included, yields null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(tag, url + " answered " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads to the end of the stream in 4 KB chunks and decodes the whole body at once, so
			// multi-byte characters split across chunks stay intact.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.d(tag, url + " failed: " + e);
			return null;
		}
	}
}
