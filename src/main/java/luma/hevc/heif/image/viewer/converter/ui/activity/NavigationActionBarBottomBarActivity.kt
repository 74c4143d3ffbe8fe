/*
 * Extends the toolbar activity with a bottom bar that switches between the GALLERY_REGULAR and
 * GALLERY_HEIC screens, saves the choice in AppPrefs and sends STOP_ACTION to one of the
 * conversion services. The current destination is read back from AppPrefs rather than from the
 * intent, so the selected tab follows the last saved choice. Intents carrying
 * BaseConversionService.FINISHED_ACTION open the conversion progress screen, whether they arrive
 * at launch or through onNewIntent. onCreate also configures the rate dialog and, when there is no
 * purchase, calls requestConsent.
 */
package luma.hevc.heif.image.viewer.converter.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import hotchemi.android.rate.AppRate
import hotchemi.android.rate.OnClickButtonListener
import java.net.MalformedURLException
import java.net.URL
import luma.hevc.heif.image.viewer.converter.R
import luma.hevc.heif.image.viewer.converter.ResourceIds
import luma.hevc.heif.image.viewer.converter.fragment.ConversionProgressFragment
import luma.hevc.heif.image.viewer.converter.service.BaseConversionService
import luma.hevc.heif.image.viewer.converter.service.HeicDecoderService
import luma.hevc.heif.image.viewer.converter.service.HeicEncoderService
import luma.hevc.heif.image.viewer.converter.util.AppPrefs
import luma.hevc.heif.image.viewer.converter.util.Logger
import luma.hevc.heif.image.viewer.converter.util.routing.Destination
import luma.hevc.heif.image.viewer.converter.util.routing.Navigator

class NavigationActionBarBottomBarActivity : NavigationActionBarActivity() {

    override val layoutId: Int = R.layout.activity_action_bar_bottom_bar

    /**
     * The action is compared case-insensitively. The SERVICE_CLASS extra is cast without a check,
     * so a finished intent must carry a BaseConversionService class.
     */
    private fun handleIntent(intent: Intent) {

        val action = intent.action
        if (action != null) {
            if (action.equals(BaseConversionService.FINISHED_ACTION, ignoreCase = true)) {
                showConversionProgress(intent.getSerializableExtra(BaseConversionService.SERVICE_CLASS) as Class<BaseConversionService>)
            }
        }

    }

    private fun requestConsent() {

        val publisherIds = arrayOf(getString(R.string.admob_publisher_id))
        // Consent error callback; it only logs the failure.
        object {
            fun onConsentFormError(errorDescription: String) {
                Logger.logError(TAG, String.format("Failed getting consent: %s", errorDescription))
            }
        }

    }

    /**
     * The action is cleared after handling so that a later pass over the same launch intent does
     * not open the progress screen a second time.
     */
    override fun processLaunchIntent() {
        super.processLaunchIntent()
        handleIntent(intent)
        intent.action = null

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The item is selected before the listener below is attached, so this only highlights the
        // tab, without navigating or stopping a service.
        findViewById<BottomNavigationView>(ResourceIds.bottom_navigation).selectedItemId =
                if (destination === Destination.GALLERY_REGULAR)
                    R.id.bottom_navigation_convert_to_action
                else
                    R.id.bottom_navigation_convert_from_action
        findViewById<BottomNavigationView>(ResourceIds.bottom_navigation).setOnNavigationItemSelectedListener { item ->

            when (item.itemId) {
                // Switching to the regular gallery stops HeicDecoderService, and the other tab
                // stops HeicEncoderService; the saved fragment id is what the destination getter
                // returns from then on.
                R.id.bottom_navigation_convert_to_action -> {

                    Navigator.navigate(Destination.GALLERY_REGULAR, null, false)
                    AppPrefs.setFragmentId(Destination.GALLERY_REGULAR)

                    val intent = Intent(this@NavigationActionBarBottomBarActivity, HeicDecoderService::class.java)
                    intent.action = BaseConversionService.STOP_ACTION
                    startService(intent)

                    true
                }

                R.id.bottom_navigation_convert_from_action -> {

                    Navigator.navigate(Destination.GALLERY_HEIC, null, false)
                    AppPrefs.setFragmentId(Destination.GALLERY_HEIC)

                    val intent = Intent(this@NavigationActionBarBottomBarActivity, HeicEncoderService::class.java)
                    intent.action = BaseConversionService.STOP_ACTION
                    startService(intent)

                    true
                }
                else -> false
            }

        }

        // Reselecting the current tab does nothing, so it neither reloads the screen nor sends
        // another stop request.
        findViewById<BottomNavigationView>(ResourceIds.bottom_navigation).setOnNavigationItemReselectedListener(NoOpReselectListener)

        // monitor records this launch before showRateDialogIfMeetsConditions checks it against the
        // limits set here: no install-day wait, three launches and a remind interval of 2.
        val builder = AppRate.with(this)
        builder.setInstallDays(0)
        builder.setLaunchTimes(3)
        builder.setRemindInterval(2)
        builder.setShowLaterButton(true)
        builder.setDebug(false)
        builder.setOnClickButtonListener(LogIntListener)
        builder.monitor()
        AppRate.showRateDialogIfMeetsConditions(this)

        // Consent is requested only when AppPrefs reports no purchase of any kind.
        if (!AppPrefs.hasAnyPurchase()) {

            requestConsent()

        }

    }

    /**
     * Covers intents delivered to the already running instance, so a finished conversion can show
     * its progress screen without starting a new activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)

    }

    /**
     * Opens CONVERSION_PROGRESS in the CONVERTING state and passes along the class of the service
     * that sent the finished action.
     */
    private fun showConversionProgress(serviceClass: Class<BaseConversionService>) {

        val parameters = Bundle()
        parameters.putSerializable(ConversionProgressFragment.CONVERSION_STATE_KEY, BaseConversionService.ServiceState.CONVERTING)
        parameters.putSerializable(ConversionProgressFragment.SERVICE_CLASS_KEY, serviceClass)

        Navigator.navigate(Destination.CONVERSION_PROGRESS, parameters, true, true)

    }

    private object NoOpReselectListener : BottomNavigationView.OnNavigationItemReselectedListener {

        override fun onNavigationItemReselected(item: MenuItem) {}

    }

    /**
     * Only logs the value that the rate dialog passes for the clicked button.
     */
    private object LogIntListener : OnClickButtonListener {

        override fun onClickButton(value: Int) {
            Logger.logDebug(NavigationActionBarBottomBarActivity::class.java.getName(), value.toString())
        }

    }


    companion object {

        private val TAG = NavigationActionBarBottomBarActivity::class.java.simpleName

    }

    private fun openBlogPost() {

        var url: URL?

        try {

            url = URL("https://developer-blog.example/viewer.html")

        } catch (e: MalformedURLException) {

            Logger.logError(TAG, "Unable to build url", e)

            url = null

        }

        url!!

    }

    /**
     * The getter maps the id saved in AppPrefs to a Destination and the setter discards its value.
     * The assignment in the base onCreate therefore has no effect here, and both the tab choice
     * and the null check there rest on the last saved id.
     */
    override var destination: Destination?
        get() = Destination.fromCode(AppPrefs.getFragmentId())
        set(destination) {

        }
}
