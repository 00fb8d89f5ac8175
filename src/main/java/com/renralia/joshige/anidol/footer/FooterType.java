/*
 * Chooses among three footer kinds and keeps the current one in a static field: setFooterType
 * derives it from a request URI, and getFooterType() reads it back, falling back to ETC.
 */
package com.renralia.joshige.anidol.footer;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.BaseActivity;
import com.renralia.joshige.anidol.util.UriWrapper;

public enum FooterType {
	TRANSFER,	//引継ぎ中フッター
	JSG,
	ETC;		//外部

	private static FooterType footerType;
	// デフォルト値
	private static final FooterType defValue = FooterType.ETC;

	// 文字列から列挙型
	public static final FooterType toEnum(String str) {
		for (FooterType enm : FooterType.values()) {
			// Matches constant names ignoring case, so "jsg" gives JSG and any other text gives
			// ETC.
			if (str.equalsIgnoreCase(enm.toString())) return enm;
		}
		return defValue;
	}

	public static void setFooterType(String param){
		try {
			// On any exception the previous type is kept.
			footerType = getFooterType(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static FooterType getFooterType(){
		return (footerType != null) ? footerType : defValue;
	}

	public static FooterType getFooterType(String requestUri) throws Exception {
		FooterType fType;
		// URIs containing the getJoshigeUrl() path become TRANSFER or JSG, depending on the
		// transfer flag; all other URIs are ETC.
		if ( UriWrapper.containsPath(requestUri, App.getEnvironmentHelper().getJoshigeUrl()) ) {
			/* 引継ぎか、JSGか */
			fType = (BaseActivity.getTransfer()) ? TRANSFER : JSG;
		} else {
			fType = ETC;
		}
		return fType;
	}
}
