/*
 * Declares a class with no members, fields or behavior.
 */
package com.pridalio.android.gamebase.push.notification.util

class NotificationUtils2 {

}
