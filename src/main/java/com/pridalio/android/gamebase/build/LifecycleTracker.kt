/*
 * Relays app foreground and background changes from AppStateMonitor to its own set of listeners.
 * startTracking must be called with the Application before any events arrive, because it
 * initializes the monitor and registers this object with it. Listeners can be added or removed
 * from any thread.
 */
package com.pridalio.android.gamebase.build

import android.app.Application
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.common.AppStateMonitor
import com.pridalio.android.gamebase.validation.ArgumentValidator
import java.util.Collections
import java.util.HashSet

internal object LifecycleTracker : AppStateMonitor.Listener {
    private val listenerSet = Collections.synchronizedSet(HashSet<AppStateMonitor.Listener?>())

    override fun onEnterForeground() {
        Logger.d("GamebaseLifecycleTracker", "onEnterForeground()")
        // The set is copied while its lock is held and then iterated outside the lock. A listener
        // that adds or removes listeners during the callback therefore does not disturb the loop,
        // and no lock is held while listener code runs.
        val listeners = synchronized(listenerSet) {
            HashSet(listenerSet)
        }
        for (listener in listeners) {
            listener?.onEnterForeground()
        }
    }

    override fun onEnterBackground() {
        Logger.d("GamebaseLifecycleTracker", "onEnterBackground()")
        val listeners = synchronized(listenerSet) {
            HashSet(listenerSet)
        }
        for (listener in listeners) {
            listener?.onEnterBackground()
        }
    }

    fun startTracking(application: Application) {
        Logger.d("GamebaseLifecycleTracker", "startTracking()")
        AppStateMonitor.initialize(application)
        AppStateMonitor.addListener(this)
    }

    /**
     * Returns false when the same listener is already registered, so each listener is called once
     * per event.
     */
    fun addListener(listener: AppStateMonitor.Listener?): Boolean {
        ArgumentValidator.notNull(listener, "listener")
        synchronized(listenerSet) {
            return listenerSet.add(listener)
        }
    }

    fun removeListener(listener: AppStateMonitor.Listener?): Boolean {
        ArgumentValidator.notNull(listener, "listener")
        synchronized(listenerSet) {
            return listenerSet.remove(listener)
        }
    }
}
