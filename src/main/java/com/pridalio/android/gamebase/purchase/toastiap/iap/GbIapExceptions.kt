/*
 * Two exception types, each carrying only a message.
 */
package com.pridalio.android.gamebase.purchase.toastiap.iap

class GbIapInProgressException(message: String) : Exception(message)

class GbIapServiceNotInitException(message: String) : Exception(message)
