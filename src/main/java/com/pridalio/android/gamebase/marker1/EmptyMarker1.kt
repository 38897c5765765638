/*
 * An empty internal class with no fields, methods or behavior.
 */
package com.pridalio.android.gamebase.marker1

internal class EmptyMarker1 {
}
