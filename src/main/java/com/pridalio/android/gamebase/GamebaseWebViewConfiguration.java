/*
 * Carries the web view's look as plain fields set through Builder. The builder writes straight
 * into one instance and build returns that same instance, not a copy, so each builder makes one
 * configuration and setters called after build still change it. Unset fields keep their defaults:
 * unspecified orientation, visible navigation bar and back button, no title, and 0 or false for
 * the rest, where 0 means the default. Every field is a primitive or a String, so the whole object
 * can be serialized.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.content.pm.ActivityInfo;

import java.io.Serializable;

/**
 * How the web view looks: title, navigation bar, buttons, colours and orientation. It travels to
 * the web view's activity in its intent.
 */
public class GamebaseWebViewConfiguration implements Serializable {
    private String titleText;
    /**
     * Takes ActivityInfo orientation constants; UNSPECIFIED leaves the choice to the system.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int navigationBarHeight;
    private boolean navigationBarVisible = true;
    private boolean backButtonVisible = true;
    /**
     * The drawable id is resolved in the builder, so only the number travels in the intent.
     */
    private int backButtonImageResource;
    private int closeButtonImageResource;
    private boolean fixedFontSize;
    private boolean renderOutsideSafeArea;
    private int navigationBarColor;
    private int navigationBarTitleColor;
    private int navigationBarIconTintColor;
    private int cutoutAreaColor;

    public String getTitleText() {
        return titleText;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    /** In dp; 0 keeps the layout's height. */
    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public boolean isNavigationBarVisible() {
        return navigationBarVisible;
    }

    public boolean isBackButtonVisible() {
        return backButtonVisible;
    }

    /** A drawable id, or 0 for the default image. */
    public int getBackButtonImageResource() {
        return backButtonImageResource;
    }

    /**
     * Same rule as the back button: 0 keeps the default image.
     */
    public int getCloseButtonImageResource() {
        return closeButtonImageResource;
    }

    public boolean isFixedFontSize() {
        return fixedFontSize;
    }

    public boolean isRenderOutsideSafeArea() {
        return renderOutsideSafeArea;
    }

    /** Colours: 0 (not set) keeps the layout's colour. */
    public int getNavigationBarColor() {
        return navigationBarColor;
    }

    public int getNavigationBarTitleColor() {
        return navigationBarTitleColor;
    }

    public int getNavigationBarIconTintColor() {
        return navigationBarIconTintColor;
    }

    public int getCutoutAreaColor() {
        return cutoutAreaColor;
    }

    public static class Builder {
        /**
         * The single instance this builder fills and build returns.
         */
        private final GamebaseWebViewConfiguration configuration = new GamebaseWebViewConfiguration();

        public Builder setTitleText(String titleText) {
            configuration.titleText = titleText;
            return this;
        }

        public Builder setScreenOrientation(int screenOrientation) {
            configuration.screenOrientation = screenOrientation;
            return this;
        }

        public Builder setNavigationBarHeight(int navigationBarHeight) {
            configuration.navigationBarHeight = navigationBarHeight;
            return this;
        }

        public Builder setNavigationBarVisible(boolean navigationBarVisible) {
            configuration.navigationBarVisible = navigationBarVisible;
            return this;
        }

        public Builder setBackButtonVisible(boolean backButtonVisible) {
            configuration.backButtonVisible = backButtonVisible;
            return this;
        }

        /** The app's drawable of that name; an unknown or null name keeps the default image. */
        public Builder setBackButtonImageResource(Context context, String resourceName) {
            configuration.backButtonImageResource = drawable(context, resourceName);
            return this;
        }

        public Builder setCloseButtonImageResource(Context context, String resourceName) {
            configuration.closeButtonImageResource = drawable(context, resourceName);
            return this;
        }

        public Builder enableFixedFontSize(boolean fixedFontSize) {
            configuration.fixedFontSize = fixedFontSize;
            return this;
        }

        public Builder setRenderOutsideSafeArea(boolean renderOutsideSafeArea) {
            configuration.renderOutsideSafeArea = renderOutsideSafeArea;
            return this;
        }

        public Builder setNavigationBarColor(int color) {
            configuration.navigationBarColor = color;
            return this;
        }

        public Builder setNavigationBarTitleColor(int color) {
            configuration.navigationBarTitleColor = color;
            return this;
        }

        public Builder setNavigationBarIconTintColor(int color) {
            configuration.navigationBarIconTintColor = color;
            return this;
        }

        public Builder setCutoutAreaColor(int color) {
            configuration.cutoutAreaColor = color;
            return this;
        }

        public GamebaseWebViewConfiguration build() {
            return configuration;
        }

        /**
         * Looks the name up among the drawables of the context's own package; getIdentifier gives
         * 0 when there is none. So "btn_back" yields the app's btn_back drawable id if it exists,
         * else 0, the same as a null or empty name.
         */
        private static int drawable(Context context, String name) {
            // A null context is also accepted and gives 0 instead of failing.
            if (context == null || name == null || name.isEmpty()) {
                return 0;
            }
            return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
    }
}
