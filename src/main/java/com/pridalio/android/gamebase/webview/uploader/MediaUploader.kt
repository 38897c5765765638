/*
 * Answers a WebView file-chooser request for media by starting a picker Activity and returning the
 * chosen URIs to the WebView. upload builds an intent from the FileChooserParams and adds its
 * accepted MIME types. It starts that intent when the photo picker is available, or otherwise an
 * ACTION_OPEN_DOCUMENT intent that copies those types. Both are started under request code 38601,
 * which onActivityResult matches. That handler passes the URIs, or null on cancel, to the callback
 * it is given and tells the upload listener the upload is done. Permission results are ignored.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.result.contract.ActivityResultContracts
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.chooser.FileChooserUtils
import com.pridalio.android.gamebase.webview.WebViewActivity

/**
 * 웹뷰의 미디어 업로드 요청 처리 객체
 *
 * @param[context] [Context]
 * @param[uploadListener] 업로드 리스너
 * @param[permissionErrorListener] 권한 에러 리스너
 */
internal class MediaUploader(
    context: Context,
    uploadListener: WebViewActivity.UploadListener,
    permissionErrorListener: WebViewActivity.PermissionErrorListener
) : FileUploader(context, uploadListener, permissionErrorListener) {
    /**
     * Null when upload got no params, and createOpenDocumentIntent reads its MIME extras, so
     * upload must set it first.
     */
    private var chooserIntent: Intent? = null
    /**
     * Kept from upload, though onActivityResult and cancelUpload use the callback passed to them.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * 권한 요청 결과 처리부
     *
     * @param[requestCode] [ActivityCompat.requestPermissions] 에 전달된 `requestCode`
     * @param[permissions] 새로 부여된 권한들
     * @param[grantResults] 권한들의 [PackageManager.PERMISSION_GRANTED] 또는 [PackageManager.PERMISSION_DENIED]
     */
    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) { }

    /**
     * uploader의 업로드 기능을 시작합니다.
     *
     * @param[activity] [Activity] 객체
     * @param[filePathCallback] 업로드 결과를 전달받는 [ValueCallback<Array<Uri>>] 객체
     * @param[fileChooserParams] 업로드 조건을 전달하는 [WebChromeClient.FileChooserParams] 객체
     */
    override fun upload(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        Logger.d(TAG, "MediaUploader.upload()")

        this.filePathCallback = filePathCallback
        chooserIntent = fileChooserParams?.createIntent()

        // Only a non-empty list is added, so the intent otherwise keeps the filtering that
        // createIntent gave it.
        val mimeTypeArray = FileChooserUtils.getAcceptTypes(fileChooserParams).toTypedArray()

        if(mimeTypeArray.isNotEmpty()) {
            chooserIntent?.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypeArray)
        }

        // The photo picker decides the path, and both branches use the request code that
        // onActivityResult checks.
        if(ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(activity)) {
            Logger.i(TAG, "photoPicker is available.")
            activity.startActivityForResult(chooserIntent, 38601)
        } else {
            Logger.i("${TAG}", "photoPicker not available.")
            val mediaUploadIntent = createOpenDocumentIntent()
            activity.startActivityForResult(mediaUploadIntent, 38601)
        }
    }

    private fun createOpenDocumentIntent(): Intent {
        val mimeTypeArray = chooserIntent?.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)
        return Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            if(!mimeTypeArray.isNullOrEmpty()) {
                putExtra(Intent.EXTRA_MIME_TYPES, mimeTypeArray)
            }
        }
    }

    /**
     * uploader를 취소합니다.
     *
     * @param[filePathCallback] [ValueCallback<Array<Uri>>] 객체
     */
    private fun cancelUpload(filePathCallback: ValueCallback<Array<Uri>>?) {
        // Passing null tells the WebView the chooser was cancelled, so it can open a later
        // chooser, and the listener is still told the upload finished.
        filePathCallback?.onReceiveValue(null)
        getUploadListener().onUploadFinished()
    }

    /**
     * [Activity.startActivityForResult] 의 결과를 처리합니다.
     *
     * @param[requestCode] [Activity.startActivityForResult]에 전달된 `requestCode`
     * @param[resultCode] 작업의 결과 상태
     * @param[data] 전달된 데이터
     * @param[filePathCallback] 업로드 결과를 전달받는 [ValueCallback<Array<Uri>>] 객체
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        when (requestCode) {
            38601 -> {
                // RESULT_OK without data also counts as a cancel, since there are no URIs to read.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    cancelUpload(filePathCallback)
                    return
                }

                // URIs are read from both the clip data, which holds multiple picks, and the
                // intent itself.
                filePathCallback?.onReceiveValue(FileChooserUtils.getResultUris(data.clipData, resultCode, data))
                getUploadListener().onUploadFinished()
            }
            else -> {}
        }
    }

    companion object {
        /**
         * Log tag shared by every log call in this class.
         */
        const val TAG = "MediaUploader"
    }
}
