package com.cynovio.android.logger;

import java.util.HashMap;

/** The fields of one log as the collector receives them. */
public class LogData extends HashMap<String, Object> {
    public void setCategory(String category) {
        put("logType", category);
    }

    public void setLevel(LogLevel level) {
        put("logLevel", level == null ? null : level.name());
    }

    public void setMessage(String message) {
        put("body", message);
    }
}
