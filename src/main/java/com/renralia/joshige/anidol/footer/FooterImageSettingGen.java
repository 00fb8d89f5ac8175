/*
 * Reads and writes FooterImageSetting as JSON with JsonPullParser, mapping the keys file_name and
 * update_at to the object's fields. Every string, stream and parser overload funnels into
 * get(parser, listener) for one object or getList(parser, listener) for an array.
 * FooterButtonSettingsGen also calls get for nested image values, so get must consume exactly one
 * value and leave the shared parser on the following token. Encoding builds the hash through
 * encodeNullToNull and encodeValue, and the entry points differ only in how a null is written.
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

public class FooterImageSettingGen {

	/**
	 * jsonからのFooterImageSettingList生成
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<FooterImageSetting> getList(String json) throws IOException, JsonFormatException {
		// Parses from the start of the string and expects an array of image objects or a JSON
		// null.
		return getList(JsonPullParser.newParser(json),null);
	}

	/**
	 * jsonからのFooterImageSettingList生成
	 * @param json
	 * @param listener
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<FooterImageSetting> getList(String json,OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	/**
	 * jsonからのFooterImageSettingList生成
	 * @param input
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<FooterImageSetting> getList(InputStream input) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(input), null);
	}

	/**
	 * jsonからのFooterImageSettingList生成
	 * @param input
	 * @param listener
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<FooterImageSetting> getList(InputStream input,OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(input);
		return getList(parser, listener);
	}

	/**
	 * jsonからのFooterImageSettingList生成
	 * @param parser
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<FooterImageSetting> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * jsonからのFooterImageSettingList生成
	 * @param parser
	 * @param listener
	 * @return listener#onAdd()でnullが返ってくることがある。(JSONにnullが含まれていた場合)
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<FooterImageSetting> getList(JsonPullParser parser,OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		// An empty array gives an empty list, but a top-level null gives null, and the listener is
		// told about that null.
		List<FooterImageSetting> result = new ArrayList<FooterImageSetting>();
		State event = parser.getEventType();
		if(event == State.VALUE_NULL) {
			if(listener != null) {
				listener.onAdd(null);
			}
			result = null;
		} else if(event == State.START_ARRAY) {
			// 存在しなかった場合はイベントを読み飛ばさない。
			while(parser.lookAhead() != State.END_ARRAY) {
				FooterImageSetting tmp = FooterImageSettingGen.get(parser ,listener);
				result.add(tmp);
			}
			// 存在した場合はイベントを読み飛ばす(=配列から出る)。
			parser.getEventType();
		} else if(event == State.START_HASH) {
			// Top-level objects are rejected; a single image is read with get instead.
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '['!");
		}
		return result;
	}

	/**
	 * jsonからのFooterImageSetting生成
	 * @param jsonStr
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static FooterImageSetting get(String jsonStr) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(jsonStr), null);
	}

	/**
	 * jsonからのFooterImageSetting生成
	 * @param jsonStr
	 * @param listener
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static FooterImageSetting get(String jsonStr, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(jsonStr);
		return get(parser, listener);
	}

	/**
	 * jsonからのFooterImageSetting生成
	 * @param inputStr
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static FooterImageSetting get(InputStream inputStr) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(inputStr), null);
	}

	/**
	 * jsonからのFooterImageSetting生成
	 * @param inputStr
	 * @param listener
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static FooterImageSetting get(InputStream inputStr, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(inputStr);
		return get(parser, listener);
	}

	/**
	 * jsonからのFooterImageSetting生成
	 * @param parser
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static FooterImageSetting get( JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * jsonからのFooterImageSetting生成
	 * @param parser
	 * @param listener
	 * @return
	 * @throws IOException
	 * @throws JsonFormatException
	 * @throws IllegalStateException
	 */
	public static FooterImageSetting get( JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		// Created before the null check, and discarded if the value is JSON null.
		FooterImageSetting ret = new FooterImageSetting();
		State event = parser.getEventType();
		if(event == State.VALUE_NULL) {
			/////////////////////////////////////////////////
			// null
			/////////////////////////////////////////////////
			if(listener != null) {
				listener.onAdd(null);
			}
			// Because the listener is also told about nulls, it gets one call per value, whether
			// object or null.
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

		// Consumes a key and its value on each pass until the closing '}'. Anything else in key
		// position throws JsonFormatException.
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
					// Skips the whole value of an unknown key, however deeply it is nested.
					parser.discardValue();
				}
			} else {
				/////////////////////////////////////////////////
				// 異常なHASH
				/////////////////////////////////////////////////
				throw new JsonFormatException("expect KEY. we got unexpected value. "+event );
			}
		}

		if(listener != null) {
			// The listener receives the object only after its fields are filled.
			listener.onAdd(ret);
		}
		return ret;
	}

	/**
	 * Known keys consume their value and return true. Unknown keys consume nothing and return
	 * false, so get can discard the value.
	 */
	public static boolean parseValue(JsonPullParser parser,OnJsonObjectAddListener listener, String key, FooterImageSetting obj) throws IOException, JsonFormatException {
		if( "file_name".equals(key) ) {
			// Moves onto the value token, which getValueString then reads as text.
			parser.getEventType();
			obj.setFileName( parser.getValueString() );
		} else
		if( "update_at".equals(key) ) {
			parser.getEventType();
			obj.setUpdateAt( parser.getValueString() );
		} else{
			/////////////////////////////////////////////////
			// パラメータ名が一致しない。
			/////////////////////////////////////////////////
			return false;
		}

		return true;
	}

	public static void encodeList(OutputStream output, List<? extends FooterImageSetting> list) throws IOException {
		// Wraps the caller's stream in the library's default charset. The writer is flushed but
		// not closed, so the stream stays open.
		OutputStreamWriter writer = new OutputStreamWriter(output, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer , list);
	}

	public static void encodeList(Writer writer, List<? extends FooterImageSetting> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list becomes "[]" here, while encodeListNullToNull writes "null".
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends FooterImageSetting> list) throws IOException {
		if(list == null) {
			writer.write("[]");
			writer.flush();
			return;
		}

		encodeListNullToNull(writer, list);
	}

	public static void encodeListNullToNull(Writer writer, List<? extends FooterImageSetting> list) throws IOException {
		if(list == null) {
			writer.write("null");
			writer.flush();
			return;
		}

		JsonUtil.startArray(writer);

		// The test idx + 1 < size puts commas only between entries; two entries get a single
		// comma, after the first.
		int idx = 0,
		size = list.size();
		for(FooterImageSetting entity : list) {
			encodeNullToNull(writer, entity);
			if( ((idx++) + 1) < size) {
				JsonUtil.addSeparator(writer);
			}
		}

		JsonUtil.endArray(writer);

		writer.flush();
	}

	public static void encode(OutputStream out, FooterImageSetting obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, FooterImageSetting obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null image is written as "{}", which reads back as an image with no fields set;
	 * encodeNullToNull keeps it as null.
	 */
	public static void encodeNullToBlank(Writer writer, FooterImageSetting obj) throws IOException {
		if(obj == null) {
			writer.write("{}");
			writer.flush();
			return;
		}

		encodeNullToNull(writer, obj);
	}

	public static void encodeNullToNull(Writer writer, FooterImageSetting obj) throws IOException {
		// Returns without flushing on null, and the enclosing write flushes later.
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
	 * Writes file_name and then update_at through the getters. A set name is therefore written
	 * with the site domain added by getFileName, and a null update time is written as "". The
	 * braces come from encodeNullToNull, and the method always returns true.
	 */
	public static boolean encodeValue(Writer writer, FooterImageSetting obj) throws IOException {
		JsonUtil.putKey(writer, "file_name");
		JsonUtil     .put(writer, obj.getFileName());
		JsonUtil     .addSeparator(writer);
		JsonUtil.putKey(writer, "update_at");
		JsonUtil     .put(writer, obj.getUpdateAt());

		return true;
	}
}
