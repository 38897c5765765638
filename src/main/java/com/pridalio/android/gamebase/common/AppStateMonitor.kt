/*
 * Counts the app's started but not yet stopped activities and tells listeners when that count goes
 * from 0 to 1 or from 1 to 0. initialize registers this object for the application's lifecycle
 * callbacks and sets the count to 1. onActivityStarted and onActivityStopped then move the count,
 * and isForeground reads it.
 */
package com.pridalio.android.gamebase.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Tells foreground from background by the app's started activities. initialize is called while
 * an activity of the app is on screen, so the app starts in the foreground.
 */
object AppStateMonitor : Application.ActivityLifecycleCallbacks {
    interface Listener {
        fun onEnterForeground()
        fun onEnterBackground()
    }

    private val listeners = CopyOnWriteArraySet<Listener>()
    private var application: Application? = null
    private var started = 0

    @JvmStatic
    fun initialize(application: Application) {
        // Calling again with the same application does nothing, so the callbacks are never
        // registered twice; a different application replaces the earlier registration.
        if (this.application === application) return
        this.application?.unregisterActivityLifecycleCallbacks(this)
        this.application = application
        started = 1
        application.registerActivityLifecycleCallbacks(this)
    }

    @JvmStatic
    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun isForeground(): Boolean = started > 0

    override fun onActivityStarted(activity: Activity) {
        // Only the step from 0 to 1 notifies. For example, going from activity A to activity B
        // starts B (count 2) before A stops (count 1), so nothing is sent.
        if (++started == 1) listeners.forEach { it.onEnterForeground() }
    }

    override fun onActivityStopped(activity: Activity) {
        // The guard keeps the count at zero or above when stops outnumber starts.
        if (started > 0 && --started == 0) listeners.forEach { it.onEnterBackground() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
