/*
 * A map from save-file key to ResourceInfo that is read from and written back to one JSON object,
 * whose property names are the keys and whose values are per-resource objects converted by
 * ResourceInfoIO. Construction parses the whole string at once and throws if the JSON, a field or
 * a date is malformed or missing, so one bad entry rejects the whole list.
 */
package com.renralia.joshige.anidol.download.resource;

import com.renralia.joshige.anidol.download.resource.io.ResourceInfoIO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ResourceList extends HashMap<String, ResourceInfo>{

    public ResourceList(String jsonSaveList) throws Exception{
        // 空文字の場合は空のリストになる
        if (!jsonSaveList.equals("")) {
            // Only an exactly empty string skips parsing; a blank or whitespace string still
            // reaches the JSON parser.
            JSONObject obj = new JSONObject(jsonSaveList);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject json = obj.getJSONObject(key);
                ResourceInfo info = ResourceInfoIO.createListValue(key, json);
                put(key, info);
            }
        }
    }

    /**
     * Writes each entry in the same shape the constructor reads, so the result can be fed back
     * into the constructor; key order follows HashMap iteration and is not fixed.
     */
    public String toJsonString() throws Exception{
        JSONObject json = new JSONObject();

        Set set = entrySet();
        Iterator i = set.iterator();

        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            json.put(entry.getKey().toString(), ResourceInfoIO.toJsonObject((ResourceInfo) entry.getValue()));
        }

        return json.toString();
    }
}
