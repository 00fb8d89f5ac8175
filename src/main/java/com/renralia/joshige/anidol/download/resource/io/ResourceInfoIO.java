/*
 * Static entry points between callers and the package-private ResourceListManager singleton, plus
 * conversion of a ResourceInfo to and from JSON under the keys version, save_path and use_date.
 * The use date is stored as a yyyyMMdd string, so the time of day is dropped on save and comes
 * back as midnight in the default time zone on load.
 */
package com.renralia.joshige.anidol.download.resource.io;

import com.renralia.joshige.anidol.download.resource.ResourceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ResourceInfoIO {
    public static final String VERSION = "version";
    public static final String SAVE_PATH = "save_path";
    public static final String USE_DATE = "use_date";
    /**
     * Because only the date is kept, a use date of 23:00 on the 5th reads back as 00:00 on the
     * 5th, which brings the one-day expiry in ResourceListManager forward by those hours.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

    public static ResourceInfo resolve(String saveFileName) throws Exception {
        return ResourceListManager.getInstance().getResourceInfo(saveFileName);
    }

    public static ResourceInfo createListValue(String key, JSONObject json) throws Exception {
        ResourceInfo resInfo = null;
        if (json == null) {
            resInfo = null;
        } else {
            resInfo = new ResourceInfo(key, json.getString(SAVE_PATH));
            resInfo.setVersion(json.getLong(VERSION));
            resInfo.setUseDate(sdf.parse(json.getString(USE_DATE)));
        }
        return resInfo;
    }

    /**
     * Stamps the current time as the use date and puts the entry into the manager's in-memory list
     * only; nothing is persisted here, and a key starting with none of bgm, se or voice is dropped
     * by put.
     */
    public static void saveInfo(ResourceInfo resInfo) throws Exception {
        Date date = new Date();
        resInfo.setUseDate(date);
        ResourceListManager.getInstance().put(resInfo.getSaveFileKeyName(), resInfo);
    }

    /**
     * 情報をJSONObjectに変換する。
     */
    public static JSONObject toJsonObject(ResourceInfo resourceInfo) throws Exception {
        JSONObject json = new JSONObject();
        json.put(VERSION, resourceInfo.getVersion());
        json.put(SAVE_PATH, resourceInfo.getSavePath());
        Date date = resourceInfo.getUseDate();
        json.put(USE_DATE, sdf.format(date));
        return json;
    }

    /**
     * remove runs the expiry pass, which also persists the lists; removeAll empties the lists in
     * memory and deletes the files but leaves the stored preferences untouched.
     */
    public static void remove() {
        ResourceListManager.getInstance().removeFileIfNeeded();
    }

    public static void removeAll() throws Exception {
        ResourceListManager.getInstance().removeAllFIleAndList();
    }

}
