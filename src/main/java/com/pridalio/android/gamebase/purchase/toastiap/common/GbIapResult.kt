package com.pridalio.android.gamebase.purchase.toastiap.common

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

/** The IAP client's outcome of a call. */
class GbIapResult(val iapResult: IapResult) {
    val isSuccess: Boolean
        get() = iapResult.isSuccess

    companion object {
        private const val USER_CANCELED = 1

        /** The IAP's code and message stay in the cause; the error's own code is Gamebase's. */
        @JvmStatic
        fun iapResultConvertToGamebaseException(result: GbIapResult, domain: String): GamebaseException {
            val code = when (result.iapResult.code) {
                USER_CANCELED -> GamebaseError.PURCHASE_USER_CANCELED
                IapResult.PURCHASE_PENDING -> GamebaseError.PURCHASE_PENDING
                IapResult.NOT_INITIALIZED -> GamebaseError.PURCHASE_NOT_INITIALIZED
                else -> GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR
            }
            return GamebaseError.newError(domain, code,
                GamebaseException("CynoVioIap", result.iapResult.code, result.iapResult.message))
        }
    }
}
