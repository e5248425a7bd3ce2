package com.lannora.ms.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

/**
 * Maps a JSON object onto a bean whose fields are named as its keys.
 */
public class JsonUtils {

	/**
	 * @return a new instance of clazz with each String, int, long, double or boolean field set
	 *         from the key of the same name; other fields stay at their defaults
	 */
	public static Object toJavaBean(Class<?> clazz, JSONObject json) throws Exception {
		Object bean = clazz.getDeclaredConstructor().newInstance();
		for (Field field : clazz.getDeclaredFields()) {
			String name = field.getName();
			if (Modifier.isStatic(field.getModifiers()) || json.isNull(name)) {
				continue;
			}
			field.setAccessible(true);
			Class<?> type = field.getType();
			if (type == String.class) {
				field.set(bean, json.getString(name));
			} else if (type == int.class) {
				field.setInt(bean, json.getInt(name));
			} else if (type == long.class) {
				field.setLong(bean, json.getLong(name));
			} else if (type == double.class) {
				field.setDouble(bean, json.getDouble(name));
			} else if (type == boolean.class) {
				field.setBoolean(bean, json.getBoolean(name));
			}
		}
		return bean;
	}
}
