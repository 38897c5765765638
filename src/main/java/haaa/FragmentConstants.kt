/*
 * Declares file-private constants naming a log tag, a frame layout and a view tag.
 */
package haaa

private const val TAG = "FragmentHelper"

private const val BASE_FRAME_LAYOUT = "com_pridalio_android_ixrorio_base_frame"

private const val CONTENT_FRAME_TAG = "content_frame"
