/*
 * Static helpers over one shared Gson instance that write objects as JSON and read them back.
 */
package com.rr.res;

import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON conversion through Gson. A null string reads as null.
 */
public final class Json {

	private static final Gson gson = new Gson();

	public static String toJSON(Object object) {
		return gson.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> fromJSONList(String json, Class<T> type) {
		// A List class literal loses its element type, so the parameterized type is built here to
		// make Gson produce elements of the given type rather than generic maps.
		return (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
	}
}
