/*
 * Carries an IapResult as a checked exception, reusing the result's message and cause as its own.
 */
package com.cynovio.android.iap;

public class IapException extends Exception {
    private final IapResult result;

    public IapException(IapResult result) {
        super(result.getMessage(), result.getCause());
        this.result = result;
    }

    public IapResult getResult() {
        return result;
    }
}
