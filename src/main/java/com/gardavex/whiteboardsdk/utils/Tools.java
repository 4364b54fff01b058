/*
 * Static helpers for the SDK: inclusive random ints, lenient conversion into JSONObject or
 * boolean, file-extension checks, UUIDs, locale-to-language-code mapping, and OkHttp response
 * parsing. formatJsonObject and formatJsonArray call each other to copy a JSON tree, rewriting
 * each Double as a ten-decimal string, and jsonToString then serializes that copy. Parse and I/O
 * errors are printed and replaced by an empty object or null instead of being thrown.
 */
package com.gardavex.whiteboardsdk.utils;

import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

	/**
	 * 获取随机值（包含 min 和 max）
	 */
	public static int randomInt(int min, int max) {
		// Both bounds are inclusive. If max is below min, the bound is zero or negative and
		// nextInt throws. For 3..5 the bound is 3, so 0..2 is shifted to 3..5.
		Random random = new Random();
		return random.nextInt(max - min + 1) + min;
	}

	/**
	 *
	 * 将可能是Object/String转为JSONObject
	 *
	 * @param it 可以是JSONObject/String/Map等
	 *
	 * @return JSONObject
	 */
	public static JSONObject toJsonObject(Object it) {
		JSONObject ret = null;
		if (it != null) {
			// Empty or unparsable strings and unsupported types leave ret null, so the result
			// falls back to an empty object and is never null.
			if (it instanceof String && !TextUtils.isEmpty((String) it)) {
				try {
					ret = new JSONObject((String) it);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (it instanceof Map<?, ?>) {
				ret = new JSONObject((Map<?, ?>) it);
			} else if (it instanceof JSONObject) {
				ret = (JSONObject) it;
			}
		}

		if (ret == null) {
			ret = new JSONObject();
		}

		return ret;
	}

	public static boolean toBoolean(Object it) {
		if (it instanceof Boolean) {
			return (boolean) it;
		} else if (it instanceof Number) {
			// Numbers are truncated through longValue, so 0.5 gives false and -2 gives true. Any
			// other type, including the string "true", gives false.
			return ((Number) it).longValue() != 0;
		}
		return false;
	}


	public static boolean isMediaFile(String localPath) {
		return ((localPath.toLowerCase().endsWith(".mp3")) || (localPath.toLowerCase().endsWith("mp4")) || (localPath.toLowerCase().endsWith("webm")) || (localPath.toLowerCase().endsWith("ogg")) || (localPath.toLowerCase().endsWith("wav")));
	}

	public static boolean isVideoFile(String localPath) {
		if (TextUtils.isEmpty(localPath) || "".equals(localPath)) {
			return false;
		}
		return ((localPath.toLowerCase().endsWith("mp4")) || (localPath.toLowerCase().endsWith("webm")));
	}

	public static String generateUuid() {
		return UUID.randomUUID().toString().toLowerCase();
	}

	public static JSONObject formatJsonObject(JSONObject jsonObject) {
		JSONObject json = new JSONObject();
		try {
			Iterator<String> keys = jsonObject.keys();
			String key = null;
			Object val = null;
			while (keys.hasNext()) {
				key = keys.next();
				val = jsonObject.get(key);
				if (val instanceof JSONObject) {
					val = formatJsonObject((JSONObject) val);
				} else if (val instanceof JSONArray) {
					val = formatJsonArray((JSONArray) val);
				} else if (val instanceof Double) {
					// Each Double becomes a plain string with ten decimals, rounded half up, so
					// 0.1 turns into "0.1000000000".
					BigDecimal d = BigDecimal.valueOf(((Double) val).doubleValue());
					d = d.setScale(10, BigDecimal.ROUND_HALF_UP);
					val = d.toPlainString();
				}
				json.put(key, val);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String getLanguageCode() {
		String languageCode = "";
		Locale locale = null;
		if (Build.VERSION.SDK_INT >= 24) {
			// From API 24 the first entry of the default locale list is used instead of the single
			// default locale.
			locale = LocaleList.getDefault().get(0);
		} else {
			locale = Locale.getDefault();
		}
		if (locale.equals(Locale.TAIWAN)) {
				languageCode = "tw";
		} else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
				languageCode = "ch";
		} else if ((locale.equals(Locale.ENGLISH) || locale.toString().equals("en_US"))) {
				languageCode = "en";
		}
		// Locales without an exact match fall back to their script tag, so zh_HK_#Hant yields
		// "tw". Anything else, such as fr_FR, yields an empty string.
		if (TextUtils.isEmpty(languageCode)) {
			if (locale.toString().endsWith("#Hant")) {
				languageCode = "tw";
			}
			if (locale.toString().endsWith("#Hans")) {
				languageCode = "ch";
			}
		}
		return languageCode;
	}
	public static String jsonToString(JSONObject json) {
		json = formatJsonObject(json);
		String jsonStr = json.toString();
		// Every backslash in the serialized text is stripped, so an escaped slash "\/" becomes
		// "/".
		jsonStr = jsonStr.replaceAll("\\\\", "");
		return jsonStr;
	}

	public static JSONArray formatJsonArray(JSONArray jsonArray) {
		JSONArray json = new JSONArray();
		try {
			Object val = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				val = jsonArray.get(i);
				if (val instanceof JSONObject) {
					val = formatJsonObject((JSONObject) val);
				} else if (val instanceof JSONArray) {
					val = formatJsonArray((JSONArray) val);
				} else if (val instanceof Double) {
					BigDecimal d = BigDecimal.valueOf(((Double) val).doubleValue());
					d = d.setScale(10, BigDecimal.ROUND_HALF_UP);
					val = d.toPlainString();
				}
				json.put(val);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 获取 JSON 对象中指定 Key 里对应的可能为 null 的 String 数值
	 */
	public static String optNullableString(JSONObject json, String key) {
		// isNull is true both for a missing key and for JSON null, so either case returns null.
		// Other values come back as text through optString.
		if (json.isNull(key)) {
			return null;
		}
		return json.optString(key);
	}

	public static JSONObject parseResponse(Response response) {
		try {
			if (!response.isSuccessful()) {
				throw new IOException("Unexpected code " + response);
			}
			// string() reads the whole body in one go. A non-success status, a read error or
			// non-JSON text each end in a null return.
			String resultStr = response.body().string();
			return new JSONObject(resultStr);
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
