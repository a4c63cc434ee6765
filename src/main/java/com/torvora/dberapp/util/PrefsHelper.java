/*
 * Stores and reads single values in the private share_data preferences file, choosing the typed
 * setter or getter from the runtime class of the value or default. Writes go through EditorCompat,
 * which uses apply when reflection finds it and commit otherwise.
 */
package com.torvora.dberapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SharedPreferences帮助类
 * 
 * 
 */
public class PrefsHelper {
	private static final String PREFS_NAME = "share_data";

	/**
	 * 保存键值对
	 * 
	 * @param key
	 *            key值
	 * @param object
	 *            值
	 */
	public static void savePreference(Context cnt, String key, Object object) {
		SharedPreferences sp = cnt.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Unsupported types are stored as their string form, so a later load must pass a
			// String default; a null value reaches toString here and throws NullPointerException.
			editor.putString(key, object.toString());
		}
		EditorCompat.applyOrCommit(editor);
	}

	/**
	 * The class of the default picks the getter, and a stored value of a different type makes
	 * SharedPreferences throw ClassCastException; a default of any other class, or null, returns
	 * null without reading.
	 */
	public static Object loadPreference(Context cnt, String key,
			Object defObject) {
		SharedPreferences sp = cnt.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (defObject instanceof String) {
			return sp.getString(key, (String) defObject);
		} else if (defObject instanceof Integer) {
			return sp.getInt(key, (Integer) defObject);
		} else if (defObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defObject);
		} else if (defObject instanceof Float) {
			return sp.getFloat(key, (Float) defObject);
		} else if (defObject instanceof Long) {
			return sp.getLong(key, (Long) defObject);
		} else {
			return null;
		}
	}

	private static class EditorCompat {
		/**
		 * Looked up once when the class loads, and null when Editor has no apply method.
		 */
		private static final Method applyMethod = findApplyMethod();

		private static Method findApplyMethod() {
			try {
				return Editor.class.getMethod("apply");
			} catch (NoSuchMethodException unused) {
			}
			return null;
		}

		public static void applyOrCommit(Editor editor) {
			if (applyMethod != null) {
				try {
					applyMethod.invoke(editor);
					return;
				} catch (IllegalArgumentException e) {

				} catch (IllegalAccessException e) {

				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			// Reached when apply is missing or its invocation throws, so the edit is still
			// written, synchronously.
			editor.commit();
		}
	}
}
