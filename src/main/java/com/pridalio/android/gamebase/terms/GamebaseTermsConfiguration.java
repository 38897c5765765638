/*
 * Options for GamebaseTerms.showTerms: forceShow skips the agreed-version check, and fixedFontSize
 * goes to the web view. Both default to false.
 */
package com.pridalio.android.gamebase.terms;

/** How showTermsView behaves: forceShow shows the terms even when the current version is agreed. */
public class GamebaseTermsConfiguration {
    private boolean forceShow;
    private boolean fixedFontSize;

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isForceShow() {
        return forceShow;
    }

    public boolean isFixedFontSize() {
        return fixedFontSize;
    }

    public static class Builder {
        /**
         * The instance is created up front and build returns that same object every time. Setters
         * called after build therefore change a configuration already handed out.
         */
        private final GamebaseTermsConfiguration configuration = new GamebaseTermsConfiguration();

        public Builder setForceShow(boolean forceShow) {
            configuration.forceShow = forceShow;
            return this;
        }

        public Builder enableFixedFontSize(boolean fixedFontSize) {
            configuration.fixedFontSize = fixedFontSize;
            return this;
        }

        public GamebaseTermsConfiguration build() {
            return configuration;
        }
    }
}
