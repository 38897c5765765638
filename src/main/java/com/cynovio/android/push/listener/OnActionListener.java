/*
 * Called by PushListenerManager with the action of each tapped notification button.
 */
package com.cynovio.android.push.listener;

public interface OnActionListener {
    void onAction(PushAction action);
}
