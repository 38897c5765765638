/*
 * Declares an empty class with no members in the Naver build package.
 */
package com.pridalio.android.gamebase.auth.naver.build

class NaverAuthHelper
