/*
 * Maps a name to one of four URL kinds and builds the access URL for each kind, with SITE as the
 * fallback.
 */
package com.renralia.joshige.anidol.footer;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.util.JsgCommonHelper;
import com.renralia.joshige.anidol.util.Preference;

public enum UrlType {
	
	JOSHIGE,
	SITE,
	TOP,
	RECOMMEND;
	
	private static final UrlType defValue = SITE;
	
	/**
	 * Matches case-insensitively against each constant's name, and any name that matches none
	 * yields SITE; a null name throws because equalsIgnoreCase is called on it.
	 */
	public final static UrlType toEnum(final String name) {
		for (final UrlType urlType : UrlType.values()) {
			if (name.equalsIgnoreCase(urlType.toString())) {
				return urlType;
			}
		}
		return defValue;
	}

	public String getUrl(final String key) {
		JsgCommonHelper jsgcmmnIf = new JsgCommonHelper(App.getInstance());
		
		// SITE builds a contents URL from the key; TOP ignores the key and appends the app-id
		// parameter and the app id to the start URL; RECOMMEND appends the app id to the key
		// first; JOSHIGE uses the key alone.
		return this.equals(SITE) ? jsgcmmnIf.getAccessUrlForContents(key) :
				this.equals(TOP) ? Preference.getStartUrl() +"?"+ App.getInstance().getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId() :
				this.equals(RECOMMEND) ? jsgcmmnIf.getAccessUrlForJoshige(key + App.getEnvironmentHelper().getAppId()) :
				jsgcmmnIf.getAccessUrlForJoshige(key);
	}
}
