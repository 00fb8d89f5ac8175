package com.renralia.joshige.anidol;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The host's WebView: draws nothing, as Robolectric's, and keeps each URL it is given (POSTs with their body). */
@Implements(WebView.class)
public class WebViewRecorder extends ShadowWebView {

	public static final List<String> urls = new ArrayList<>();

	/** The first bridge answer (a javascript: URL with NativeApi.finally) given since urls had mark entries, or null. */
	public static String firstAnswer(int mark) {
		return urls.subList(mark, urls.size()).stream().filter(u -> u.contains("NativeApi.finally")).findFirst().orElse(null);
	}

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		urls.add(url);
	}

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		urls.add("POST " + url + " " + new String(postData));
	}
}
