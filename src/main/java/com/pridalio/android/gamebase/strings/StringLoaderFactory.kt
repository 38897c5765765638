/*
 * Maps each string source type to the loader that reads it: FILE goes to raw resources and RAW
 * passes the target through unchanged.
 */
package com.pridalio.android.gamebase.strings

import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.StringLoader

class StringLoaderFactory {
    companion object {
        fun create(resType: GamebaseStringSourceType): StringLoader {
            return when (resType) {
                GamebaseStringSourceType.FILE -> RawStringLoader()
                // RAW returns the shared stateless object, while every other type builds a new
                // loader on each call.
                GamebaseStringSourceType.RAW -> IdentityStringLoader
                GamebaseStringSourceType.ASSET -> AssetStringLoader()
                GamebaseStringSourceType.NETWORK -> NetworkStringLoader()
            }
        }

        fun createFromPair(resPair: Pair<GamebaseStringSourceType, String>): StringLoader {
            // Only the pair's type is used and its string is ignored, so this gives the same
            // loaders as create.
            return when (resPair.first) {
                GamebaseStringSourceType.FILE -> RawStringLoader()
                GamebaseStringSourceType.RAW -> IdentityStringLoader
                GamebaseStringSourceType.ASSET -> AssetStringLoader()
                GamebaseStringSourceType.NETWORK -> NetworkStringLoader()
            }
        }
    }
}
