/*
 * Called by PushListenerManager when a posted notification is clicked.
 */
package com.cynovio.android.push.listener;

import com.cynovio.android.push.message.CynoVioPushMessage;

public interface OnClickListener {
    void onClick(CynoVioPushMessage message);
}
