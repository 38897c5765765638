package com.pridalio.android.gamebase.language

/** Where localized strings come from: a res/raw file, the text itself, an asset or a URL. */
enum class GamebaseStringSourceType { FILE, RAW, ASSET, NETWORK }
