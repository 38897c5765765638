/*
 * Keeps an opened flag in SavedStateHandle under "opened", so it survives recreation through saved
 * state. It reads as false until it is first set.
 */
package com.pridalio.android.hangameid.auth

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * ViewModel for tracking opened state.
 */
internal class OpenedStateViewModel(private val savedState: SavedStateHandle) : ViewModel() {

    var isOpened: Boolean
        get() = savedState.get("opened") ?: false
        set(value) {
            savedState["opened"] = value
        }
}
