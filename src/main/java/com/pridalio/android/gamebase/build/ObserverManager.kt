/*
 * Keeps a set of observers and fans out observer data both to them and to the Gamebase event
 * handler. notifyData hands the data to a handler built by observerDispatcher. That handler's
 * action callback first turns the message into a JSON event named after the message type and sends
 * it to GamebaseEventHandlerManager. It then passes the original message to every registered
 * observer. Observers are held in a copy-on-write set, so they can be added or removed while a
 * notification is being delivered.
 */
package com.pridalio.android.gamebase.build

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.observer.Observer
import com.pridalio.android.gamebase.observer.ObserverActionHandler
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.observer.ObserverMessage
import com.pridalio.android.gamebase.observer.ObservableActionHandlerFactory
import com.pridalio.android.gamebase.observing.ObserverRegistry
import com.pridalio.android.gamebase.util.ValidationUtil
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONObject

internal object ObserverManager : ObserverRegistry {
    /**
     * CopyOnWriteArraySet rejects duplicates by equals and lets notifyMessage iterate over a
     * snapshot. Changes made during a callback therefore take effect from the next message.
     */
    private val observers: MutableSet<Observer> =
        CopyOnWriteArraySet<Observer>()

    /**
     * This field is public and mutable. Replacing it changes how every later notifyData call
     * builds its action handler.
     */
    @JvmField
    var observerDispatcher: ObservableActionHandlerFactory = ObservableActionHandlerFactory()

    /**
     * Built once and reused for every notifyData call.
     */
    private val dispatchCallback = ObserverActionHandler.ActionCallback { message ->
        dispatchToEventHandler(message)
    }

    // Forwards the message to the event handler, then to the registered observers.
    private fun dispatchToEventHandler(message: ObserverMessage?) {
        val eventData = JSONObject()

        // A null message or null data skips the event dispatch, but the observers are still
        // notified with the message.
        if (message?.data != null) {
            val messageData = message.data

            try {
                // The type is appended to the prefix: a null type gives the bare name "observer",
                // and a type of "Network" gives "observerNetwork".
                val eventName: String =
                    "observer" + ValidationUtil.EmptyStringChecker.nullToEmpty(message.type)

                // Missing keys get defaults: code -1, message "", and extras "". The data entry is
                // sent under the name extras.
                if (messageData.containsKey("code")) {
                    eventData.put(
                        "code",
                        messageData["code"]
                    )
                } else {
                    eventData.put("code", -1)
                }
                if (messageData.containsKey("message")) {
                    eventData.put(
                        "message",
                        messageData["message"]
                    )
                } else {
                    eventData.put("message", "")
                }
                if (messageData.containsKey("data")) {
                    eventData.put("extras", messageData["data"])
                } else {
                    eventData.put("extras", "")
                }

                // The event payload is JSON text, for example {"code":-1,"message":"","extras":""}
                // when the data contains none of the three keys.
                val eventMessage = GamebaseEventMessage(eventName, eventData.toString())
                GamebaseEventHandlerManager.dispatchEvent(eventMessage)
            } catch (e: Exception) {
            }
        }

        // This runs whether or not the event dispatch above succeeded.
        notifyMessage(message)
    }

    override fun addObserver(observer: Observer?) {
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.")
            return
        }

        if (!observers.add(observer)) {
            Logger.w(
                "GamebaseObserverManager",
                "Adding Observer failed. Gamebase already have a same observer."
            )
        }
    }

    override fun removeObserver(observer: Observer?) {
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.")
            return
        }

        if (!observers.remove(observer)) {
            Logger.w(
                "GamebaseObserverManager",
                "Removing Observer failed. Gamebase does not have the observer($observer)."
            )
        }
    }

    override fun clearObservers() {
        observers.clear()
    }

    override fun notifyMessage(message: ObserverMessage?) {
        // An exception thrown by one observer is caught and logged, so the remaining observers
        // still receive the message.
        for (observer in observers) {
            try {
                observer.onUpdate(message)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.w(
                    "GamebaseObserverManager",
                    "The GamebaseObserver is null. Please check the observer callee."
                )
            }
        }
    }

    override fun notifyData(data: ObserverData?) {
        if (data == null) {
            // Null data is rejected with an exception instead of being dispatched.
            throw IllegalArgumentException("Required value was null.")
        }

        observerDispatcher.createActionHandler(data).execute(dispatchCallback)
    }
}
