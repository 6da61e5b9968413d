package com.selnorel.z815007320;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the chat-robot's answers and IP-lookup pages, and reads the region out of such a page.
 */
public class HtmlContent {
	/**
	 * GETs url through java.net.URL (so the JVM's proxy settings apply) and returns the body read in
	 * charset. A reply other than 200 gives "请求失败:" with its status; a request that cannot be made
	 * gives null.
	 */
	public static String getHtmlContent(String url, String charset)
	{
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 reply gives text rather than null, so the caller can show the status, as
			// in "请求失败:400 Bad Request".
			if (conn.getResponseCode() != 200)
			{
				return "请求失败:" + conn.getResponseCode() + " " + conn.getResponseMessage();
			}
			try (InputStream in = conn.getInputStream()) {
				// An unknown charset name throws UnsupportedEncodingException, an IOException, and
				// so also gives null.
				return new String(in.readAllBytes(), charset);
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** The region on an IP-lookup page, between "本站数据：" and the next "</li>", or "未知". */
	public static String findaddress(String html)
	{
		int start = html == null ? -1 : html.indexOf("本站数据：");
		// The search starts at the marker, so a "</li>" before it is skipped. For example,
		// "<li>本站数据：本机地址</li>" gives "本机地址".
		int end = start == -1 ? -1 : html.indexOf("</li>", start);
		if (end == -1)
		{
			return "未知";
		}
		return html.substring(start + "本站数据：".length(), end);
	}
}
