/*
 * Lists converted images in a five-column grid and leaves the screen through an interstitial ad.
 * The service class, read from the arguments or from saved state, picks both the listing type and
 * what a tap does. With HeicDecoderService, REGULAR images are listed and a tap opens the file
 * with ImageFiles.viewFile. With any other service, HEIC images are listed and a tap opens
 * ViewImageActivity. Exit needs two relays to be true: adClosed and resumed. When both are true,
 * combineLatest runs exitFlow, so an ad that closes while the fragment is paused delays the exit
 * until onResume.
 */
package luma.hevc.heif.image.viewer.converter.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;

import luma.hevc.heif.image.viewer.converter.R;
import luma.hevc.heif.image.viewer.converter.ViewImageActivity;
import luma.hevc.heif.image.viewer.converter.service.HeicDecoderService;
import luma.hevc.heif.image.viewer.converter.ui.widget.GridSpacingItemDecoration;
import luma.hevc.heif.image.viewer.converter.util.AppPrefs;
import luma.hevc.heif.image.viewer.converter.util.ImageFiles;
import luma.hevc.heif.image.viewer.converter.util.ImageListing;
import luma.hevc.heif.image.viewer.converter.util.IntentKeys;
import luma.hevc.heif.image.viewer.converter.util.Logger;
import luma.hevc.heif.image.viewer.converter.util.tracking.ActivityTracker;
import luma.hevc.heif.image.viewer.converter.util.t.AdCallback;
import luma.hevc.heif.image.viewer.converter.util.t.AdManager;
import luma.hevc.heif.image.viewer.converter.adapter.ImageSelectionAdapter;

/**
 * Displays the result of conversion.
 */

public class ConversionResultFragment extends ServiceBoundFragment  {

    /**
     * The key takes this class's canonical name as its prefix. SERVICE_CLASS_KEY is read from both
     * the arguments bundle and the saved state bundle.
     */
    public static final String AD_CLOSED_KEY =
            String.format("%s.AD_CLOSED_KEY", ConversionResultFragment.class.getCanonicalName());
    public static final String SERVICE_CLASS_KEY =
            String.format("%s.SERVICE_CLASS_KEY", ConversionResultFragment.class.getCanonicalName());

    /**
     * Comes from the arguments bundle in onCreate, or is restored from saved state in
     * onActivityCreated; onSaveInstanceState writes it back so it survives recreation.
     */
    private Class serviceClass;

    private GridLayoutManager gridLayoutManager;
    private RecyclerView.Adapter imageAdapter;
    private RecyclerView recyclerView;
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Both relays start at false because combineLatest emits nothing until every source has
     * emitted once; with these defaults it emits false as soon as it is subscribed.
     */
    private final BehaviorRelay<Boolean> resumed = BehaviorRelay.createDefault(false);
    private final BehaviorRelay<Boolean> adClosed = BehaviorRelay.createDefault(false);

    private ImageSelectionAdapter.OnItemSelectListener resultListener =
            new ImageSelectionAdapter.OnItemSelectListener() {
                @Override
                public void onPathSelectionChanged(String imagePath, boolean checked, int totalChecked) {

                }

                @Override
                public void onPathClicked(String imagePath, int position) {
                    // This is an identity comparison against the Class object, so only exactly
                    // HeicDecoderService takes the external-viewer branch.
                    if(getServiceClass() == HeicDecoderService.class) {
                        ImageFiles.viewFile(ConversionResultFragment.this.getContext(), imagePath);
                    } else {
                        openImage(imagePath, position);
                    }
                }
            };

    /**
     * A failed ad counts as closed. Setting adClosed lets the combineLatest in onCreate call
     * exitFlow once resumed is also true.
     */
    private AdCallback adListener = new AdCallback() {
        @Override
        public void onAdFailed() {
            adClosed.accept(true);
        }
    };


    private void exitFlow() {
        // The service is stopped before the finish call. The activity comes from ActivityTracker
        // rather than getActivity().
        stopConversionService();
        finishActivity();
    }

    private void finishActivity() {
        ActivityTracker.getInstance().getCurrentActivity().finish();
    }

    private void closeWithAd() {
        boolean adShown = AdManager.getInstance().showInterstitial(adListener);
        // When showInterstitial returns true, the exit waits for adClosed; when it returns false,
        // the fragment exits at once.
        if (!adShown) {
            exitFlow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed.accept(true);

    }

    @Override
    public void onPause() {
        // Clearing resumed before super.onPause means an adClosed value that arrives while paused
        // only leads to an exit after the next onResume.
        resumed.accept(false);
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // onActivityCreated runs after onCreate, so these saved values replace the argument
            // values. A restored adClosed of true exits as soon as the fragment resumes.
            adClosed.accept(savedInstanceState.getBoolean(AD_CLOSED_KEY, false));
            serviceClass = (Class) savedInstanceState.getSerializable(SERVICE_CLASS_KEY);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            serviceClass = (Class) bundle.getSerializable(SERVICE_CLASS_KEY);
        }

        // leave once the ad has been closed and the fragment is resumed
        io.reactivex.disposables.Disposable disposable = Observable.combineLatest(adClosed, resumed, (closed, isResumed) -> closed && isResumed)
                .subscribe(result -> {
                    // No scheduler is given, so this runs synchronously inside each accept call on
                    // either relay, including the first false emission.
                    if(result) {
                        exitFlow();
                    }
                });

        disposables
                .add(disposable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SERVICE_CLASS_KEY, getServiceClass());
        // getValue() is never null here because the relay was created with a default value.
        outState.putBoolean(AD_CLOSED_KEY, adClosed.getValue());
        Logger.logDebug(ConversionResultFragment.class, "onSaveOnstanceStae");
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPressedHandled() {
        closeWithAd();
        // Returning true consumes the back press; closeWithAd then decides when the screen leaves.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversion_result;
    }

    @Override
    protected Class getServiceClass() {
        return serviceClass;
    }

    @Override
    protected void setUpViews(View view) {
        setHasOptionsMenu(true);

        String imagesFolder = ImageListing.getImagesDirectory();
        File imagesDirectory = new File(imagesFolder);
        // If the folder is missing, an error dialog is shown and the grid, adapter and layout
        // manager stay null, but the action bar below is still set up.
        if (!imagesDirectory.exists()) {
            showErrorDialog(getString(R.string.fragment_conversion_folder_does_not_exist_error_title));
        } else {
            int space = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(space);

            recyclerView = view.findViewById(R.id.fragment_conversion_result_recycler_view);

            gridLayoutManager =
                    new GridLayoutManager(getContext(), 5);
            // For example, with HeicDecoderService as the service class, type becomes REGULAR and
            // both the listing and the adapter get REGULAR; with any other service they get HEIC.
            AppPrefs.DirectoryType type = AppPrefs.DirectoryType.HEIC;

            if(getServiceClass() == HeicDecoderService.class) {
                type = AppPrefs.DirectoryType.REGULAR;
            }

            imageAdapter = new ImageSelectionAdapter(ImageListing.listImages(imagesDirectory, type),
                    resultListener, type);

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setAdapter(imageAdapter);
        }

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.fragment_conversion_result_title);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_conversion_result_menu, menu);
    }

    /**
     * Starts ViewImageActivity with the specified image.
     * @param imagePath the image path
     * @param startIndex the start index for swipe action
     */
    protected void openImage(String imagePath, int startIndex) {
        Uri fileUri = Uri.fromFile(new File(imagePath));
        Intent intent =
                new Intent(ActivityTracker.getInstance().getCurrentActivity(), ViewImageActivity.class);
        intent.setData(fileUri);
        // The directory flag and startIndex tell ViewImageActivity to open the image at that
        // position in the folder listing.
        intent.putExtra(IntentKeys.IS_DIRECTORY_INTENT_KEY, true);
        intent.putExtra(IntentKeys.START_IMAGE_INTENT_KEY, startIndex);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.fragment_conversion_result_close_menu_item) {
            // The close menu item follows the same ad-then-exit path as the back button.
            closeWithAd();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
