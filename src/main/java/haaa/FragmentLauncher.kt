/*
 * Adds a fragment to a FragmentActivity, placing it in a container whose id is found at runtime
 * rather than compiled in. addFragment asks findContentFrameId for that id, which in turn asks
 * inflateFrame to inflate the base frame layout by name and then reads the id of its child tagged
 * content_frame. Inflation failures are logged and give container id 0.
 */
package haaa

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.pridalio.android.hangameid.util.ResourceUtil

import haad.Logger

internal class FragmentLauncher {

    public companion object AuthLauncher {

        /**
         * Resolves the layout id by name through ResourceUtil, so no R class reference is needed.
         * Any exception during lookup or inflation is logged and turned into null.
         */
        private fun inflateFrame(context: Context): View? {
            return try {
                LayoutInflater.from(context).inflate(
                    ResourceUtil.getIdentifier(
                        context,
                        "com_pridalio_android_ixrorio_base_frame",
                        "layout"
                    ),
                    null
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.warn("FragmentHelper", e.message)
                null
            }
        }

        /**
         * Inflates a detached copy of the frame (root null) only to read a child's id, then
         * discards it. Returns 0 when inflation yielded nothing.
         */
        private fun findContentFrameId(activity: Activity): Int {
            val view = inflateFrame(activity.applicationContext)
            if (view != null) {
                return view.findViewWithTag<View>("content_frame").id
            }
            Logger.warn("FragmentHelper", "layout is null")
            return 0
        }

        @JvmStatic
        fun addFragment(
            activity: FragmentActivity,
            fragment: Fragment,
            bundle: Bundle,
            tag: String? = null
        ) {
            if (activity.isFinishing) {
                return
            }

            // Replaces any arguments the fragment already had, and is set before the transaction
            // is built.
            fragment.arguments = bundle

            val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
            fragmentTransaction.add(

                /* containerViewId = */ findContentFrameId(activity),

                /* fragment = */ fragment, tag
            )
            fragmentTransaction.show(fragment)
            // Lets the commit go ahead even after the activity has saved its state, at the cost
            // that this change may be lost if the activity is later restored.
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

}
