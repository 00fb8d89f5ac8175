/*
 * Wraps an Android Uri so its query parameters can be read through ParameterHolder. It also offers
 * static URL helpers: a host-plus-path containment test that ignores the scheme, and one that puts
 * a site or resource base URL from App's environment helper in front of URLs that have no scheme.
 */
package com.renralia.joshige.anidol.util;

import android.net.Uri;

import com.renralia.joshige.anidol.App;

import org.apache.commons.lang3.StringUtils;

public class UriWrapper implements ParameterHolder {
	private Uri uri;
	
	public UriWrapper(Uri u) {
		uri = u;
	}
	
	public UriWrapper(String urlStr) {
		uri = Uri.parse(urlStr);
	}
	
	@Override
	public String getString(String name) throws Exception {
		// Surrounding whitespace is trimmed. A missing parameter throws NullPointerException here,
		// so call containsParam first.
		return uri.getQueryParameter(name).trim();
	}

	@Override
	public int getInt(String name) throws Exception {
		// There is no trim here, unlike getString. A missing or non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(uri.getQueryParameter(name));
	}

	@Override
	public boolean containsParam(String name) {
		return uri.getQueryParameter(name) != null;
	}
	
	/**
	 * URLが含まれているかチェックする
	 * scheme:// 以降でチェックするので、scheme が違っていても含まれていれば true を返す
	 * @param srcUrl 含まれているかチェックされる側のURL
	 * @param dstUrl 検索対象
	 * @return 含まれていれば true
	 */
	static public boolean containsPath(String srcUrl, String dstUrl) {
		// scheme はいらないので host とパスのみをコンテキストにして url 文字列を生成する
		// host を取得できないときがあるのでチェックする
		String dstUrlContext = (Uri.parse(dstUrl).getHost() != null ? Uri.parse(dstUrl).getHost() : "") + 
				Uri.parse(dstUrl).getPath();
		String srcUrlContext = Uri.parse(srcUrl).getHost() + Uri.parse(srcUrl).getPath();

		return srcUrlContext.contains(dstUrlContext);
	}

	/**
	 * ドメイン部分だけを付加
	 * @param url 対象URL
	 * @return ドメインを付加したURL
	 */
	static public String addSiteDomainIfNotExists(String url) {
		return addDomainIfNotExists(url, App.getEnvironmentHelper().getSiteUrl());
	}
	
	static public String addResourceDomainIfNotExists(String url) {
		return addDomainIfNotExists(url, App.getEnvironmentHelper().getResourceUrl());
	}
	
	static private String addDomainIfNotExists(String url, String domain) {
		String returnUrl = url;
		String scheme = Uri.parse(url).getScheme();
		
		if (StringUtils.isEmpty(scheme)) {
			// URL にスキームがなければドメインを補挿する
			returnUrl = domain + url;
		}
		
		return returnUrl;
	}
}
