/*
 * Sets up a toolbar activity that reads a Destination, an argument bundle and a back-stack flag
 * from its launching intent, and loads the destination's screen class as a fragment through
 * FragmentLoader. The intent is read in onCreate. The fragment is created only on a fresh start,
 * and a missing destination closes the activity. Back presses and the toolbar's home button both
 * go first to the BaseFragment in the container.
 */
package luma.hevc.heif.image.viewer.converter.ui.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import luma.hevc.heif.image.viewer.converter.R
import luma.hevc.heif.image.viewer.converter.fragment.BaseFragment
import luma.hevc.heif.image.viewer.converter.util.IntentKeys
import luma.hevc.heif.image.viewer.converter.util.Logger
import luma.hevc.heif.image.viewer.converter.util.routing.Destination
import luma.hevc.heif.image.viewer.converter.util.tracking.FragmentLoader

/**
 * Base class for activities with a toolbar that show the fragment described by the launching intent.
 */
open class NavigationActionBarActivity : BaseActivity() {

    /**
     * Subclasses override this to inflate a different layout; whichever layout they choose needs
     * an R.id.toolbar view, since onCreate hands it to setSupportActionBar.
     */
    open val layoutId: Int = R.layout.activity_action_bar

    /**
     * Set from the intent in onCreate; it is open so a subclass can supply its own getter and
     * setter.
     */
    open var destination: Destination? = null

    /**
     * Gives the fragment in R.id.container the first chance; the default back behaviour runs only
     * when that fragment is a BaseFragment whose onBackPressedHandled returns false.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is BaseFragment) {
            if (!fragment.onBackPressedHandled()) {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val fragmentDescriptor = intent.getSerializableExtra(IntentKeys.FRAGMENT_DESCRIPTOR_NAV_KEY)
        destination = if (fragmentDescriptor is Destination) fragmentDescriptor else null

        val arguments = intent.getBundleExtra(IntentKeys.ARGS_NAV_KEY)
        val addToBackStack = intent.getBooleanExtra(IntentKeys.ARGS_NAV_KEY_WITH_BACK, false)

        // On recreation savedInstanceState is non-null and the fragment manager restores the
        // earlier fragment, so a new instance is built only on a fresh start.
        if (savedInstanceState == null && destination != null) {
            val fragment = destination?.screenClass?.newInstance()
            FragmentLoader.getInstance().load(fragment!!, arguments, false)
        } else if (destination == null) {
            Logger.logError(NavigationActionBarActivity::class.java, "FD is null")
            finish()
        }

        // The back-stack flag drives the up arrow, the home icon and the title together, so false
        // hides all three.
        supportActionBar?.setDisplayHomeAsUpEnabled(addToBackStack)
        supportActionBar?.setDisplayShowHomeEnabled(addToBackStack)
        supportActionBar?.setDisplayShowTitleEnabled(addToBackStack)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            // The up arrow reuses onBackPressed, so it follows the same fragment-first handling as
            // the hardware back key.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

}
