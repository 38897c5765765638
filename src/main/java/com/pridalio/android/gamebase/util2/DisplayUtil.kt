/*
 * Converts between dp and px using the context's display metrics and prepares windows for
 * full-screen display. It sets the cutout mode by API level, then hides the navigation bars on API
 * 30 and above or applies legacy immersive flags below that. It also measures the screen size
 * minus the system bars, checks a view against display cutouts and swaps padding sides for
 * right-to-left layouts. The window helpers return at once on a null Window.
 */
package com.pridalio.android.gamebase.util2

import android.app.Activity
import android.content.Context
import android.graphics.Insets
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.DisplayCutout
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.WindowMetrics

import kotlin.math.roundToInt

/**
 * Rounds to the nearest pixel: 10.3 dp at density 2.0 gives 20.6 px, which rounds to 21.
 */
internal fun Float.dpToPxRounded(context: Context): Int {
    return this.dpToPx(context).roundToInt()
}

internal fun Float.pxToDpRounded(context: Context): Int {
    return this.pxToDp(context).roundToInt()
}

internal fun Int.intPxToDp(context: Context): Int {
    return this.toFloat().pxToDpRounded(context)
}

private fun Float.dpToPx(context: Context): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        context.resources.displayMetrics
    )
}

internal fun Int.intDpToPx(context: Context): Int {
    return this.toFloat().dpToPxRounded(context)
}

private fun Float.pxToDp(context: Context): Float {
    val densityDpi = context.resources.displayMetrics.densityDpi
    // Divides by densityDpi over the 160 dpi baseline, so at 480 dpi the factor is 3 and 90 px
    // becomes 30 dp.
    return this / (densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}

internal fun Window?.setDisplayCutoutMode() {
    this ?: return

    // API 30 to 34 use ALWAYS and API 28 to 29 use SHORT_EDGES; API 35 and above, and anything
    // below 28, keep the current mode.
    if (Build.VERSION.SDK_INT in 30..<35) {
        this.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    } else if (Build.VERSION.SDK_INT in 28..<30) {
        this.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
}

internal fun Window?.hideNavigationBars() {
    this ?: return

    val insetsController = this.insetsController
    // insetsController exists only from API 30, which is why setFullScreen calls this only on R
    // and above; the swipe behavior lets the bars reappear for a short time.
    insetsController?.hide(WindowInsets.Type.navigationBars())
    insetsController?.systemBarsBehavior =
        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
}

internal fun Window?.setImmersiveSystemUi() {
    this ?: return

    this.decorView.systemUiVisibility =
        // UI 의 레이아웃 변경 방지
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                // View 가 Status Bar 아래로 확장되도록 하여 Status Bar 아래의 기존 크기를 가지도록 한다.
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                // Layout 시에 Nav Bar 공간을 남겨 크기가 변하는 것을 방지한다.
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                // 사용자가 Navigation Bar 를 swipe 시 화면을 스크롤 시킬 수 있도록 자동으로 설정되어 사용하지 않도록 한다.
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                // Android R 이상에서 몰입 모드에서 Navigation Bar 표시 된 경우 시스템 제스쳐가 앱으로 이동하는 것을 방지한다.
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}

/**
 * Remove status bar & navigation bar
 * @return width and height of screen except for height of status bar & navigationBar
 */
internal fun Activity.getScreenSize(): Point {
    val width: Int
    var height: Int
    val windowManager: WindowManager =
        this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    // Subtracts the system bar and cutout insets, counted even while hidden, so 1080x2400 bounds
    // with 80 top and 120 bottom insets give 1080x2200.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics: WindowMetrics = windowManager.currentWindowMetrics
        val insets: Insets = windowMetrics.windowInsets
            .getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout()
            )
        width = windowMetrics.getBounds().width() - insets.left - insets.right
        height = windowMetrics.getBounds().height() - insets.bottom - insets.top
    } else {
        val displayMetrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // On older versions only the status bar height, read from the framework dimen resource, is
        // taken off the display metrics.
        width = displayMetrics.widthPixels
        height = displayMetrics.heightPixels
        // Remove DrawerBar height
        height -= getStatusBarHeight(this)
    }
    return Point(width, height)
}

internal fun Window?.setFullScreen() {
    this ?: return

    this.setFlags(
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
    )
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        this.hideNavigationBars()
    } else {
        this.setImmersiveSystemUi()
    }
}

/**
 * Reads the laid-out decor view size, so it gives 0x0 until the view has been laid out.
 */
internal fun Activity.getDecorViewSize(): Point {
    return Point(this.window.decorView.width, this.window.decorView.height)
}

private fun getStatusBarHeight(context: Context): Int {
    val resources = context.resources
    val resourceId =
        resources.getIdentifier("status_bar_height", "dimen", "android")
    // getIdentifier returns 0 when the resource is not found, so a missing dimen gives a height of
    // 0.
    return if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
    } else {
        0
    }
}

// 전면 카메라 또는 스피커 등 뷰가 디스플레이 컷아웃 영역과 겹치는지 여부를 체크
internal fun View.isViewOverlappingCutout(insets: WindowInsets?): Boolean {
    insets ?: return false
    val cutout: DisplayCutout = insets.displayCutout ?: return false
    val viewRect = Rect()
    getGlobalVisibleRect(viewRect)

    // Returns true if any cutout bounding rect intersects the view's global visible rect; missing
    // insets or a missing cutout give false.
    return cutout.boundingRects.any { cutoutRect: Rect ->
        Rect.intersects(cutoutRect, viewRect)
    }
}

internal fun View.setPaddingRespectingRtl(left: Int, top: Int, right: Int, bottom: Int) {
    // In RTL layouts the left and right values swap, so (8, 0, 16, 0) gives a left padding of 16
    // and a right padding of 8.
    val isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
    setPadding(
        /* left = */ if (isRtl) right else left,
        /* top = */ top,
        /* right = */ if (isRtl) left else right,
        /* bottom = */ bottom
    )
}
