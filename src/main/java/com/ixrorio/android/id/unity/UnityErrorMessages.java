/*
 * Default message texts that UnityErrors pairs with error codes when it builds UnityException
 * instances.
 */
package com.ixrorio.android.id.unity;

public class UnityErrorMessages {
    public static final String MESSAGE_UNKNOWN = "Unknown error.";
    public static final String MESSAGE_NOT_SUPPORTED = "Not supported feature.";
    public static final String MESSAGE_DEVELOPER_ERROR = "Developer error.";
    public static final String MESSAGE_CANCELED = "Canceled";
}
