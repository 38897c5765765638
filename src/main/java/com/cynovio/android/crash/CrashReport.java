/*
 * Crash report as a value object. The builder gathers message, source, engine and dump path, and
 * build() copies them into a new report, so changing the builder afterwards leaves reports already
 * built unchanged. Fields never set stay null, as engine and dump path do in
 * UncaughtCrashReporter.
 */
package com.cynovio.android.crash;

public class CrashReport {
    private final String message;
    private final String source;
    private final String engine;
    private final String dumpPath;

    private CrashReport(Builder builder) {
        message = builder.message;
        source = builder.source;
        engine = builder.engine;
        dumpPath = builder.dumpPath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getMessage() {
        return message;
    }

    public String getSource() {
        return source;
    }

    public String getEngine() {
        return engine;
    }

    public String getDumpPath() {
        return dumpPath;
    }

    /**
     * Each setter returns the same builder for chaining, and one builder can build several
     * reports.
     */
    public static class Builder {
        private String message;
        private String source;
        private String engine;
        private String dumpPath;

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder engine(String engine) {
            this.engine = engine;
            return this;
        }

        public Builder dumpPath(String dumpPath) {
            this.dumpPath = dumpPath;
            return this;
        }

        public CrashReport build() {
            return new CrashReport(this);
        }
    }
}
