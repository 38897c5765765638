/*
 * Builds crash log entries. The builder gathers a type, a message, a transaction id and a field
 * map, and the private constructor passes them to LogEntry with the level fixed at FATAL.
 */
package com.cynovio.android.crash;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

/** A crash report as a FATAL log entry; source, engine, dump path and session go in its fields. */
class CrashLogEntry extends LogEntry {
    private CrashLogEntry(Builder b) {
        super(b.type, LogLevel.FATAL, b.message, b.transactionId, b.fields);
    }

    static class Builder {
        /**
         * Named setters and userFields write into this one map, so the last write to a key wins.
         */
        private final Map<String, Object> fields = new HashMap<>();
        private String type;
        private String message;
        private String transactionId;

        Builder type(String type) {
            this.type = type;
            return this;
        }

        Builder message(String message) {
            this.message = message;
            return this;
        }

        Builder source(String source) {
            fields.put("crashSource", source);
            return this;
        }

        Builder engine(String engine) {
            fields.put("crashEngine", engine);
            return this;
        }

        Builder dumpPath(String dumpPath) {
            fields.put("dumpPath", dumpPath);
            return this;
        }

        Builder sessionId(String sessionId) {
            fields.put("sessionId", sessionId);
            return this;
        }

        Builder transactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        /**
         * A null map adds nothing. Otherwise user keys overwrite same-named keys set earlier; for
         * example, a user field "sessionId" added after sessionId() replaces the session value.
         */
        Builder userFields(Map<String, Object> userFields) {
            if (userFields != null) {
                fields.putAll(userFields);
            }
            return this;
        }

        CrashLogEntry build() {
            return new CrashLogEntry(this);
        }
    }
}
