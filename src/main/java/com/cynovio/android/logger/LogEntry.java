/*
 * Holds one immutable log record and builds it through a fluent Builder that starts from type
 * NORMAL and level INFO. Each build passes no transaction ID, so the constructor gives every built
 * entry a fresh random UUID, and Logger copies the entry's fields into the payload it sends.
 */
package com.cynovio.android.logger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** One log of a {@link Logger}. */
public class LogEntry {
    private final String logType;
    private final LogLevel logLevel;
    private final String logMessage;
    private final String transactionId;
    private final Map<String, Object> userFields;

    protected LogEntry(String logType, LogLevel logLevel, String logMessage, String transactionId,
                       Map<String, Object> userFields) {
        this.logType = logType;
        this.logLevel = logLevel;
        this.logMessage = logMessage;
        // A null ID gets a new random UUID, so each such entry carries its own ID; a non-null ID
        // is kept as given.
        this.transactionId = transactionId != null ? transactionId : UUID.randomUUID().toString();
        this.userFields = userFields;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getLogType() {
        return logType;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Map<String, Object> getUserFields() {
        return userFields;
    }

    public static class Builder {
        private String logType = "NORMAL";
        private LogLevel logLevel = LogLevel.INFO;
        private String logMessage;
        /**
         * On build the entry gets this map itself, not a copy, so fields set on this builder
         * afterwards also show up in entries it already built.
         */
        private final Map<String, Object> userFields = new HashMap<>();

        public Builder setLogType(String logType) {
            this.logType = logType;
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setLogMessage(String logMessage) {
            this.logMessage = logMessage;
            return this;
        }

        public Builder setUserField(String key, Object value) {
            userFields.put(key, value);
            return this;
        }

        public Builder setUserFields(Map<String, ?> fields) {
            // Later keys overwrite earlier ones, and a null map throws NullPointerException, which
            // is why Logger.log checks for null first.
            userFields.putAll(fields);
            return this;
        }

        public LogEntry build() {
            return new LogEntry(logType, logLevel, logMessage, null, userFields);
        }
    }
}
