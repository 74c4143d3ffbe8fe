/*
 * Gallery screen for regular images. It supplies its base GalleryFragment with HeicEncoderService,
 * the REGULAR directory type and an ImageSelectionAdapter built for that type, and opens an image
 * in ViewImageActivity. A connectivity notice sits above the gallery. Its hidden state is read
 * from AppPrefs when the activity is created and written back when OK is tapped, so both steps
 * share connectivityDismissed and the saved flag. menuCreatedSubject turns true once the options
 * menu exists and is completed in onDestroy.
 */
package luma.hevc.heif.image.viewer.converter.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import luma.hevc.heif.image.viewer.converter.R
import luma.hevc.heif.image.viewer.converter.ResourceIds
import luma.hevc.heif.image.viewer.converter.ViewImageActivity
import luma.hevc.heif.image.viewer.converter.service.HeicEncoderService
import luma.hevc.heif.image.viewer.converter.adapter.ImageSelectionAdapter
import luma.hevc.heif.image.viewer.converter.util.AppPrefs
import luma.hevc.heif.image.viewer.converter.util.AppPrefs.DirectoryType
import luma.hevc.heif.image.viewer.converter.util.IntentKeys
import luma.hevc.heif.image.viewer.converter.util.tracking.LumaActivityManager

/**
 * Gallery of regular images, handled by HeicEncoderService, with a connectivity notice the user
 * can dismiss.
 */
open class RegularFragment : GalleryFragment() {
    /**
     * Mirrors the saved preference: loaded in onActivityCreated, and set to true by the OK button.
     */
    private var connectivityDismissed = false
    /**
     * Starts false and becomes true once the options menu is created; a BehaviorSubject replays
     * its latest value to each new subscriber.
     */
    private val menuCreatedSubject = BehaviorSubject.createDefault(false)
    private var subscription: Disposable? = null

    override fun onDestroy() {
        super.onDestroy()
        // Completing the subject tells its subscribers no further values will come.
        menuCreatedSubject.onComplete()
        if (subscription != null) {
            subscription!!.dispose()
        }
    }

    /**
     * Runs once the fragment's view exists, which every requireView call here needs; requireView
     * throws IllegalStateException when there is none.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The dismissal is persisted, so once OK has been tapped the notice stays hidden on later
        // visits.
        connectivityDismissed = AppPrefs.isConnectivityHidden()
        // GONE also removes the notice from the layout, so the gallery takes its space.
        requireView().findViewById<ConstraintLayout>(ResourceIds.fragment_gallery_connectivity_view).visibility =
            if (connectivityDismissed) View.GONE else View.VISIBLE

        Observable.combineLatest(
            menuCreatedSubject,
            selectionState,
            BiFunction<Boolean, Boolean, Boolean> { menuCreated, selecting ->
                menuCreated && selecting
            })

        requireView().findViewById<Button>(ResourceIds.fragment_gallery_connectivity_view_ok_button)
            .setOnClickListener { v: View? ->

                connectivityDismissed = true
                // Saved so that onActivityCreated hides the notice the next time the view is
                // created.
                AppPrefs.setConnectivityHidden(connectivityDismissed)
                requireView().findViewById<ConstraintLayout>(ResourceIds.fragment_gallery_connectivity_view).visibility =
                    View.GONE
            }
    }

    override fun getServiceClass(): Class<HeicEncoderService> = HeicEncoderService::class.java

    /**
     * Any type but HEIC makes FilenameFilters hand out ImageFileFilter, so REGULAR galleries list
     * the images that filter accepts.
     */
    override fun getConversionType(): DirectoryType = DirectoryType.REGULAR

    override fun createAdapter(list: List<String>, listener: ImageSelectionAdapter.OnItemSelectListener): ImageSelectionAdapter {
        // conversionType calls getConversionType, so the adapter gets REGULAR here, or the value
        // of any subclass override.
        return ImageSelectionAdapter(list, listener, conversionType)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val selectItem =
            menu.findItem(R.id.fragment_gallery_menu_select_item)
        // Signals menu creation to anything observing menuCreatedSubject.
        menuCreatedSubject.onNext(true)
    }

    /**
     * Opens ViewImageActivity on the image file at position, marked as a directory intent with
     * jpeg as format.
     */
    override fun openImage(imagePath: String, position: Int) {
        val uri = Uri.fromFile(File(imagePath))
        // LumaActivityManager passes the question on to ActivityTracker, which weakly holds the
        // BaseActivity last created or resumed.
        val activityManager: LumaActivityManager = LumaActivityManager.getInstance()
        // The intent is built from the tracked current activity, not from this fragment's own
        // context.
        val currentActivity = activityManager.getCurrentActivity()
        val intent = Intent(currentActivity, ViewImageActivity::class.java)
        intent.setData(uri)
        // Only the IS_DIRECTORY and START_IMAGE keys come from IntentKeys and carry its package
        // prefix; img_format is a bare literal key.
        intent.putExtra(IntentKeys.IS_DIRECTORY_INTENT_KEY, true)
        intent.putExtra(IntentKeys.START_IMAGE_INTENT_KEY, position)
        intent.putExtra("img_format", "jpeg")
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
