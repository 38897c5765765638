package com.cynovio.android.audit;

import android.content.Context;

import com.cynovio.android.logger.LogLevel;

/** Records that an SDK task ran (e.g. "nbi", indicators sent) in the audit log. */
public class AuditRecorder {
    public static void record(Context context, String tag) {
        AuditLogger.getInstance(context).log("audit", LogLevel.INFO, tag, null);
    }
}
