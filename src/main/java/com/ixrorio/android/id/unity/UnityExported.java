/*
 * Method marker annotation with no members; it has no @Retention, so it is not visible through
 * runtime reflection.
 */
package com.ixrorio.android.id.unity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface UnityExported {
}
