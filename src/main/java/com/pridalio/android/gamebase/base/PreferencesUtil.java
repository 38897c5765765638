/*
 * Offers static access to two app-wide key-value stores held in one shared instance. The outer
 * class reads and writes a private SharedPreferences file, named PREFERENCE_NAME unless another
 * name is given. The nested PreferencesValues stores every value as a string in an
 * EncryptedPreferences store and parses it back on read. initialize must run before any other
 * call, because every accessor goes through getInstance, which throws IllegalStateException while
 * no instance exists. Each initialize call also runs PreferencesMigration.migrate. Writes use
 * apply, so changes are visible in memory at once and reach disk asynchronously.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.util.ValidationUtil;
import com.pridalio.android.gamebase.encryptedpreferences.EncryptedPreferences;
import com.pridalio.android.gamebase.migration.PreferencesMigration;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesUtil {
	/**
	 * volatile so that the unlocked null check in initialize sees a fully built instance once
	 * another thread has published it.
	 */
	private static volatile PreferencesUtil instance = null;

	private final SharedPreferences preferences;
	private final EncryptedPreferences cache;

	/**
	 * Serializes instance creation in both initialize overloads, so concurrent first calls create
	 * only one instance.
	 */
	private static final Object lock = new Object();

	/**
	 * Public, so callers can build separate instances, but the static methods only ever use the
	 * one created by initialize.
	 */
	public PreferencesUtil(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		cache = new EncryptedPreferences(context);
	}

	/**
	 * Logs through Logger.printLogBeforeInitialize at ERROR level before throwing, so misuse is
	 * recorded even when normal logging may not be set up.
	 */
	private static synchronized PreferencesUtil getInstance() {
		if (instance == null) {
			String logMessage = "PreferencesUtil is not initialized, call initialize() method first.";
			Logger.printLogBeforeInitialize(Log.ERROR, TAG, logMessage);
			throw new IllegalStateException(logMessage);
		}

		return instance;
	}

	/**
	 * Never returns null in practice: it throws before initialize, and the cache field is always
	 * set by the constructor.
	 */
	protected static EncryptedPreferences getCache() {
		return getInstance().cache;
	}

	private SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Clears only the plain SharedPreferences file; the encrypted store kept in cache is left
	 * untouched.
	 */
	public static void clearAll() {
		SharedPreferences.Editor editor = getInstance().getPreferences().edit();
		editor.clear();
		editor.apply();
	}

	public static boolean contains(String key) {
		return getInstance().getPreferences().contains(key);
	}

	public static Map<String, ?> getAll() {
		return getInstance().getPreferences().getAll();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getInstance().getPreferences().getBoolean(key, defValue);
	}

	public static float getFloat(String key, float defValue) {
		return getInstance().getPreferences().getFloat(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return getInstance().getPreferences().getInt(key, defValue);
	}

	/**
	 * Returns null when the key is absent; a stored string that is not valid JSON throws
	 * JSONException to the caller.
	 */
	public static JSONObject getJsonObject(String key) throws JSONException {
		String jsonStr = getString(key, null);

		JSONObject json = null;
		if (jsonStr != null)
			json = new JSONObject(jsonStr);

		return json;
	}

	public static long getLong(String key, long defValue) {
		return getInstance().getPreferences().getLong(key, defValue);
	}

	public static Map<String, Object> getMap(String key) throws JSONException {
		JSONObject json = getJsonObject(key);

		Map<String, Object> map = null;
		if (json != null) {
			map = JsonUtil.jsonToMap(json);
		}

		return map;
	}

	public static String getString(String key, String defValue) {
		return getInstance().getPreferences().getString(key, defValue);
	}

	public static Set<String> getStringSet(String key, Set<String> defValues) {
		return getInstance().getPreferences().getStringSet(key, defValues);
	}

	/**
	 * The first initialize call decides the file name; later calls, with either overload, keep
	 * that instance but still run the migration every time.
	 */
	public static void initialize(final Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new PreferencesUtil(context, PREFERENCE_NAME);
				}
			}
		}

		PreferencesMigration.migrate(context);
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = getInstance().getPreferences().edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static void putFloat(String key, float value) {
		SharedPreferences.Editor editor = getInstance().getPreferences().edit();
		editor.putFloat(key, value);
		editor.apply();
	}

	public static void putInt(String key, int value) {
		SharedPreferences.Editor editor = getInstance().getPreferences().edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static void putJsonObject(String key, JSONObject json) {
		putString(key, json.toString());
	}

	public static void putLong(String key, long value) {
		SharedPreferences.Editor editor = getInstance().getPreferences().edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public static void putMap(String key, Map<String, Object> map) throws JSONException {
		putString(key, JsonUtil.toJsonString(map));
	}

	/**
	 * Under the SharedPreferences contract, a null value removes the key.
	 */
	public static void putString(String key, String value) {
		SharedPreferences.Editor editor = getInstance().getPreferences().edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static void remove(String key) {
		SharedPreferences.Editor editor = getInstance().getPreferences().edit();
		editor.remove(key);
		editor.apply();
	}

	public static void initialize(final Context context, final String name) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new PreferencesUtil(context, name);
				}
			}
		}

		PreferencesMigration.migrate(context);
	}

	/**
	 * Values stored as strings in the encrypted preferences
	 */
	public static class PreferencesValues {
		/**
		 * Every value in this class is stored in the encrypted store as its string form. For
		 * example, putLong(k, 42L) stores "42" and getLong parses it back.
		 */
		public static boolean contains(String key) {
			// Before initialize, getCache throws here instead of this returning false.
			EncryptedPreferences mCache = PreferencesUtil.getCache();
			if (mCache == null) return false;

			return mCache.contains(key);
		}

		public static void putString(String key, String value) {
			EncryptedPreferences mCache = PreferencesUtil.getCache();
			if (mCache == null) return;

			// Null or empty strings are not written, so any earlier value stays. Use remove() to
			// clear a key.
			if (ValidationUtil.isEmpty(value)) {
				return;
			}

			PreferencesUtil.getCache().put(key, value);
		}

		public static void putInt(String key, int value) {
			EncryptedPreferences mCache = PreferencesUtil.getCache();
			if (mCache == null) return;

			// Example: putInt(k, -5) stores the string "-5".
			String valueStr = String.valueOf(value);
			if (ValidationUtil.isEmpty(valueStr)) {
				return;
			}

			PreferencesUtil.getCache().put(key, valueStr);
		}
		/**
		 * Any failure falls back to the default: an uninitialized store, a non-numeric string, or
		 * a value written by putLong beyond int range such as "3000000000". The put methods, in
		 * contrast, let the initialization exception propagate.
		 */
		public static int getInt(String key, int defalutValue) {
			try {
				String valueStr = PreferencesUtil.getCache().get(key, null);
				if (valueStr != null) {
					return Integer.parseInt(valueStr);
				}
			} catch (Exception e) {}

			return defalutValue;
		}

		public static void putBoolean(String key, boolean value) {
			EncryptedPreferences mCache = PreferencesUtil.getCache();
			if (mCache == null) return;

			String valueStr = String.valueOf(value);
			if (ValidationUtil.isEmpty(valueStr)) {
				return;
			}

			PreferencesUtil.getCache().put(key, valueStr);
		}
		public static boolean getBoolean(String key, boolean defalutValue) {
			try {
				String valueStr = PreferencesUtil.getCache().get(key, null);
				if (valueStr != null) {
					// Boolean.parseBoolean returns true only for "true" in any letter case; any
					// other stored string yields false, not the default.
					return Boolean.parseBoolean(valueStr);
				}
			} catch (Exception e) {}

			return defalutValue;
		}

		public static void putLong(String key, long value) {
			EncryptedPreferences mCache = PreferencesUtil.getCache();
			if (mCache == null) return;

			String valueStr = String.valueOf(value);
			if (ValidationUtil.isEmpty(valueStr)) {
				return;
			}

			PreferencesUtil.getCache().put(key, valueStr);
		}
		public static long getLong(String key, long defalutValue) {
			try {
				String valueStr = PreferencesUtil.getCache().get(key, null);
				if (valueStr != null) {
					// Example: a value written as "42" by putLong or putInt reads back as 42L.
					return Long.parseLong(valueStr);
				}
			} catch (Exception e) {}

			return defalutValue;
		}

		public static void putMap(String key, Map<String, Object> map) throws JSONException {
			EncryptedPreferences mCache = PreferencesUtil.getCache();
			if (mCache == null) return;

			// The map is stored as its JSON text through the nested putString, so it lands in the
			// encrypted store, not the plain file.
			putString(key, JsonUtil.toJsonString(map));
		}
		public static Map<String, Object> getMap(String key) throws JSONException {
			// This resolves to the nested private getJsonObject, so maps are read back from the
			// encrypted store.
			JSONObject json = getJsonObject(key);

			Map<String, Object> map = null;
			if (json != null) {
				map = JsonUtil.jsonToMap(json);
			}

			return map;
		}

		public static void remove(String key) {
			EncryptedPreferences mCache = PreferencesUtil.getCache();
			if (mCache == null) return;

			PreferencesUtil.getCache().remove(key);
		}

		private static JSONObject getJsonObject(String key) throws JSONException {
			// Resolves to the nested getString, so it reads the encrypted store; a missing key
			// gives null and then a null result.
			String jsonStr = getString(key, null);

			JSONObject json = null;
			if (jsonStr != null)
				json = new JSONObject(jsonStr);

			return json;
		}
		public static String getString(String key, String defValue) {
			EncryptedPreferences mCache = PreferencesUtil.getCache();
			if (mCache == null) return defValue;

			// EncryptedPreferences.get returns defValue when the key is absent.
			return PreferencesUtil.getCache().get(key, defValue);
		}
	}


	private static final String TAG = "PreferencesUtil";
	/**
	 * File name used by the one-argument initialize.
	 */
	private static final String PREFERENCE_NAME = "com.pridalio.gamebase";


}
