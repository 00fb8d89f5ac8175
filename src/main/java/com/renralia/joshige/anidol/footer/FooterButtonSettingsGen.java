/*
 * Converts FooterButtonSettings to and from JSON with the streaming JsonPullParser, mapping the
 * keys sort_number, enable_flag, visible_flag, image, active_image, inactive_image and action onto
 * the object's setters and getters. Every reading overload ends in get(parser, listener) or
 * getList(parser, listener), which walk the parser's token stream. Nested image and action values
 * are handed to FooterImageSettingGen and FooterButtonActionSettingGen on the same parser, so the
 * parser position is shared state that each step must leave just past the value it read. Writing
 * goes through encodeNullToNull and encodeValue, and the public entry points choose whether a null
 * becomes "{}", "[]" or "null".
 */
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
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class FooterButtonSettingsGen {

	/**
	 * jsonからのFooterButtonSettingsList生成
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<FooterButtonSettings> getList(String json) throws IOException, JsonFormatException {
		// Builds a fresh parser over the whole string, so the string must start with one JSON
		// array or a JSON null.
		return getList(JsonPullParser.newParser(json),null);
	}

	/**
	 * jsonからのFooterButtonSettingsList生成
	 * @param json
	 * @param listener
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<FooterButtonSettings> getList(String json,OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	/**
	 * jsonからのFooterButtonSettingsList生成
	 * @param input
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<FooterButtonSettings> getList(InputStream input) throws IOException, JsonFormatException {
		// The parser reads from the caller's stream, and this method does not close it, so the
		// caller keeps ownership.
		return getList(JsonPullParser.newParser(input), null);
	}

	/**
	 * jsonからのFooterButtonSettingsList生成
	 * @param input
	 * @param listener
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<FooterButtonSettings> getList(InputStream input,OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(input);
		return getList(parser, listener);
	}

	/**
	 * jsonからのFooterButtonSettingsList生成
	 * @param parser
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<FooterButtonSettings> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * jsonからのFooterButtonSettingsList生成
	 * @param parser
	 * @param listener
	 * @return listener#onAdd()でnullが返ってくることがある。(JSONにnullが含まれていた場合)
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<FooterButtonSettings> getList(JsonPullParser parser,OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		// result starts empty so that "[]" yields an empty list, but a JSON null replaces it with
		// null, so callers can get either one.
		List<FooterButtonSettings> result = new ArrayList<FooterButtonSettings>();
		// getEventType consumes the next token, which here must be the first token of the value,
		// so the parser must not already have moved past it.
		State event = parser.getEventType();
		if(event == State.VALUE_NULL) {
			if(listener != null) {
				// The listener is told about the null even though no object was built, the same as
				// the null branch in get.
				listener.onAdd(null);
			}
			result = null;
		} else if(event == State.START_ARRAY) {
			// 存在しなかった場合はイベントを読み飛ばさない。
			while(parser.lookAhead() != State.END_ARRAY) {
				FooterButtonSettings tmp = FooterButtonSettingsGen.get(parser ,listener);
				result.add(tmp);
			}
			// 存在した場合はイベントを読み飛ばす(=配列から出る)。
			parser.getEventType();
		} else if(event == State.START_HASH) {
			// A top-level '{' is rejected with a hint, because this method only reads arrays; a
			// single object goes through get instead.
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}
		return result;
	}

	/**
	 * jsonからのFooterButtonSettings生成
	 * @param jsonStr
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static FooterButtonSettings get(String jsonStr) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(jsonStr), null);
	}

	/**
	 * jsonからのFooterButtonSettings生成
	 * @param jsonStr
	 * @param listener
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static FooterButtonSettings get(String jsonStr, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(jsonStr);
		return get(parser, listener);
	}

	/**
	 * jsonからのFooterButtonSettings生成
	 * @param inputStr
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static FooterButtonSettings get(InputStream inputStr) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(inputStr), null);
	}

	/**
	 * jsonからのFooterButtonSettings生成
	 * @param inputStr
	 * @param listener
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static FooterButtonSettings get(InputStream inputStr, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(inputStr);
		return get(parser, listener);
	}

	/**
	 * jsonからのFooterButtonSettings生成
	 * @param parser
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static FooterButtonSettings get( JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * jsonからのFooterButtonSettings生成
	 * @param parser
	 * @param listener
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 * @throws IllegalStateException
	 */
	public static FooterButtonSettings get( JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		// ret is created before the first token is checked, and it is dropped if the value turns
		// out to be JSON null.
		FooterButtonSettings ret = new FooterButtonSettings();
		State event = parser.getEventType();
		if(event == State.VALUE_NULL) {
			/////////////////////////////////////////////////
			// null
			/////////////////////////////////////////////////
			if(listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if(event == State.START_HASH) {
			/////////////////////////////////////////////////
			// 正常なHASH
			/////////////////////////////////////////////////

		} else if(event == State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		// Each pass consumes one key token and then its value, so the loop stays aligned on key
		// positions. It ends only at the matching '}', and any other token in key position raises
		// JsonFormatException.
		while(true) {
			event = parser.getEventType();
			if(event == State.END_HASH) {
				/////////////////////////////////////////////////
				// 終了
				/////////////////////////////////////////////////
				break;
			} else if(event == State.KEY) {
				String key = parser.getValueString();
				if(parseValue(parser ,listener ,key ,ret) == false) {
					// parseValue did not recognise the key and read nothing, so the whole value is
					// skipped here, including nested objects or arrays, and unknown fields do not
					// stop parsing.
					parser.discardValue();
				}
			} else {
				/////////////////////////////////////////////////
				// 異常なHASH
				/////////////////////////////////////////////////
				throw new JsonFormatException("expect KEY. we got unexpected value. "+event );
			}
		}

		// The listener fires only after all fields are read, so nested image or action objects are
		// reported before this parent.
		if(listener != null) {
			listener.onAdd(ret);
		}
		return ret;
	}

	/**
	 * Returns true when it has consumed the value of a known key, and false when it has consumed
	 * nothing, which leaves the value for get to discard. Returning false after reading a value
	 * would make get skip the next key instead.
	 */
	public static boolean parseValue(JsonPullParser parser,OnJsonObjectAddListener listener, String key, FooterButtonSettings obj) throws IOException, JsonFormatException {
		if( "sort_number".equals(key) ) {
			// Moves onto the number token before reading it. getValueLong is narrowed to int, so a
			// value outside the int range wraps; for example, 4294967297 becomes 1.
			parser.getEventType();
			obj.setSortNumber( (int)parser.getValueLong() );
		} else
		if( "enable_flag".equals(key) ) {
			parser.getEventType();
			obj.setEnableFlag( (int) parser.getValueLong() );
		} else
		if( "visible_flag".equals(key) ) {
			parser.getEventType();
			obj.setVisibleFlag( (int) parser.getValueLong() );
		} else
		if( "image".equals(key) ) {
			// The nested reader starts at the value's first token on the same parser and consumes
			// the whole object or null, leaving the parser on the next key. A JSON null stores
			// null in the field.
			FooterImageSetting tmp = FooterImageSettingGen.get(parser,listener);
			obj.setImage(tmp);
		} else
		if( "active_image".equals(key) ) {
			FooterImageSetting tmp = FooterImageSettingGen.get(parser,listener);
			obj.setActiveImage(tmp);
		} else
		if( "inactive_image".equals(key) ) {
			FooterImageSetting tmp = FooterImageSettingGen.get(parser,listener);
			obj.setInactiveImage(tmp);
		} else
		if( "action".equals(key) ) {
			// The action value goes to FooterButtonActionSettingGen.get with the same parser and
			// listener, and that call must consume exactly this value for the loop in get to stay
			// on key positions.
			FooterButtonActionSetting tmp = FooterButtonActionSettingGen.get(parser,listener);
			obj.setAction(tmp);
		} else{
			/////////////////////////////////////////////////
			// パラメータ名が一致しない。
			/////////////////////////////////////////////////
			return false;
		}

		return true;
	}

	public static void encodeList(OutputStream output, List<? extends FooterButtonSettings> list) throws IOException {
		// Wraps the caller's stream in the parser library's default charset. The writer is flushed
		// but not closed, so the stream stays open for the caller.
		OutputStreamWriter writer = new OutputStreamWriter(output, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer , list);
	}

	public static void encodeList(Writer writer, List<? extends FooterButtonSettings> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list is written as "[]", so readers get an empty array rather than null;
	 * encodeListNullToNull writes "null" instead.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends FooterButtonSettings> list) throws IOException {
		if(list == null) {
			writer.write("[]");
			writer.flush();
			return;
		}

		encodeListNullToNull(writer, list);
	}

	public static void encodeListNullToNull(Writer writer, List<? extends FooterButtonSettings> list) throws IOException {
		if(list == null) {
			writer.write("null");
			writer.flush();
			return;
		}

		JsonUtil.startArray(writer);

		// idx counts the entries written, so a separator goes only between entries. With size 3, a
		// comma follows entries 0 and 1 but not entry 2, and an empty list writes only the
		// brackets.
		int idx = 0,
		size = list.size();
		for(FooterButtonSettings entity : list) {
			// Entries go through encodeNullToNull, so a null entry becomes "null" inside the
			// array, and getList reads it back as a null entry.
			encodeNullToNull(writer, entity);
			if( ((idx++) + 1) < size) {
				JsonUtil.addSeparator(writer);
			}
		}

		JsonUtil.endArray(writer);

		writer.flush();
	}

	public static void encode(OutputStream out, FooterButtonSettings obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, FooterButtonSettings obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * Unlike the list form, a null object is written as the empty hash "{}", which get reads back
	 * as a new FooterButtonSettings with no fields set, not as null.
	 */
	public static void encodeNullToBlank(Writer writer, FooterButtonSettings obj) throws IOException {
		if(obj == null) {
			writer.write("{}");
			writer.flush();
			return;
		}

		encodeNullToNull(writer, obj);
	}

	public static void encodeNullToNull(Writer writer, FooterButtonSettings obj) throws IOException {
		// The null case returns without flushing and leaves that to the enclosing call, such as
		// encodeListNullToNull, which flushes once at the end.
		if(obj == null) {
			writer.write("null");
			return;
		}

		JsonUtil.startHash(writer);
		/////////////////////////////////////////////////
		// 内部値
		/////////////////////////////////////////////////
		encodeValue(writer,obj);
		JsonUtil.endHash(writer);

		writer.flush();
	}

	/**
	 * Writes all seven keys in a fixed order, with a separator between each pair and none after
	 * the last; the braces come from encodeNullToNull. Null nested objects are written as JSON
	 * null. Only these keys are written, so the button number that FooterHelper sets is not
	 * encoded. It always returns true.
	 */
	public static boolean encodeValue(Writer writer, FooterButtonSettings obj) throws IOException {
		JsonUtil.putKey(writer, "sort_number");
		JsonUtil     .put(writer, obj.getSortNumber());
		JsonUtil     .addSeparator(writer);
		JsonUtil.putKey(writer, "enable_flag");
		JsonUtil     .put(writer, obj.getEnableFlag());
		JsonUtil     .addSeparator(writer);
		JsonUtil.putKey(writer, "visible_flag");
		JsonUtil     .put(writer, obj.getVisibleFlag());
		JsonUtil     .addSeparator(writer);
		JsonUtil.putKey(writer, "image");
		FooterImageSettingGen     .encodeNullToNull(writer, obj.getImage());
		JsonUtil     .addSeparator(writer);
		JsonUtil.putKey(writer, "active_image");
		FooterImageSettingGen     .encodeNullToNull(writer, obj.getActiveImage());
		JsonUtil     .addSeparator(writer);
		JsonUtil.putKey(writer, "inactive_image");
		FooterImageSettingGen     .encodeNullToNull(writer, obj.getInactiveImage());
		JsonUtil     .addSeparator(writer);
		JsonUtil.putKey(writer, "action");
		FooterButtonActionSettingGen     .encodeNullToNull(writer, obj.getAction());

		return true;
	}

}
