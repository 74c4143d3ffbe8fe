package luma.hevc.heif.image.viewer.converter.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.appcompat.view.ActionMode;

import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import luma.hevc.heif.image.viewer.converter.R;
import luma.hevc.heif.image.viewer.converter.ViewImageActivity;
import luma.hevc.heif.image.viewer.converter.service.BaseConversionService;
import luma.hevc.heif.image.viewer.converter.ui.activity.AppInfoActivity;
import luma.hevc.heif.image.viewer.converter.ui.activity.FilePickerActivity;
import luma.hevc.heif.image.viewer.converter.util.AppContextHolder;
import luma.hevc.heif.image.viewer.converter.util.AppPrefs;
import luma.hevc.heif.image.viewer.converter.util.ImageListing;
import luma.hevc.heif.image.viewer.converter.util.IntentKeys;
import luma.hevc.heif.image.viewer.converter.util.Logger;
import luma.hevc.heif.image.viewer.converter.util.tracking.ActivityTracker;
import luma.hevc.heif.image.viewer.converter.util.t.AdManager;
import luma.hevc.heif.image.viewer.converter.util.routing.Destination;
import luma.hevc.heif.image.viewer.converter.util.routing.Navigator;
import luma.hevc.heif.image.viewer.converter.adapter.ImageSelectionAdapter;

/**
 * Shows a grid of images that can be selected for conversion.
 */

public abstract class GalleryFragment extends ServiceBoundFragment {

    private static final String TAG = GalleryFragment.class.getSimpleName();

    protected BehaviorSubject<Boolean> selectionState = BehaviorSubject.createDefault(false);

    private GridLayoutManager gridLayoutManager;
    private ImageSelectionAdapter imageAdapter;
    private RecyclerView recyclerView;

    /**
     * Used to update the view to the bound state. The bound state is when
     * the application has working save/load permissions.
     * @param isBound if true sets the fragment UI to the bound state, and
     *                if false sets it to the unbound state.
     */
    private void setBoundState(boolean isBound) {
        if (isBound) {
            // make the main views visible
            recyclerView.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            for (View titleView : fabTitleViews) {
                if (fab.isActivated()) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.INVISIBLE);
                }
            }

            // hide the permission views
            grantPermissionsText.setVisibility(View.GONE);
            grantPermissionsButton.setVisibility(View.GONE);

        } else {
            // hide the grid and make the permission views visible
            recyclerView.setVisibility(View.INVISIBLE);
            fab.setVisibility(View.INVISIBLE);
            for (View titleView : fabTitleViews) {
                titleView.setVisibility(View.INVISIBLE);
            }
            grantPermissionsText.setVisibility(View.VISIBLE);
            grantPermissionsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts or ends selection mode.
     * @param isSelectionEnabled determines whether the application is in
     *                           selection mode.
     */
    private void setSelectionMode(boolean isSelectionEnabled) {
        // Resets the context menu to show Select All and hide Convert, then clears the visible
        // checks.
        setContextMenuGroupsVisible(actionMode, true, false);
        if (isSelectionEnabled) {
            imageAdapter.enterSelectionMode();
        } else {
            imageAdapter.exitSelectionMode();
        }
        setAllItemsSelected(false);
    }

    /**
     * Manually check or uncheck all the loaded images.
     * @param allSelected if true, select all, otherwise deselect all.
     */
    private void setAllItemsSelected(boolean allSelected) {
        // Scans 5 positions beyond each end of the visible range. Positions with no bound
        // holder give null and are skipped by the null check below.
        int firstItem = gridLayoutManager.findFirstVisibleItemPosition() - 5;
        int lastItem = gridLayoutManager.findLastVisibleItemPosition() + 5;

        for(int i = firstItem; i <= lastItem; ++i) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            // Footer holders must be skipped before the cast, or the cast to ImageViewHolder would
            // throw.
            if(viewHolder instanceof ImageSelectionAdapter.FooterViewHolder) {
                continue;
            }

            ImageSelectionAdapter.ImageViewHolder imageViewHolder =
                    (ImageSelectionAdapter.ImageViewHolder) viewHolder;
            if(imageViewHolder != null && imageViewHolder.thumbnailView != null) {
                // Only the check overlay of visible holders changes here; the adapter's own
                // selection is updated separately by selectAll or clearSelection.
                imageViewHolder.setCheckVisible(allSelected);
            }
        }
    }

    /**
     * Methods to show or hide the menu with Select File and Select Folder buttons.
     */
    private void hideFabMenu() {
        setFabMenuVisibility(View.INVISIBLE);
    }

    private void openConversionProgress() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ConversionProgressFragment.SERVICE_CLASS_KEY, getServiceClass());
        Navigator.navigate(Destination.CONVERSION_PROGRESS,
                bundle, true, true);
    }

    private void showFabMenu() {
        setFabMenuVisibility(View.VISIBLE);
    }

    /**
     * The contextual action mode of this fragment.
     */
    protected ActionMode actionMode;

    /**
     * The resource callback,which tracks events related to
     * the contextual mode appearance.
     */
    private ActionMode.Callback actionModeCallback =
            new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mode.getMenuInflater().inflate(R.menu.fragment_gallery_context_menu, menu);
                    // Selection state turns true as soon as the context menu is created.
                    selectionState.onNext(true);

                    return true;
                }

                /**
                 * Called when the user clicks on an action from the contextual menu.
                 */
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    if(!isAdded()) {
                        return true;
                    }

                    // With no menu from getMenu(), the click is reported as not handled.
                    if(mode.getMenu() == null) {
                        return false;
                    }

                    boolean result = false;

                    switch (item.getItemId()) {
                        case R.id.fragment_gallery_context_menu_convert_item:
                            if (getActivity() == null) {
                                return true;
                            }

                            Intent intent =
                                    new Intent(AppContextHolder.getAppContext(), FilePickerActivity.class);
                            // Mode 3 is read back under the same key in the result handler, which
                            // then treats the picked path as the export folder and starts
                            // decoding.
                            intent.putExtra("EXTRA_SELECTION_MODE_KEY",
                                    3);
                            intent.putExtra("EXTRA_PATH_KEY", AppPrefs.getExportDirectory());

                            // Request code 1 is the only one the result handler accepts.
                            GalleryFragment.this.startActivityForResult(intent, 1);
                            Toast.makeText(getContext(),
                                    R.string.fragment_gallery_select_destination_folder, Toast.LENGTH_SHORT).show();
                            result = true;

                            break;
                        case R.id.fragment_gallery_context_menu_deselect_all_item:
                            // Deselecting all hides Convert and shows Select All again.
                            setContextMenuGroupsVisible(mode, true, false);
                            imageAdapter.clearSelection();
                            setAllItemsSelected(false);
                            result = true;

                            break;
                        case R.id.fragment_gallery_context_menu_select_all_item:
                            // When everything is selected, Select All is hidden and Convert is
                            // shown.
                            setContextMenuGroupsVisible(mode, false, true);
                            imageAdapter.selectAll();
                            setAllItemsSelected(true);
                            result = true;

                            break;
                        default:
                            break;
                    }

                    return result;
                }

                /**
                 * Called when the selection mode terminates. Displays the FloatingActionButton
                 * and its corresponding title views if it was the case.
                 */
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Restores the FAB hidden when selection started. Title views come back only
                    // if the FAB menu was open (activated).
                    fab.setVisibility(View.VISIBLE);
                    for (View titleView : fabTitleViews) {
                        if (fab.isActivated()) {
                            titleView.setVisibility(View.VISIBLE);
                        } else {
                            titleView.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Runs while actionMode still holds the ending mode, so its menu groups are
                    // reset. Clearing it afterwards lets the next Select create a new mode.
                    setSelectionMode(false);
                    actionMode = null;
                    selectionState.onNext(false);
                }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
            };

    /**
     * Listener for Grant Permissions Button.
     */
    private View.OnClickListener grantPermissionsClick =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean shouldShowRationale =
                            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (shouldShowRationale) {
                        // Invoke the request for READ and WRITE permissions.
                        requestPermissions(
                                new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                },
                                1);
                    } else {
                        // a Toast informing the user to accept the permissions and open in-app
                        // settings.
                        Intent appSettingsIntent = new Intent();
                        appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appSettingsIntent.addCategory("android.intent.category.DEFAULT");
                        // The package: URI points the app details settings screen at this app.
                        appSettingsIntent.setData(Uri.parse("package:" + getContext().getPackageName()));
                        // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS open settings as a
                        // separate task that is not kept in history or recents.
                        appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                        startActivity(appSettingsIntent);
                        Toast.makeText(
                                getContext(), R.string.activity_main_allow_storage_permission_text, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            };

    /**
     * Listener for the 'Pick Image' and 'Pick Folder' buttons.
     */
    private View.OnClickListener pickClick =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), FilePickerActivity.class);
                    intent.putExtra(
                            "EXTRA_SELECTION_MODE_KEY",
                            view.getId() == R.id.shared_fab_pick_folder_fab
                                    ? 2
                                    : 1);
                    intent.putExtra("EXTRA_FILE_TYPE_KEY", getConversionType());
                    startActivityForResult(intent, 1);
                }
            };

    /**
     * The ImageSelectionAdapter's listener which distinguishes whether it was a simple
     * click or long press.
     */
    private ImageSelectionAdapter.OnItemSelectListener adapterListener =
            new ImageSelectionAdapter.OnItemSelectListener() {
                @Override
                public void onPathClicked(String filePath, int startIndex) {
                    // Opens the image in ViewImageActivity.
                    openImage(filePath, startIndex);
                }

                @Override
                public void onPathSelectionChanged(String imagePath, boolean checked, int totalChecked) {
                    // Counts come from the adapter, not the callback arguments. For example, 3 of
                    // 10 selected shows both groups, 10 of 10 hides Select All, and 0 hides
                    // Convert.
                    int count = imageAdapter.getSelectedCount();
                    int totalCount = imageAdapter.getItemCount();
                    setContextMenuGroupsVisible(actionMode, count != totalCount, count > 0);
                }
            };

    /**
     * Listener for the FloatingActionButton and its background view, which hides and shows the menu
     * items.
     */
    private View.OnClickListener fabClick =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isActivated = fab.isActivated();

                    if (!isActivated) {
                        showFabMenu();
                    } else {
                        hideFabMenu();
                    }

                    // The activated flag records whether the FAB menu is open; setBoundState and
                    // the action mode end read it to restore title visibility.
                    fab.setActivated(!isActivated);
                }
            };

    /**
     * The main Floating Action Button, which is used to reveal other
     * FloatingActionButtons whose titles correspond to their actions.
     */
    private FloatingActionButton fab;

    /**
     * The FloatingActionButtons that pick an image or a folder.
     */
    private List<FloatingActionButton> fabList;
    /**
     * The views shown with the open FloatingActionButton menu: the title views and the pick buttons.
     */
    private List<View> fabTitleViews;

    /**
     * The button which tries to request the OS for permissions for Load/Save operations.
     */
    private Button grantPermissionsButton;

    /**
     * The text shown when the application lacks the Load/Save permissions.
     */
    private TextView grantPermissionsText;

    /**
     * The background view shown behind the open FloatingActionButton menu.
     */
    private View fabBackground;

    @Override
    public void onDestroy() {
        selectionState.onComplete();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.app_name);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        // forward the stop action the activity was started with to the service
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            final String action = intent.getAction();
            // The action is compared ignoring case.
            if (action != null && action.equalsIgnoreCase(BaseConversionService.STOP_ACTION)) {
                Intent serviceIntent = new Intent(getContext(), getServiceClass());
                serviceIntent.setAction(BaseConversionService.STOP_ACTION);
                getContext().startService(serviceIntent);
            }
        }
        // Bound state needs both READ and WRITE storage permissions.
        final boolean hasStoragePermissions =
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;

        // list images if the storage permission has been granted
        if (hasStoragePermissions) {
            setBoundState(true);
            // The adapter is rebuilt only when getItemCount() returns 0, so a listing already
            // loaded, or a folder picked earlier, is kept across repeated calls.
            if (recyclerView.getAdapter().getItemCount() == 0) {
                imageAdapter = setupAdapter(ImageListing.listImages(getConversionType()), adapterListener);
                recyclerView.setAdapter(imageAdapter);
            }
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Insufficient permissions: display an appropriate error.
                setBoundState(false);
            } else if (grantPermissionsButton.getVisibility() != View.VISIBLE) {
                // Permissions has not been granted or user denied permission without checking
                // "Never ask again."
                // Show the permission request.
                requestPermissions(
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        1);
            }
        }

        // The pick buttons get their listener here, not in setUpViews.
        for (FloatingActionButton fabButton : fabList) {
            fabButton.setOnClickListener(pickClick);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        super.onServiceConnected(componentName, iBinder);

        BaseConversionService service = serviceRef.get();
        if(service != null
                && service.getState() != BaseConversionService.ServiceState.STARTED) {
            openConversionProgress();
        }
    }

    /**
     * Initialize the grant permission layout views that should be displayed
     * if the application does not have the READ/WRITE permissions enabled by the OS.
     * @param rootView the root view.
     */
    private void initPermissionViews(View rootView) {
        grantPermissionsText =
                rootView.findViewById(R.id.fragment_gallery_grant_permissions_text_view);
        grantPermissionsButton =
                rootView.findViewById(R.id.fragment_gallery_grant_permissions_button);
        // Set the click listener to the grant permissions button.
        grantPermissionsButton.setOnClickListener(grantPermissionsClick);
    }

    /**
     * Initializes the image grid and its adapter.
     */
    private void initRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.fragment_gallery_recycler_view);

        // The span count of 5 must match the full-row span returned by the lookup below.
        gridLayoutManager =
                new GridLayoutManager(getContext(), 5);
        gridLayoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // items of view type 1 take the whole row
                        return imageAdapter.getItemViewType(position) == 1 ? 5 : 1;
                    }
                });
        imageAdapter = setupAdapter(ImageListing.listImages(getConversionType()), adapterListener);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(imageAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_gallery_menu, menu);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gallery;
    }

    @Override
    protected void setUpViews(View view) {
        setHasOptionsMenu(true);

        // The permission views and the recycler view must exist before the resume path calls
        // setBoundState.
        initPermissionViews(view);
        initRecyclerView(view);

        fab = view.findViewById(R.id.shared_fab);
        fab.setOnClickListener(fabClick);
        fabList = new ArrayList<>();
        fabList.add(view.findViewById(R.id.shared_fab_pick_image_fab));
        fabList.add(view.findViewById(R.id.shared_fab_pick_folder_fab));
        fabBackground = view.findViewById(R.id.fab_background_view);
        fabBackground.setOnClickListener(fabClick);
        fabTitleViews = new ArrayList<>();
        fabTitleViews.add(view.findViewById(R.id.shared_fab_open_image_title_view));
        fabTitleViews.add(view.findViewById(R.id.shared_fab_pick_folder_title_view));
        // fabList must be filled first. Adding it to fabTitleViews makes the pick buttons show and
        // hide together with the titles.
        fabTitleViews.addAll(fabList);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissionsArray, int[] grantResults) {
        // Starts true for a non-empty array so that &= needs every entry granted. An empty array,
        // as a cancelled request gives, makes it false.
        boolean hasStoragePermissions = permissionsArray.length > 0;
        if (requestCode == 1) {
            // We have requested multiple permissions for reading and writing/creating files, so all of
            // them need to be checked.
            for (String permission : permissionsArray) {
                // Reads the current permission status instead of grantResults.
                hasStoragePermissions &=
                        ContextCompat.checkSelfPermission(getContext(), permission)
                                == PackageManager.PERMISSION_GRANTED;
            }

            // Bound state only if every requested permission was granted.
            setBoundState(hasStoragePermissions);
        } else {
            // Any other request code leaves the fragment in the unbound state.
            setBoundState(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1 || resultCode != Activity.RESULT_OK) {
            return;
        }

        String path = data.getStringExtra("RESULT_PATH_EXTRA_KEY");
        int selectionMode = data.getIntExtra("EXTRA_SELECTION_MODE_KEY", 0);
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(
                    getContext(),
                    R.string.filepicker_error_could_not_open_file_or_dir_error,
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }

        if (selectionMode == 3) {
            // A non-directory is only logged; the path is still saved as the export directory and
            // decoding still starts.
            if (!file.isDirectory()) {
                Logger.logError(TAG, "This must be a directory");
            }

            // the file is in fact a directory and the current task is conversion
            AppPrefs.setExportDirectory(path);
            Intent serviceIntent = new Intent(getContext(), getServiceClass());
            serviceIntent.setAction(BaseConversionService.DECODE_IMAGES_ACTION);
            // The selected paths go into the intent before actionMode.finish() is called.
            serviceIntent.putExtra(BaseConversionService.IMAGE_PATHS_EXTRA_KEY, imageAdapter.getSelectedPaths());
            if(actionMode != null) {
                actionMode.finish();
            }

            getContext().startService(serviceIntent);
            return;
        }

        if (file.isDirectory()) {
            // the file is in fact a directory
            List<String> imagePaths = ImageListing.listImages(file, getConversionType());
            // For an empty folder, only a toast is shown; the adapter and the saved directory stay
            // as they were.
            if (imagePaths.size() == 0) {
                // no image could be found
                Toast.makeText(
                        getContext(),
                        R.string.gallery_fragment_the_directory_is_empty_error,
                        Toast.LENGTH_LONG)
                        .show();
            } else {
                // image files found, so update adapter and model data
                imageAdapter = setupAdapter(imagePaths, adapterListener);
                recyclerView.setAdapter(imageAdapter);

                // Display the list of the newly found images.
                recyclerView.setVisibility(View.VISIBLE);

                // save the directory
                ImageListing.saveDirectory(file.getAbsolutePath(), getConversionType());
            }
        } else {
            // show the image as a single file
            Uri fileUri = Uri.fromFile(file);

            // A single picked file opens without the directory extras, unlike openImage.
            Intent intent = new Intent(getActivity(), ViewImageActivity.class);
            intent.setData(fileUri);
            startActivity(intent);
        }
    }

    /**
     * Sets fab background, title views visibility to the specified visibility.
     * @param visibility the visibility state.
     */
    private void setFabMenuVisibility(int visibility) {
        // show menu background
        fabBackground.setVisibility(visibility);

        for (View titleView : fabTitleViews) {
            // show the specified title views
            titleView.setVisibility(visibility);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.fragment_gallery_about_format) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://fileinfo.com/extension/heic")));
            return true;
        }

        if(item.getItemId() == R.id.fragment_gallery_menu_item_info) {
            startActivity(new Intent(getActivity(), AppInfoActivity.class));
            return true;
        }

        if(item.getItemId() == R.id.fragment_gallery_menu_select_item) {
            // The check happens before any action mode starts, so an empty grid never enters
            // selection mode.
            if(imageAdapter.getItemCount() == 0) {
                Toast.makeText(getContext(),
                        R.string.fragment_gallery_there_are_no_images_for_selection, Toast.LENGTH_SHORT)
                        .show();
                return true;
            }

            if(actionMode == null) {
                // An existing action mode is reused rather than started again.
                actionMode = ((androidx.appcompat.app.AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            }

            // The FAB and its menu stay hidden during selection and come back when the action mode
            // ends.
            fab.setVisibility(View.INVISIBLE);
            for (View titleView : fabTitleViews) {
                titleView.setVisibility(View.INVISIBLE);
            }

            setSelectionMode(true);

            return true;
        }

        return false;
    }

    /**
     * Creates the adapter and requests a native ad for it.
     */
    private ImageSelectionAdapter setupAdapter(List<String> imagePaths,
                                               final ImageSelectionAdapter.OnItemSelectListener listener) {
        // Also assigns the field, so the span lookup and listeners see the new adapter even before
        // the caller's own assignment.
        imageAdapter = createAdapter(imagePaths, listener);
        AdManager.getInstance().loadNativeAd(imageAdapter);

        return imageAdapter;
    }

    /**
     * Sets the visibility of all contextual menu items that are in the context menu groups.
     * @param actionMode The action mode.
     * @param isSelectAllVisible determines if Select All option of the context menu is visible.
     * @param isConvertVisible determines if Convert option of the context menu is visible.
     */
    void setContextMenuGroupsVisible(ActionMode actionMode,
                                     boolean isSelectAllVisible, boolean isConvertVisible) {
        if (actionMode != null) {
            // Menu groups change only when the mode has a menu from getMenu(); a null mode or
            // menu is ignored.
            if(actionMode.getMenu() != null) {
                actionMode.getMenu().setGroupVisible(
                        R.id.fragment_gallery_context_menu_select_group, isSelectAllVisible);
                actionMode.getMenu().setGroupVisible(
                        R.id.fragment_gallery_context_menu_covert_group, isConvertVisible);
            }
        }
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
        intent.putExtra(IntentKeys.IS_DIRECTORY_INTENT_KEY, true);
        intent.putExtra(IntentKeys.START_IMAGE_INTENT_KEY, startIndex);
        // Unlike the result screen's openImage, this adds the "img_format" extra set to "heic".
        intent.putExtra("img_format", "heic");
        startActivity(intent);
    }

    protected abstract ImageSelectionAdapter createAdapter(List<String> imagePaths,
                                                           final ImageSelectionAdapter.OnItemSelectListener listener);

    protected abstract AppPrefs.DirectoryType getConversionType();
}
