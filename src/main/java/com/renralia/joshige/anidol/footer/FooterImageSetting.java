/*
 * Holds one footer image's file name and update time, filled from JSON by FooterImageSettingGen,
 * and derives from them the full image URL, a base name, and a "datatime=" parameter appended with
 * "?" or "&".
 */
package com.renralia.joshige.anidol.footer;

import android.net.Uri;

import com.renralia.joshige.anidol.util.UriWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

import org.apache.commons.lang3.StringUtils;

@JsonModel(decamelize=true)
public class FooterImageSetting {

	private String fileName;
	public String getFileName() {
		// An empty or null name gives ""; any other name passes through
		// UriWrapper.addSiteDomainIfNotExists.
		return StringUtils.isEmpty(fileName) ? "" : UriWrapper.addSiteDomainIfNotExists(fileName);
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Works on the raw stored name, without the domain. For example, "img/btn_home.png" gives
	 * "btn_home". A name with no dot in its last segment, or starting with a dot, is returned
	 * unchanged.
	 */
	public String getBaseFileName() {
		if( StringUtils.isEmpty(fileName) ) return "";

		String result = fileName;
		int dotPos = result.lastIndexOf('.');
		int slashPos = result.lastIndexOf('/');
		if(dotPos == -1 || dotPos < slashPos){
			// 最後の名前に . 無
		}else if( dotPos == 0 ){
			// 先頭文字が.
		}else{
			// A name such as "img/.png" yields "" here, because the dot directly follows the
			// slash.
			result = result.substring(slashPos + 1,dotPos);
		}

		return result;

	}

	private String updateAt;
	public String getUpdateAt() {
		return StringUtils.isEmpty(updateAt) ? "" : updateAt;
	}
	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}

	public String getDatetimeParam() {
		if(StringUtils.isEmpty( getUpdateAt() )) return "";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setLenient(false);
		String param = "";
		try {
			// Parsing is strict and uses the default time zone, and getTime gives milliseconds. A
			// string that does not match the pattern leaves param empty, so the method returns "".
			Date d =sdf.parse( getUpdateAt() );
			long unixtime = d.getTime();
			param = "datatime="+unixtime;
		} catch (ParseException e) {
			//何もしない
		}

		if(!StringUtils.isEmpty(param)){
			String addKey = this.getAddParamKey( this.getFileName() );
			param = addKey + param;
		}
		return param;
	}

	private String getAddParamKey(String targetUrl){
		Uri uri = Uri.parse(targetUrl);
		// Tests the full URL from getFileName: "a.png?v=2" gets "&", and "a.png" gets "?".
		return (uri.getQuery() != null ? "&" : "?");
	}
}
