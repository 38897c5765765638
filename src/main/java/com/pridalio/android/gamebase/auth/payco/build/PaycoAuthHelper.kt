/*
 * Declares an empty class with no members in the Payco build package.
 */
package com.pridalio.android.gamebase.auth.payco.build

class PaycoAuthHelper
