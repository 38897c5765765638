/*
 * Builds holo-light alert dialogs whose message sits in a centered TextView instead of the
 * builder's standard message area. Both setMessage and setMessageText lead to buildMessageView. It
 * styles the view with a text appearance and four paddings, each looked up by resource name and
 * type through ResourceUtil. It then installs the view with setView and returns the builder for
 * chaining. Because the message is the custom view, a later setView call on the same builder would
 * replace it.
 */
package com.pridalio.android.hangameid.ui

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.pridalio.android.hangameid.util.ResourceUtil

private const val DIMEN_TYPE: String = "dimen"

private const val STYLE_TYPE: String = "style"

private const val TEXT_APPEARANCE_KEY: String = "com_pridalio_android_ixrorio_alert_dialog_text_T1"

/**
 * The four padding keys share this prefix, so the left key is the prefix followed by "_left", and
 * likewise for the other sides.
 */
private const val PADDING_PREFIX: String =
    "com_pridalio_android_ixrorio_alert_dialog_padding"
private const val PADDING_LEFT_KEY: String =
    "${PADDING_PREFIX}_left"
private const val PADDING_TOP_KEY: String =
    "${PADDING_PREFIX}_top"
private const val PADDING_RIGHT_KEY: String =
    "${PADDING_PREFIX}_right"
private const val PADDING_BOTTOM_KEY: String =
    "${PADDING_PREFIX}_bottom"

internal class IxrorioAlertBuilder internal constructor(inputContext: Context) : AlertDialog.Builder(
    inputContext,
    AlertDialog.THEME_HOLO_LIGHT
) {
    private val context: Context = inputContext

    /**
     * This overrides the standard resource-based message, so a string resource id also ends up in
     * the styled custom view.
     */
    override fun setMessage(resId: Int): IxrorioAlertBuilder {
        return buildMessageView(resId)
    }

    fun setMessageText(message: String?): IxrorioAlertBuilder {
        return buildMessageView(message as Any)
    }

    // The message is shown in a styled TextView set as the dialog's custom view
    private fun buildMessageView(resource: Any): IxrorioAlertBuilder {
        val messageTextView = TextView(context).apply {
            setTextAppearance(
                context,
                ResourceUtil.getIdentifier(
                    context,
                    TEXT_APPEARANCE_KEY,
                    STYLE_TYPE
                )
            )
            // Only String and Int reach here from the two callers; for a String the text is used
            // as is, and for an Int it is loaded as a string resource.
            if (resource is String) {
                text = resource
            } else if (resource is Int) {
                setText(resource)
            }
            gravity = Gravity.CENTER
            // getDimensionPixelSize turns each dimension into whole pixels, so a 16dp padding at
            // density 2.0 becomes 32 px.
            setPadding(
                context.resources.getDimensionPixelSize(
                    ResourceUtil.getIdentifier(
                        context,
                        PADDING_LEFT_KEY,
                        DIMEN_TYPE
                    )
                ),
                context.resources.getDimensionPixelSize(
                    ResourceUtil.getIdentifier(
                        context,
                        PADDING_TOP_KEY,
                        DIMEN_TYPE
                    )
                ),
                context.resources.getDimensionPixelSize(
                    ResourceUtil.getIdentifier(
                        context,
                        PADDING_RIGHT_KEY,
                        DIMEN_TYPE
                    )
                ),
                context.resources.getDimensionPixelSize(
                    ResourceUtil.getIdentifier(
                        context,
                        PADDING_BOTTOM_KEY,
                        DIMEN_TYPE
                    )
                )
            )
        }
        super.setView(messageTextView)
        return this
    }
}
