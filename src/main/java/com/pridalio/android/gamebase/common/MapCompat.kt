package com.pridalio.android.gamebase.common

/** Map.getOrDefault, which Android has only from API 24. */
fun <K, V> Map<K, V>.getOrDefaultCompat(key: K, default: V?): V? = if (containsKey(key)) get(key) else default
