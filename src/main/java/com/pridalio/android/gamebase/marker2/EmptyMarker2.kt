/*
 * An empty internal class with no fields, methods or behavior.
 */
package com.pridalio.android.gamebase.marker2

internal class EmptyMarker2 {
}
