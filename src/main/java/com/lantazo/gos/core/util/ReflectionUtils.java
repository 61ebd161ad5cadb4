package com.lantazo.gos.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Reflection helpers; failures are thrown as runtime exceptions.
 */
public class ReflectionUtils {

	/**
	 * Finds a declared field of any visibility, searching up the class hierarchy; null if none.
	 */
	public static Field findField(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					return field;
				}
			}
		}
		return null;
	}

	public static void makeAccessible(Field field) {
		field.setAccessible(true);
	}

	public static void setField(Field field, Object target, Object value) {
		try {
			field.set(target, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Finds a method by name and exact parameter types, searching up the class hierarchy; null if
	 * none.
	 */
	public static Method findMethod(Class<?> type, String name, Class<?>... paramTypes) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getName().equals(name) && Arrays.equals(method.getParameterTypes(), paramTypes)) {
					return method;
				}
			}
		}
		return null;
	}

	public static Object invokeMethod(Method method, Object target, Object... args) {
		try {
			return method.invoke(target, args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
