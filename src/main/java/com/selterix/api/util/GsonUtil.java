/*
 * Every reader goes through get(), which yields null for a non-object element, a missing key or a
 * JSON null. Callers therefore never receive a JsonNull, only their own default.
 */
package com.selterix.api.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Null-safe reads of a JSON request: a missing string is "", a missing number 0. */
public class GsonUtil {
	public static JsonObject getAsJsonObject(JsonElement element) {
		return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
	}

	private static JsonElement get(JsonElement element, String key) {
		JsonObject object = getAsJsonObject(element);
		JsonElement value = object == null ? null : object.get(key);
		return value == null || value.isJsonNull() ? null : value;
	}

	public static String getAsString(JsonElement element, String key) {
		JsonElement value = get(element, key);
		if (value == null) {
			return "";
		}
		// Primitives give their raw text, while objects and arrays give their JSON, e.g. {"a":1}
		// instead of an exception.
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	public static Number getAsNumber(JsonElement element, String key) {
		JsonElement value = get(element, key);
		try {
			// Anything that is not a primitive, including arrays and objects, reads as 0.
			return value != null && value.isJsonPrimitive() ? value.getAsNumber() : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static JsonArray getAsJsonArray(JsonElement element, String key) {
		JsonElement value = get(element, key);
		return value != null && value.isJsonArray() ? value.getAsJsonArray() : null;
	}
}
