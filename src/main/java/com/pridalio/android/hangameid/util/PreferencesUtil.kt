package com.pridalio.android.hangameid.util

import haad.Logger
import android.content.Context
import android.content.SharedPreferences

private const val TAG = "PreferencesUtil"

/**
 * 共用设置存储，支持加密
 *
 */
class PreferencesUtil {
    /**
     * All methods share one MODE_PRIVATE file through preferences(). Writes go through apply(), so
     * they are asynchronous and are not yet on disk when these methods return.
     */
    companion object {
        /**
         * preferences 清除
         *
         * @param context
         */
        fun clear(context: Context) {
            val editor: SharedPreferences.Editor =
                preferences(context).edit()
            editor.clear()
            apply(editor)
        }

        /**
         * preferences Value 删除
         *
         * @param context
         */
        @JvmStatic
        fun removeKey(context: Context, key: String?): Boolean {
            try {
                val editor: SharedPreferences.Editor =
                    preferences(context).edit()
                // The return value only says whether the edit was queued. It is false only if
                // opening or editing the preferences throws.
                editor.remove(key)
                apply(editor)
                return true
            } catch (ex: Exception) {
                return false
            }
        }

        /**
         * preferences 包含
         *
         * @param context
         * @param key     key
         * @return
         */
        @JvmStatic
        fun contains(context: Context, key: String?): Boolean {
            return preferences(context).contains(key)
        }

        /**
         * Value 获取
         *
         * @param context
         * @param key   key
         * @param useEncrypt 是否加密
         * @return
         */
        fun getValue(context: Context, key: String?, useEncrypt: Boolean = true): Any? {
            return getValueOrDefault(context, key, null, useEncrypt)
        }

        /**
         * Value 存在且不为空时返回Value，其他为默认值defaultValue
         *
         * @param context
         * @param key          key
         * @param defaultValue 默认值
         * @param useEncrypt   是否加密
         * @return Value  value 存在且不为空时返回Value，其他为默认值defaultValue
         */
        fun getValueOrDefault(
            context: Context,
            key: String?,
            defaultValue: Any?,
            useEncrypt: Boolean = true
        ): Any? {
            val preferences: SharedPreferences = preferences(context)
            if (useEncrypt) {
                // On the encrypted path a missing key returns defaultValue. Any stored value is
                // turned into text and decrypted, so the result is a String whatever the type of
                // defaultValue. If decryption throws, the stored text comes back unchanged.
                val value = preferences.all[key] ?: return defaultValue
                return decryptValue(context, value.toString())
            }
            // With no default, whatever type is stored is returned as is, or null if the key is
            // absent.
            if (defaultValue == null) return preferences.all[key]
            // The default's type picks the typed getter. SharedPreferences throws
            // ClassCastException if the stored entry has a different type.
            if (defaultValue is String) return preferences.getString(key, defaultValue) else if (defaultValue is Boolean) {
                return preferences.getBoolean(key, defaultValue)
            } else if (defaultValue is Long) {
                return preferences.getLong(key, defaultValue)
            } else if (defaultValue is Int) {
                return preferences.getInt(key, defaultValue)
            } else if (defaultValue is Float) {
                return preferences.getFloat(key, defaultValue)
            } else if (defaultValue is Double) {
                // Doubles are stored as raw long bits by putToEditor, so 1.0 is kept as
                // 4607182418800017408 and rebuilt here.
                return Double.fromBits(preferences.getLong(key, defaultValue.toRawBits()))
            }
            return preferences.all[key]
        }

        /**
         * String 获取
         *
         * @param context
         * @param key          key
         * @param defaultValue 默认值
         * @param useEncrypt   是否加密
         * @return String string
         */
        @JvmStatic
        fun getString(
            context: Context, key: String, defaultValue: String?, useEncrypt: Boolean = true
        ): String? {
            val value: Any? = getValueOrDefault(context, key, defaultValue, useEncrypt)
            // A null value from storage falls back to defaultValue.
            return value?.toString() ?: defaultValue
        }

        /**
         * Boolean 获取
         *
         * @param context
         * @param key          key
         * @param defaultValue 默认值
         * @param useEncrypt   是否加密
         * @return Boolean boolean
         */
        @JvmStatic
        fun getBoolean(
            context: Context,
            key: String?,
            defaultValue: Boolean = false,
            useEncrypt: Boolean = true
        ): Boolean {
            // A null default is passed so the stored type is returned as is. Encrypted entries
            // arrive as text, and toBoolean() is true only for "true" in any case, so any other
            // text reads as false.
            val value: Any = getValueOrDefault(context, key, null, useEncrypt) ?: return defaultValue
            return if (value is Boolean) value else value.toString().toBoolean()
        }


        /**
         * Int 获取
         *
         * @param context
         * @param preferencesKey          key
         * @param defaultValue int 默认值
         * @param useEncrypt   是否加密
         * @return int int
         */
        fun getInt(
            context: Context, preferencesKey: String?, defaultValue: Int, useEncrypt: Boolean = true
        ): Int {
            val value = getValueOrDefault(context, preferencesKey, defaultValue, useEncrypt)
            if (value == null) return defaultValue
            if (value is Int) return value
            // Narrowing keeps only the low 32 bits, e.g. 4294967297L becomes 1.
            if (value is Long) return value.toInt()
            try {
                // Encrypted entries arrive as text such as "42" and are parsed here. Text that
                // does not parse yields defaultValue.
                return value.toString().toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.warn(TAG, e.message)
                return defaultValue
            }
        }

        /**
         * Long 获取
         *
         * @param context
         * @param key          key
         * @param defaultValue long 默认值
         * @param useEncrypt   是否加密
         * @return long long
         */
        fun getLong(
            context: Context, key: String?, defaultValue: Long, useEncrypt: Boolean = true
        ): Long {
            val value = getValueOrDefault(context, key, defaultValue, useEncrypt) ?: return defaultValue
            if (value is Int) return value.toLong()
            if (value is Long) return value
            try {
                return value.toString().toLong()
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.warn(TAG, e.message)
                return defaultValue
            }
        }

        /**
         * Float 获取
         *
         * @param context
         * @param key          key
         * @param defaultValue float 默认值
         * @param useEncrypt   是否加密
         * @return float float
         */
        fun getFloat(
            context: Context, key: String?, defaultValue: Float, useEncrypt: Boolean = true
        ): Float {
            val value = getValueOrDefault(context, key, defaultValue, useEncrypt) ?: return defaultValue
            if (value is Float) return value
            // A Double read as Float loses precision, e.g. 0.1 becomes 0.1f.
            if (value is Double) return value.toFloat()
            if (value is Int) return value.toFloat()
            try {
                return value.toString().toFloat()
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.warn(TAG, e.message)
                return defaultValue
            }
        }

        /**
         * @param context
         * @param key          key
         * @param defaultValue double 默认值
         * @param useEncrypt   是否加密
         * @return double value 存在不为空时 返回value 否则返回：defaultValue
         */
        fun getDouble(
            context: Context, key: String?, defaultValue: Double, useEncrypt: Boolean = true
        ): Double {
            val value = getValueOrDefault(context, key, defaultValue, useEncrypt) ?: return defaultValue
            // Unencrypted reads arrive as a Double rebuilt from long bits. Encrypted reads arrive
            // as decimal text such as "1.5" and reach the parse below.
            if (value is Double) return value
            if (value is Float) return value.toDouble()
            if (value is Int) return value.toDouble()
            try {
                return value.toString().toDouble()
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.warn(TAG, e.message)
                return defaultValue
            }
        }


        /**
         * Value 设定
         *
         * @param context
         * @param key            key
         * @param value          value
         * @param useEncrypt     是否加密
         */
        @JvmStatic
        fun putValue(
            context: Context, key: String, value: Any?, useEncrypt: Boolean = true
        ) {
            val editor =
                preferences(context).edit()
            // Encryption works on value.toString(), so every encrypted entry is stored as a String
            // whatever its type. A null value skips encryption.
            if (useEncrypt && value != null) {
                putToEditor(
                    editor,
                    key,
                    encryptValue(context, value.toString())
                )
            } else {
                putToEditor(editor, key, value)
            }
            apply(editor)
        }

        /**
         * Boolean 设定
         *
         * @param context
         * @param key        key
         * @param value      value
         * @param useEncrypt 是否加密
         */
        @JvmStatic
        fun putBoolean(
            context: Context,
            key: String,
            value: Boolean,
            useEncrypt: Boolean = true
        ) {
            putValue(context, key, value, useEncrypt)
        }

        /**
         * Float 设定
         *
         * @param context
         * @param key        key
         * @param value      value
         * @param useEncrypt 是否加密
         */
        fun putFloat(context: Context, key: String, value: Float, useEncrypt: Boolean = true) {
            putValue(context, key, value, useEncrypt)
        }

        /**
         * Double 设定( Double -> Long转换 )
         *
         * @param context
         * @param key        key
         * @param value      value
         * @param useEncrypt 是否加密
         */
        fun putDouble(context: Context, key: String, value: Double, useEncrypt: Boolean = true) {
            // Unencrypted, this stores the raw long bits of the double. Encrypted, it stores its
            // decimal text.
            putValue(context, key, value, useEncrypt)
        }

        /**
         * Int 设定
         *
         * @param context
         * @param key        key
         * @param value      value
         * @param useEncrypt 是否加密
         */
        fun putInt(context: Context, key: String, value: Int, useEncrypt: Boolean = true) {
            putValue(context, key, value, useEncrypt)
        }

        /**
         * Long 设定
         *
         * @param context
         * @param key        key
         * @param value      value
         * @param useEncrypt 是否加密
         */
        fun putLong(context: Context, key: String, value: Long, useEncrypt: Boolean = true) {
            putValue(context, key, value, useEncrypt)
        }

        /**
         * preferences取得
         *
         * @param context
         * @param name    文件名
         * @return SharedPreferences
         */
        private fun preferences(
            context: Context,
            name: String = "com.pridalio.android.ixrorio.easylogin"
        ): SharedPreferences {
            // Every caller uses the default file name.
            return context.getSharedPreferences(name, Context.MODE_PRIVATE)
        }

        /**
         * Editor 提交
         *
         * @param editor editor
         */
        private fun apply(editor: SharedPreferences.Editor) {
            editor.apply()
        }


        /**
         * Value 加密
         *
         * @param context
         * @param value   Value
         * @return Value String
         */
        private fun encryptValue(context: Context, value: String): String? {
            // If encryption fails, nothing is stored: the null removes the entry, so the plain
            // text never reaches the file.
            try {
                return CryptoUtil.encrypt(context, value)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.warn(TAG, e.message)
                return null
            }
        }

        /**
         * Value 复号化
         *
         * @param context
         * @param value   Value
         * @return Value String
         */
        private fun decryptValue(context: Context, value: String): String {
            try {
                return CryptoUtil.decrypt(context, value)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.warn(TAG, e.message)
                return value
            }
        }

        private fun putToEditor(
            editor: SharedPreferences.Editor,
            key: String,
            value: Any?
        ): SharedPreferences.Editor {
            if (value is Int) {
                return editor.putInt(key, value)
            } else if (value is Boolean) {
                return editor.putBoolean(key, value)
            } else if (value is Long) {
                return editor.putLong(key, value)
            } else if (value is Float) {
                return editor.putFloat(key, value)
            } else if (value is Double) {
                // SharedPreferences has no double type. Storing the long bits keeps the exact
                // value, and getValueOrDefault reverses it with Double.fromBits.
                return editor.putLong(key, value.toBits())
            }
            // Other types are stored via toString(). putString(key, null) acts like remove(key),
            // so a null value deletes the entry.
            return value?.let { editor.putString(key, it.toString()) } ?: editor.putString(key, null)
        }
    }
}
