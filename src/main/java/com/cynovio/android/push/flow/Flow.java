/*
 * A unit of work started by a single no-argument execute call.
 */
package com.cynovio.android.push.flow;

public interface Flow {
    void execute();
}
