/*
 * Looks up Android resources by name and reads strings in the locale chosen by IxrorioID, with
 * helpers for app meta-data, main-thread coroutines and activity state. getResourceString resolves
 * a name through getIdentifier, treats INVALID_ID as missing, and returns an empty string on any
 * failed lookup.
 */
package com.pridalio.android.hangameid.util

import haad.Logger
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils

import com.pridalio.android.hangameid.IxrorioID

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "Utility"

/**
 * 资源读取工具
 *
 */
class ResourceUtil {
    companion object {
        /**
         * Resources.getIdentifier returns 0 for an unknown name, so 0 marks a failed lookup.
         */
        const val INVALID_ID = 0
        private var handler: Handler? = null

        @JvmStatic
        fun getIdentifier(context: Context, name: String, type: String): Int {
            val resources: Resources? = context.resources
            val packageName: String = context.getPackageName()
            // A missing Resources or an empty package name yields INVALID_ID without calling
            // getIdentifier.
            return if (resources == null || TextUtils.isEmpty(packageName)) {
                INVALID_ID
            } else resources.getIdentifier(name, type, packageName)
        }

        @JvmStatic
        fun getResourceString(context: Context, name: String): String {
            if (context.resources == null) {
                return ""
            }
            // A name with no string resource gives 0, which isValidId rejects, so the caller gets
            // "".
            val resourceId: Int = getIdentifier(context, name, "string")
            if (!isValidId(resourceId)) {
                return ""
            }
            // Before IxrorioID is initialised, strings use the current configuration without any
            // locale change.
            if (!IxrorioID.isInitialized()) {
                return context.resources.getString(resourceId)
            }
            try {
                val configuration: Configuration = context.resources.configuration
                // The first locale is kept so the process default and the configuration can both
                // be set back after the lookup.
                val defaultLocale: Locale = configuration.locales[0]
                //java.util.Locale.setDefault()  局所的な対応ではなく、全体に対する言語変更。
                Locale.setDefault(IxrorioID.getLocaleType().getLocale())
                configuration.setLocale(IxrorioID.getLocaleType().getLocale())
                // createConfigurationContext gives a separate context whose resources follow the
                // changed configuration.
                val localizedResources: Resources = context.createConfigurationContext(configuration).resources
                val resourceString: String = localizedResources.getString(resourceId)

                // 元の言語設定に戻す
                Locale.setDefault(defaultLocale)
                configuration.setLocale(defaultLocale)
                return resourceString
            } catch (ex: Exception) {
                ex.printStackTrace()
                Logger.warn(TAG, "Exception from getResourceString() : " + ex.message)
            }
            // Reached when the localized lookup throws, after the exception is logged.
            return ""
        }


        private fun isValidId(id: Int): Boolean {
            return id != INVALID_ID
        }

        @Throws(PackageManager.NameNotFoundException::class)
        fun getMetaData(context: Context, name: String): String? {
            // Throws NameNotFoundException if the package is not found; returns null when there is
            // no meta-data bundle or no string under the name.
            val ai: ApplicationInfo = context.getPackageManager().getApplicationInfo(
                context.getPackageName(),
                PackageManager.GET_META_DATA
            )
            val bundle: Bundle? = ai.metaData
            return bundle?.getString(name)
        }

        fun launchOnMain(block: suspend CoroutineScope.() -> Unit) {
            // Each call creates a new main-dispatcher scope that nothing keeps, so the job is not
            // tied to any caller's lifecycle.
            CoroutineScope(Dispatchers.Main).launch(block = block)
        }

        fun isActivityFinishing(activity: Activity?): Boolean {
            // A null activity counts as finishing.
            return activity?.isFinishing ?: true
        }
    }
}
