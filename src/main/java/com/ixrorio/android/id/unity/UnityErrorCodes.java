/*
 * Numeric result codes written into error JSON: zero for success, negative values for failures.
 */
package com.ixrorio.android.id.unity;

public class UnityErrorCodes {
    public static final int SUCCESS = 0;

    public static final int UNKNOWN = -1;
    public static final int NOT_SUPPORTED = -2;
    public static final int DEVELOPER_ERROR = -3;
}
