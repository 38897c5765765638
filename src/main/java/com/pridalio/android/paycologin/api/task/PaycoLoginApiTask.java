/*
 * Contract for a task that is started with the base URL it should call.
 */
package com.pridalio.android.paycologin.api.task;

public interface PaycoLoginApiTask {
    void execute(String baseUrl);
}
