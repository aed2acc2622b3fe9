/*
 * Wraps one shared Jackson ObjectMapper for parsing server JSON into trees, objects and lists.
 * Each reading method strips a leading byte-order mark, catches every exception, prints it and
 * returns null, so callers must check for null instead of catching. The path methods walk the
 * field names from a root node, re-serialize the node they reach, and bind that text to the
 * requested class. If that node is a JSON array, they bind it to a List of that class instead.
 */
package com.talrino.mrfixclient.net;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.List;

public final class JsonUtils {
	/**
	 * One mapper serves every call. The static block configures it before any method runs, and
	 * Jackson's ObjectMapper may then be shared across threads for reading.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	static {
		// JSON keys with no matching model property are skipped instead of failing the whole read.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		mapper.configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
	}

	public static JsonNode toJsonNode(String json) {
		JsonNode jsonNode = null;
		try {
			json = stripBom(json);
			// A null or malformed input ends in the catch block, and the method returns null.
			jsonNode = mapper.readTree(json);
		} catch (Exception e) {
			System.err.println("create json node failed : " + e);
		}
		return jsonNode;
	}

	@SuppressWarnings({ "unchecked" })
	public static <T> T readPathValue(JsonNode jsonNode, Class<T> clazz,
			String... fields) {
		T result = null;
		try {
			// JsonNode.path() returns a missing node instead of null for an absent key, so the
			// walk itself never throws on a missing field. Only a null starting node throws here,
			// and that exception is caught.
			for (String field : fields) {
				jsonNode = jsonNode.path(field);
			}
			// The reached node is turned back into text and parsed again so that the mapper's
			// binding rules apply to it.
			final String json = jsonNode.toString();
			// arrays are read as a List of the given element type
			if (jsonNode.getNodeType() == JsonNodeType.ARRAY) {
				JavaType javaType = TypeFactory.defaultInstance()
						.constructParametricType(List.class, clazz);
				// For example, fields ("data","list") on {"data":{"list":[{...},{...}]}} return a
				// List with two clazz items. The unchecked cast means T must really be a List
				// here.
				return mapper.readValue(json, javaType);
			}
			result = mapper.readValue(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("read json failed : " + e);
		}
		return result;
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		T result = null;
		try {
			json = stripBom(json);
			result = mapper.readValue(json, clazz);
		} catch (Exception e) {
			System.err.println("read json failed : " + e);
		}
		return result;
	}

	public static <T> T fromJsonPath(String json, Class<T> clazz,
			String... fields) {
		T result = null;
		try {
			json = stripBom(json);
			JsonNode jsonNode = mapper.readTree(json);
			result = readPathValue(jsonNode, clazz, fields);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("read json failed : " + e);
		}
		return result;
	}

	public static String getStringAtPath(JsonNode rootNode, String... fields) {
		// A JSON string node such as "abc" binds to the plain string abc.
		return readPathValue(rootNode, String.class, fields);
	}

	private static String stripBom(String str) {
		// Removes a leading U+FEFF byte-order mark, so the parser sees '{' or '[' as the first
		// character.
		if (str != null && str.startsWith("\ufeff")) {
			return str.substring(1);
		}
		return str;
	}

	@SuppressWarnings({ "unchecked" })
	public static <T> List<T> readPathList(JsonNode jsonNode, Class<T> clazz,
			String... fields) {
		// If the node at the path is not an array, a single object comes back and this cast throws
		// ClassCastException.
		return (List<T>) readPathValue(jsonNode, clazz, fields);
	}

	@SuppressWarnings({ "unchecked" })
	public static <T> List<T> fromJsonPathList(String json, Class<T> clazz,
			String... fields) {
		// This is the string-input form of readPathList; for the cast to hold, the target node
		// must be an array.
		return (List<T>) fromJsonPath(json, clazz, fields);
	}

}
