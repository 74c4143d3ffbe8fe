package luma.hevc.heif.image.viewer.converter.util.routing

import android.os.Bundle
import android.util.Log

import luma.hevc.heif.image.viewer.converter.ViewImageActivity
import luma.hevc.heif.image.viewer.converter.fragment.BaseFragment
import luma.hevc.heif.image.viewer.converter.ui.activity.NavigationActionBarActivity
import luma.hevc.heif.image.viewer.converter.util.tracking.FragmentLoader
import luma.hevc.heif.image.viewer.converter.util.tracking.LumaActivityManager

/**
 * [Navigator] sends the user to the screen of a [Destination]. Depending on the current Activity it
 * either loads the [Destination]'s [BaseFragment] into that Activity with [FragmentLoader] or lets
 * [LumaActivityManager] navigate to the [Destination]'s Activity.
 */
object Navigator {
    /**
     * Navigates to [descriptor].
     *
     * If [useActivityManager] is set, or the current Activity is not a
     * [NavigationActionBarActivity], [LumaActivityManager] handles the navigation. Otherwise the
     * screen is loaded as a [BaseFragment] with [FragmentLoader], unless [descriptor] is
     * [Destination.IMAGE_METADATA], its Activity differs from the current one and is not
     * [ViewImageActivity]; then [LumaActivityManager] navigates to that Activity.
     *
     * @param descriptor         The [Destination] to navigate to
     * @param bundle             The [Bundle] to pass to the Activity or the fragment
     * @param animated           Whether to animate the transition
     * @param useActivityManager Whether to always use [LumaActivityManager] to navigate
     */
    @JvmStatic
    @JvmOverloads
    fun navigate(
        descriptor: Destination,
        bundle: Bundle? = null,
        animated: Boolean = true,
        useActivityManager: Boolean = false
    ) {
        val activityManager = LumaActivityManager.getInstance()
        val activity = activityManager.getCurrentActivity()
        if (useActivityManager) {
            LumaActivityManager.getInstance().navigate(descriptor, bundle, animated)
        } else if (activity is NavigationActionBarActivity) {
            // The fragment is loaded unless the target is IMAGE_METADATA with a different Activity
            // that is not ViewImageActivity. The activity's destination must be non-null, since the !! throws
            // outside the try.
            if (activity.destination!!.activityClass == descriptor.activityClass || descriptor.activityClass == ViewImageActivity::class.java || descriptor != Destination.IMAGE_METADATA) {
                try {
                    // newInstance needs a public no-argument constructor on the screen class.
                    val instance =
                        descriptor.screenClass.newInstance()
                    FragmentLoader.getInstance().load(instance, bundle, animated)
                    Log.d("navigating to:", descriptor.screenClass.canonicalName)
                } catch (ignored: Exception) {
                }
            } else {
                // The animated flag is not forwarded on this path, unlike the other two calls.
                LumaActivityManager.getInstance().navigate(descriptor, bundle)
            }
        } else {
            LumaActivityManager.getInstance().navigate(descriptor, bundle, animated)
        }
    }
}
