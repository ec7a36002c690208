package com.eltavo.pay.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlUtil {

	/**
	 * @return the URL-decoded (UTF-8) text, or the text as given when it doesn't decode
	 */
	public static String toURLDecoder(String url) {
		if (url == null) {
			return null;
		}
		try {
			return URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return url;
		}
	}
}
