package com.renralia.joshige.anidol.footer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/** Generated Model */
    public class FooterButtonActionSettingGen {

    /**
    * get Json-array from JSON-text.
    * @param json - not null target
    * @return jsonModels - if json is null or "null", return null
    * @throws IOException file access error
    * @throws JsonFormatException "json" is not Json-array
    */
    public static List<FooterButtonActionSetting> getList(final String json) throws IOException, JsonFormatException {
        // Every overload only builds a parser and delegates to the parser-based method.
        final JsonPullParser parser = JsonPullParser.newParser(json);
        return getList(parser, (OnJsonObjectAddListener) null);
    }

    /**
    * get Json-array from JSON-text.
    * @param json - not null target
    * @param listener - "jsonModel" is null, if json's array includes null value
    * @return jsonModels - if json is null or "null", return null
    * @throws IOException file access error
    * @throws JsonFormatException "json" is not Json-array
    */
    public static List<FooterButtonActionSetting> getList(final String json, final OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        final JsonPullParser parser = JsonPullParser.newParser(json);
        return getList(parser, listener);
    }

    /**
    * get Json-array from JSON-text.
    * @param stream - not null target
    * @return jsonModels - if json is null or "null", return null
    * @throws IOException file access error
    * @throws JsonFormatException "json" is not Json-array
    */
    public static List<FooterButtonActionSetting> getList(final InputStream stream) throws IOException, JsonFormatException {
        final JsonPullParser parser = JsonPullParser.newParser(stream);
        return getList(parser, (OnJsonObjectAddListener) null);
    }

    /**
    * get Json-array from JSON-text.
    * @param stream - not null target
    * @param listener - "jsonModel" is null, if json's array includes null value
    * @return jsonModels - if json is null or "null", return null
    * @throws IOException file access error
    * @throws JsonFormatException "json" is not Json-array
    */
    public static List<FooterButtonActionSetting> getList(final InputStream stream, final OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {

        final JsonPullParser parser = JsonPullParser.newParser(stream);
        return getList(parser, listener);
    }

    /**
    * get Json-array from JSON-text.
    * @param parser - not null target
    * @return jsonModels - if json is null or "null", return null
    * @throws IOException file access error
    * @throws JsonFormatException "json" is not Json-array
    */
    public static List<FooterButtonActionSetting> getList(final JsonPullParser parser)
            throws IOException, JsonFormatException {

        return getList(parser, (OnJsonObjectAddListener) null);
    }

    /**
    * get Json-array from JSON-text.
    * @param parser - not null target
    * @param listener - "jsonModel" is null, if json's array includes null value
    * @return jsonModels - if json is null or "null", return null
    * @throws IOException file access error
    * @throws JsonFormatException "json" is not Json-array
    */
    public static List<FooterButtonActionSetting> getList(final JsonPullParser parser, final OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        List<FooterButtonActionSetting> list = new ArrayList<FooterButtonActionSetting>();

    JsonPullParser.State state = parser.getEventType();
    // A JSON null gives a null list, not an empty one, and the listener receives null.
    if (state == JsonPullParser.State.VALUE_NULL) {
        if (listener != null) { listener.onAdd(null); }
        return null;
    }
    else if (state == JsonPullParser.State.START_ARRAY) {
        // lookAhead only peeks, so get() still consumes the START_HASH itself. A null element adds
        // null to the list.
        while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
            FooterButtonActionSetting tmp = get(parser, listener);
            list.add(tmp);
        }

        //終了配列に行かないと、例外発生
        parser.getEventType();
        return list;
    }
    else if(state == JsonPullParser.State.START_HASH) {
        // An object where an array is expected is rejected, with a hint to use get() instead.
        throw new JsonFormatException("not started '['!, Do you want the json hash?");
    }
    else{
        throw new JsonFormatException("not started '['!");
    }
    }


    /**
     * get JSON-model from JSON-text.
     * @param json - not null target
     * @return jsonModel - if json is null or "null", return null
     * @throws IOException file access error
     * @throws JsonFormatException "json" is not JSON
     */
    public static FooterButtonActionSetting get(final String json) throws IOException, JsonFormatException {
        final JsonPullParser parser = JsonPullParser.newParser(json);
        return get(parser, (OnJsonObjectAddListener) null);
    }

    /**
     * get JSON-model from JSON-text.
     * @param json - not null target
     * @param listener - "jsonModel" is null, if json's array includes null value
     * @return jsonModel - if json is null or "null", return null
     * @throws IOException file access error
     * @throws JsonFormatException "json" is not JSON
     */
    public static FooterButtonActionSetting get(final String json, final OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        final JsonPullParser parser = JsonPullParser.newParser(json);

        return get(parser, listener);
    }

    /**
     * get JSON-model from JSON-text.
     * @param stream - not null target
     * @return jsonModel - if json is null or "null", return null
     * @throws IOException file access error
     * @throws JsonFormatException "json" is not JSON
     */
    public static FooterButtonActionSetting get(final InputStream stream) throws IOException, JsonFormatException {
        final JsonPullParser parser = JsonPullParser.newParser(stream);
        return get(parser, (OnJsonObjectAddListener) null);
    }

    /**
     * get JSON-model from JSON-text.
     * @param stream - not null target
     * @param listener - "jsonModel" is null, if json's array includes null value
     * @return jsonModel - if json is null or "null", return null
     * @throws IOException file access error
     * @throws JsonFormatException "json" is not JSON
     */
    public static FooterButtonActionSetting get(final InputStream stream, final OnJsonObjectAddListener listener)
            throws IOException, JsonFormatException {
        final JsonPullParser parser = JsonPullParser.newParser(stream);

        return get(parser, listener);
    }

    /**
     * get JSON-model from JSON-text.
     * @param parser - not null target
     * @return jsonModel - if json is null or "null", return null
     * @throws IOException file access error
     * @throws JsonFormatException "json" is not JSON
     */
    public static FooterButtonActionSetting get(final JsonPullParser parser)
            throws IOException, JsonFormatException {

        return get(parser, (OnJsonObjectAddListener) null);
    }

    /**
     * get JSON-model from JSON-text.
     * @param parser - not null target
     * @param listener - "jsonModel" is null, if json's array includes null value
     * @return jsonModel - if json is null or "null", return null
     * @throws IOException file access error
     * @throws JsonFormatException "json" is not JSON
     */
    public static FooterButtonActionSetting get(final JsonPullParser parser, final OnJsonObjectAddListener listener)
            throws IOException, IllegalStateException, JsonFormatException {

        FooterButtonActionSetting obj = new FooterButtonActionSetting();

        // The first token decides the result: null, an object, or an exception. Any other leading
        // token is rejected.
        JsonPullParser.State state = parser.getEventType();

        if (state == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) { listener.onAdd(null); }
        return null;
        }
        else if (state == JsonPullParser.State.START_HASH) {
            // Each key's value must be consumed, either by parseValue or by discardValue. If it is
            // not, the next token read here is a value, not a KEY, and the loop throws.
            while ((state = parser.getEventType()) != JsonPullParser.State.END_HASH) {
                if (state == JsonPullParser.State.KEY) {
                    String key = parser.getValueString();
                    boolean parsed = parseValue(parser, listener, key, obj);
                    if (!parsed) {
                        // An unknown key is skipped together with its whole value, including any
                        // nested structure, so the parse stays aligned.
                        parser.discardValue();
                    }

                } else {
                    throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
                }
            }
            // The listener sees the object only after every key has been read.
            if (listener != null) { listener.onAdd(obj); }
            return obj;
        }
        else if (state == JsonPullParser.State.START_ARRAY) {
            throw new JsonFormatException("not started '{'! Do you want the json array?");
        }
        else {
            throw new JsonFormatException("not started '{'!");
        }
    }

    /**
     * inner method.
     * @param parser - not null target
     * @param listener - "jsonModel" is null, if json's array includes null value
     * @param key - current JSON-Text's key
     * @param obj - current object
     * @return true if the key was handled
     * @throws IOException file access error
     * @throws JsonFormatException "json" is not JSON
     */
    public static boolean parseValue(
            final JsonPullParser parser, final OnJsonObjectAddListener listener, final String key,
            final FooterButtonActionSetting obj) throws IOException, JsonFormatException {

        // Keys match exactly and are case-sensitive. If a key appears twice, the later value
        // overwrites the earlier one.
        if ("command".equals(key)) {
            parser.getEventType();
            obj.setCommand(parser.getValueString());
        }
        
        else if ("url".equals(key)) {
            // Each branch first advances to the value token and then reads it.
            parser.getEventType();
            obj.setUrl(parser.getValueString());
        }
        
        else if ("type".equals(key)) {
            parser.getEventType();
            // The number is read as a long and cast to int, so out-of-range values wrap. For
            // example, 4294967297 becomes 1 before setType normalizes it.
            obj.setType((int) parser.getValueLong());
        }
        
        else if ("function".equals(key)) {
            parser.getEventType();
            obj.setFunction(parser.getValueString());
        }
        
        else if ("url_info".equals(key)) {
            parser.getEventType();
            obj.setUrlInfo(parser.getValueString());
        }

        else if ("url_type".equals(key)) {
            parser.getEventType();
            obj.setUrlType(parser.getValueString());
        }

        else {
            // false tells the caller to discard this key's value.
            return false;
        }

        return true;
    }

    /**
    * create and emit JSON-text from Json-Array like List data.
    * @param out - file access
    * @param list - json array like data, null is acceptable
    * @throws IOException - write error
    */
    public static void encodeList(final OutputStream out, final List<? extends FooterButtonActionSetting> list) throws IOException {
        // Output uses the parser's default charset. The callee flushes the writer but never closes
        // it, so out stays open.
        Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, list);
    }

    /**
    * create and emit JSON-text from Json-Array like List data.
    * @param writer - file access
    * @param list - json array like data, null is acceptable
    * @throws IOException - write error
    */
    public static void encodeList(final Writer writer, final List<? extends FooterButtonActionSetting> list) throws IOException {
        encodeListNullToBlank(writer, list);
    }

    /**
    * create and emit JSON-text from Json-Array like List data.
    * @param writer - file access
    * @param list - json array like data, null is acceptable
    * @throws IOException - write error
    */
    public static void encodeListNullToBlank(final Writer writer, final List<? extends FooterButtonActionSetting> list) throws IOException {
        if (list == null) {
            // A null list is written as an empty array here. encodeListNullToNull writes "null"
            // instead.
            writer.write("[]");
            writer.flush();
        } else {
            encodeListNullToNull(writer, list);
        }
    }

    /**
    * create and emit JSON-text from Json-Array like List data.
    * @param writer - file access
    * @param list - json array like data, null is acceptable
    * @throws IOException - write error
    */
    public static void encodeListNullToNull(final Writer writer, final List<? extends FooterButtonActionSetting> list) throws IOException {
        if (list == null) {
            writer.write("null");
            writer.flush();
        } else {
            JsonUtil.startArray(writer);

            int size = list.size();
            for (int i=0; i < size; i++) {
                // Null elements are written as JSON null inside the array.
                encodeNullToNull(writer, list.get(i));

                // The separator goes only between elements, so there is no trailing comma. A list
                // of size 0 gives "[]".
                if (i + 1 < size) {
                    JsonUtil.addSeparator(writer);
                }
            }

            JsonUtil.endArray(writer);
            writer.flush();
        }
    }

    /**
     * create and emit JSON-text from JSON-model.
     * @param out - file access
     * @param obj - JSON-Model
     * @throws IOException - write error
     */
    public static void encode(final OutputStream out, final FooterButtonActionSetting obj) throws IOException {
        Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(writer, obj);
    }

    /**
     * create and emit JSON-text from JSON-model.
     * @param writer - file access
     * @param obj - JSON-Model
     * @throws IOException - write error
     */
    public static void encode(final Writer writer, final FooterButtonActionSetting obj) throws IOException {
        encodeNullToBlank(writer, obj);
    }

    /**
     * create and emit JSON-text from JSON-model.
     * @param writer - file access
     * @param obj - JSON-Model
     * @throws IOException - write error
     */
    public static void encodeNullToBlank(final Writer writer, final FooterButtonActionSetting obj) throws IOException {
        if (obj == null) {
            // A null model is written as an empty object here. encodeNullToNull writes "null"
            // instead.
            writer.write("{}");
            writer.flush();
        } else {
            encodeNullToNull(writer, obj);
        }
    }

    /**
     * create and emit JSON-text from JSON-model.
     * @param writer - file access
     * @param obj - JSON-Model
     * @throws IOException - write error
     */
    public static void encodeNullToNull(final Writer writer, final FooterButtonActionSetting obj) throws IOException {
        if (obj == null) {
            // This branch does not flush. When writing a list, the flush comes after the closing
            // bracket.
            writer.write("null");
        } else {
            JsonUtil.startHash(writer);
            encodeValue(writer, obj);
            JsonUtil.endHash(writer);
            writer.flush();
        }
    }

    /**
     * inner method.
     * @param writer - file access
     * @param obj - JSON-Model
     * @throws IOException - write error
     */
    public static boolean encodeValue(final Writer writer, final FooterButtonActionSetting obj) throws IOException {

        // Values come from the getters, not the fields. Command becomes "" when null, url exists
        // only for "weblink" and may be resolved from resources, function is "" unless the command
        // is "callback", and type is normalized. Encoding and then parsing therefore does not
        // reproduce the raw fields.
        JsonUtil.putKey(writer, "command");
        JsonUtil.put(writer, obj.getCommand());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "url");
        JsonUtil.put(writer, obj.getUrl());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "type");
        JsonUtil.put(writer, obj.getType());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "function");
        JsonUtil.put(writer, obj.getFunction());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "url_info");
        JsonUtil.put(writer, obj.getUrlInfo());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "url_type");
        // The last pair has no separator, so the hash closes cleanly.
        JsonUtil.put(writer, obj.getUrlType());
        // This method always returns true.
        return true;
    }
}
