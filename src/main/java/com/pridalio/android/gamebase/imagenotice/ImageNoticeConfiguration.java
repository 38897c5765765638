/*
 * Holds image notice settings that are fixed once built and created only through Builder. The
 * builder starts with defaults, each setter changes one value and returns the builder for
 * chaining, and build copies the current values into a new instance. Invalid input to
 * setBackgroundColor(String) or setTimeout is logged and ignored, and the earlier value stays.
 */
package com.pridalio.android.gamebase.imagenotice;

import android.graphics.Color;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.List;

public class ImageNoticeConfiguration {

    private static final String TAG = "ImageNoticeConfiguration";

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public List<String> getCategoryNames() {
        return mCategoryNames;
    }

    public long getTimeoutMs() {
        return mTimeoutMs;
    }

    public boolean isAutoCloseByCustomScheme() {
        return mAutoCloseByCustomScheme;
    }

    private final List<String> mCategoryNames;
    private final int mBackgroundColor;
    private final long mTimeoutMs;
    private final boolean mAutoCloseByCustomScheme;

    private ImageNoticeConfiguration(Builder builder) {
        // The list reference is copied, not the list, so later changes to the caller's list show
        // through getCategoryNames; it stays null when setCategoryNames is never called.
        mCategoryNames = builder.mCategoryNames;
        mBackgroundColor = builder.mBackgroundColor;
        mTimeoutMs = builder.mTimeoutMs;
        mAutoCloseByCustomScheme = builder.mAutoCloseByCustomScheme;
    }

    public static class Builder {

        private List<String> mCategoryNames = null;
        private int mBackgroundColor = Color.parseColor("#80000000");
        private long mTimeoutMs = 5000;
        private boolean mAutoCloseByCustomScheme = true;

        private Builder() {
        }

        public Builder setCategoryNames(final List<String> categoryNames) {
            mCategoryNames = categoryNames;
            return this;
        }

        public Builder setBackgroundColor(final int color) {
            mBackgroundColor = color;
            return this;
        }

        public Builder setBackgroundColor(final String hexColor) {
            try {
                // Parse failures are caught and logged, so a string Color cannot parse keeps the
                // previous color instead of throwing.
                mBackgroundColor = Color.parseColor(hexColor);
            } catch (Exception e) {
                Logger.w(TAG, "Invalid color format: " + e.getMessage());
            }
            return this;
        }

        public Builder setTimeout(final long timeoutMs) {
            // Values below 1 are rejected; for example, setTimeout(0) logs a warning and keeps the
            // current value, which is 5000 by default.
            if (timeoutMs < 1) {
                Logger.w(TAG, "timeoutMs must be greater than 0.");
                return this;
            }
            mTimeoutMs = timeoutMs;
            return this;
        }

        /**
         * Sets whether to automatically close the image notice by a custom scheme.
         * Default is true.
         *
         * @param enabled true to enable auto-close behavior
         * @return this Builder instance
         */
        public Builder enableAutoCloseByCustomScheme(final boolean enabled) {
            mAutoCloseByCustomScheme = enabled;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current state, so one builder can
         * produce several configurations.
         */
        public ImageNoticeConfiguration build() {
            return new ImageNoticeConfiguration(this);
        }
    }
}
