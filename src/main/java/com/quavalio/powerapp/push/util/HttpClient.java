/*
 * Builds one form string from the parameters, then either writes it as the POST body or appends it
 * to the URL; the same timeouts and status check apply to both. Calls block on network I/O and
 * must run off the UI thread. AppConfig.responseCode is a single static, so it holds the status of
 * whichever request set it last.
 */
package com.quavalio.powerapp.push.util;

import org.apache.http.NameValuePair;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends form parameters to the shop and push servers. Method 2 is a form-encoded (UTF-8) POST,
 * any other method a GET with the parameters as query string. Returns the response body, or null
 * when the request fails or the server does not answer 2xx. The HTTP status is kept in
 * AppConfig.responseCode.
 */
public class HttpClient {

	public static final int METHOD_POST = 2;

	public String request(String url, int method, List<? extends NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					// Pairs are joined with '&' as name=value, each side URL-encoded in UTF-8, and
					// a null value becomes empty. For example, [(a, "x y"), (b, null)] gives
					// a=x+y&b=.
					if (form.length() > 0) form.append('&');
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					form.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
				}
			}
			if (method == METHOD_POST) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			} else {
				// Uses '&' when the URL already has a query, so "list?x=1" plus a=2 gives
				// "list?x=1&a=2". An empty form leaves the URL unchanged.
				String full = form.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + form;
				conn = (HttpURLConnection) new URL(full).openConnection();
			}
			// 15 seconds to connect and 15 seconds per read; a stalled server ends in the catch
			// and a null result.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// The body is written after the timeouts are set and before getResponseCode, which is
			// the call that completes the request.
			if (method == METHOD_POST) {
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// Stored before the 2xx check, so callers can read the status even when null is
			// returned. An exception before this point leaves the previous request's value in
			// place.
			AppConfig.responseCode = conn.getResponseCode();
			if (AppConfig.responseCode < 200 || AppConfig.responseCode >= 300) {
				AppUtil.log(LogLevel.ERROR, "HTTP " + AppConfig.responseCode + " " + url);
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			// readLine drops line breaks, so a multi-line body comes back joined into one line.
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}
			reader.close();
			return body.toString();
		} catch (Exception e) {
			AppUtil.log(LogLevel.ERROR, "HTTP request failed " + url + " : " + e);
			return null;
		} finally {
			// Disconnecting in finally releases the connection on every path, including the early
			// returns.
			if (conn != null) conn.disconnect();
		}
	}
}
