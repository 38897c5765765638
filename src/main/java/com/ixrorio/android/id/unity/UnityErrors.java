/*
 * Factory for UnityException values: two shared constants, plus builders that label failures
 * DEVELOPER_ERROR.
 */
package com.ixrorio.android.id.unity;

public class UnityErrors {
    public static final UnityException NOT_SUPPORTED = new UnityException(
            UnityErrorCodes.NOT_SUPPORTED, 
            UnityErrorMessages.MESSAGE_NOT_SUPPORTED);
    
    /**
     * Carries code 0, the same value as SUCCESS, with the message Canceled; UnityActionActivity
     * sends it when it closes without a result.
     */
    public static final UnityException CANCELED = new UnityException(
            UnityErrorCodes.SUCCESS, 
            UnityErrorMessages.MESSAGE_CANCELED);
    
    public static UnityException create(String message) {
        return new UnityException(UnityErrorCodes.DEVELOPER_ERROR, message);
    }
    
    /**
     * Uses the generic message and keeps the throwable only as the cause; toJson writes only code
     * and message, so the cause text does not reach the callback's receiver.
     */
    public static UnityException fromThrowable(Throwable throwable) {
        return new UnityException(UnityErrorCodes.DEVELOPER_ERROR, 
                UnityErrorMessages.MESSAGE_DEVELOPER_ERROR, 
                throwable);
    }
    
}
