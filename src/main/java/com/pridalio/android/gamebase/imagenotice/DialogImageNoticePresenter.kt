/*
 * Base for the image notice presenters. show filters the pages, builds the dialog on the main
 * thread and shows the first page. Subclasses decide, through currentPage and onCloseClicked,
 * which page is current and what a close press does. showPage loads each image on a background
 * thread and posts it back through handler. close also runs through handler, so the dialog is
 * dismissed on the main looper. The hide-for-a-day choice is stored per notice type in
 * ImageNoticeRepository.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticePage
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.storage.ImageNoticeRepository
import com.pridalio.android.gamebase.imagenoticeui.ImageNoticePresenter
import java.net.URL
import kotlin.concurrent.thread

/**
 * One dialog over the game: the page's image (a grey placeholder until it loads), a close
 * button and a button that hides the page for a day. A tap on the image sends the page's click
 * scheme as an event and, when the configuration says so, closes the notices. Pages hidden until
 * later are left out; with none left, the notices close at once.
 */
abstract class DialogImageNoticePresenter : ImageNoticePresenter {
    /**
     * Main-looper handler that view work and delayed steps go through; close clears its queue.
     */
    protected val handler = Handler(Looper.getMainLooper())
    /**
     * Set in show before anything reads it; currentPage and showPage index into it.
     */
    protected lateinit var pages: List<ImageNoticePage>
    protected lateinit var imageView: ImageView
    private var dialog: Dialog? = null
    private var onClose: GamebaseCallback? = null
    /**
     * Connect and read timeout for each image download; show replaces it with the configuration's
     * value.
     */
    private var timeoutMs = 5000L

    override fun show(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        info: ImageNoticeInfo,
        onClose: GamebaseCallback,
        onEvent: GamebaseDataCallback<String>,
    ) {
        // A null configuration falls back to a default-built one.
        val config = configuration ?: ImageNoticeConfiguration.newBuilder().build()
        // type must be a non-null ImageNoticeType name such as "POPUP". Null throws
        // NullPointerException, and any other text throws IllegalArgumentException.
        val type = ImageNoticeType.valueOf(info.type!!)
        val repository = ImageNoticeRepository()
        // A page stays only when the stored next popup time for its id is not after now. For
        // example, a page hidden at noon yesterday gets noon plus DAY_MILLIS and stays out until
        // noon today.
        pages = info.pageList.filter { repository.getNextPopupTime(type, it.imageNoticeId, 0) <= System.currentTimeMillis() }
        timeoutMs = config.timeoutMs
        this.onClose = onClose
        // onClose is set before this line because close reports through it. With no page left, the
        // dialog is never built.
        if (pages.isEmpty()) return close(null)
        handler.post {
            // The views are built inside the post, so they are created on the main thread whatever
            // thread show was called on.
            imageView = ImageView(activity).apply {
                minimumWidth = 300
                minimumHeight = 300
                setOnClickListener {
                    // Sends the click scheme of the page shown at the time of the tap, or null
                    // when there is no current page.
                    onEvent.onCallback(currentPage()?.clickScheme, null)
                    if (config.isAutoCloseByCustomScheme) close(null)
                }
            }
            val closeButton = Button(activity).apply {
                text = "Close"
                setOnClickListener { onCloseClicked() }
            }
            val hideButton = Button(activity).apply {
                text = "Don't show today"
                setOnClickListener {
                    // The stored map is trimmed to ids still in the answer, and then the current
                    // page's id gets now plus a day. For example, stored {1: t, 9: t} with listed
                    // ids 1 and 2, while page 2 is shown, becomes {1: t, 2: now + 86400000}.
                    val listed = info.pageList.map { it.imageNoticeId }
                    repository.replaceNextPopupTimes(type, repository.getNextPopupTimes(type).filterKeys { it in listed }
                            + (currentPage()!!.imageNoticeId to System.currentTimeMillis() + DAY_MILLIS))
                    // After storing, the press acts like Close, so the subclass's next-page or
                    // close step follows.
                    onCloseClicked()
                }
            }
            val layout = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(imageView)
                addView(closeButton)
                addView(hideButton)
            }
            dialog = Dialog(activity).apply {
                setContentView(layout)
                // Back presses and outside taps don't dismiss the dialog; it goes away through
                // close.
                setCancelable(false)
                window?.setBackgroundDrawable(ColorDrawable(config.backgroundColor))
                show()
            }
            // The first page's image starts loading only after the dialog is shown.
            showPage(0)
        }
    }

    protected abstract fun currentPage(): ImageNoticePage?

    protected abstract fun onCloseClicked()

    protected fun showPage(index: Int) {
        // An index past the end does nothing.
        val page = pages.getOrNull(index) ?: return
        // The grey placeholder replaces the previous image at once, so the old picture doesn't
        // stay under a new page.
        imageView.setImageDrawable(ColorDrawable(Color.LTGRAY))
        // A page without an image URL keeps the placeholder.
        val url = page.imageUrl ?: return
        thread {
            val bitmap = try {
                URL(url).openConnection().run {
                    connectTimeout = timeoutMs.toInt()
                    readTimeout = timeoutMs.toInt()
                    getInputStream().use { BitmapFactory.decodeStream(it) }
                }
            } catch (e: Exception) {
                null
            }
            // The identity check drops an image that arrives after the page has changed, for
            // example a slow first image after rolling has moved on.
            if (bitmap != null) handler.post { if (currentPage() === page) imageView.setImageBitmap(bitmap) }
        }
    }

    override fun close(exception: GamebaseException?) {
        handler.post {
            // Drops every message queued before this point, including pending rolling steps and
            // image posts.
            handler.removeCallbacksAndMessages(null)
            dialog?.dismiss()
            dialog = null
            onClose?.onCallback(exception)
            // Cleared after the call, so a second close dismisses nothing and reports nothing.
            onClose = null
        }
    }

    private companion object {
        /**
         * 86,400,000 ms, one day.
         */
        const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
