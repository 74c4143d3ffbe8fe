/*
 * Shows one image, or every matching image in the opened file's folder, in a swipeable pager, and
 * lets the user share the current page as JPEG or save it after picking an export folder. When
 * storage permission is granted, onCreate calls loadImagesFromIntent, which resolves the intent's
 * URI to a file path and fills imagePaths; content with no usable path is first copied to a temp
 * file. The pager adapter, page listener, decoding callback and trim handler all index into
 * imagePaths. Pages decode only when they are current, and sharing and saving stay disabled until
 * decodingListener reports the visible page loaded. SaveTask writes JPEG and ConvertTask writes
 * HEIC; both drive the activity's shared progressDialog and return isCancelled() from each
 * tile-progress callback.
 */
package luma.hevc.heif.image.viewer.converter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import luma.hevc.heif.image.viewer.converter.entity.Image;
import luma.hevc.heif.image.viewer.converter.ui.activity.BaseActivity;
import luma.hevc.heif.image.viewer.converter.ui.activity.FilePickerActivity;
import luma.hevc.heif.image.viewer.converter.ui.widget.ImageItemView;
import luma.hevc.heif.image.viewer.converter.util.DecodingProgressListener;
import luma.hevc.heif.image.viewer.converter.util.HeicFilenameFilter;
import luma.hevc.heif.image.viewer.converter.util.ImageFileFilter;
import luma.hevc.heif.image.viewer.converter.util.ImageFiles;
import luma.hevc.heif.image.viewer.converter.util.ImageListing;
import luma.hevc.heif.image.viewer.converter.util.IntentKeys;
import luma.hevc.heif.image.viewer.converter.util.AppPrefs;
import luma.hevc.heif.image.viewer.converter.util.Logger;
import luma.hevc.heif.image.viewer.converter.util.ResourceUtil;
import luma.hevc.heif.image.viewer.converter.util.Analytics;
import luma.hevc.heif.image.viewer.converter.util.t.AdCallback;
import luma.hevc.heif.image.viewer.converter.util.t.AdManager;
import luma.hevc.heif.image.viewer.converter.util.routing.Destination;
import luma.hevc.heif.image.viewer.converter.util.routing.Navigator;
import luma.hevc.heif.image.viewer.converter.util.u.ImageLoader;
import luma.hevc.heif.image.viewer.converter.util.u.b.ImageCallback;

public class ViewImageActivity extends BaseActivity {

    private static final String TAG = ViewImageActivity.class.getSimpleName();

    /**
     * Bundle key for imagePaths, built as the full class name plus a suffix, e.g.
     * "luma.hevc.heif.image.viewer.converter.ViewImageActivity.BITMAP_FILE_PATH_STATE_KEY".
     */
    private static final String FILE_PATH_STATE_KEY = String.format(
            "%s.%s", ViewImageActivity.class.getName(), "BITMAP_FILE_PATH_STATE_KEY");

    private static final String PAGER_INDEX_STATE_KEY = String.format(
            "%s.%s", ViewImageActivity.class.getName(), "CURRENT_VIEW_PAGER_INDEX_STATE_KEY");

    /**
     * One dialog shared by SaveTask and ConvertTask: each task's constructor creates and shows a
     * new one here, and onPause dismisses it and sets the field to null.
     */
    private ProgressDialog progressDialog;

    private MenuItem shareMenuItem;
    /**
     * Absolute page paths in pager order. It starts empty, so getCount is 0 until
     * loadImagesFromIntent fills it or onCreate restores it from the saved Bundle.
     */
    private String[] imagePaths = new String[0];
    private Button saveToJpegButton;
    private ViewPager viewPager;
    /**
     * The last started task of each kind; starting a new one cancels the previous task of the same
     * kind if it was not already cancelled.
     */
    private SaveTask saveTask;
    private ConvertTask convertTask;
    /**
     * "heic" unless the intent's img_format extra is set. It picks the folder filter, the save
     * button label, and whether a save runs SaveTask or ConvertTask.
     */
    String imageFormat = "heic";

    /**
     * Converts the page showing when the folder picker returned. imagePaths must be non-empty,
     * because the current item indexes into it directly.
     */
    private void convertImage() {
        if (convertTask != null && !convertTask.isCancelled()) {
            convertTask.cancel(true);
        }
        final String current = imagePaths[viewPager.getCurrentItem()];
        convertTask = new ConvertTask(ViewImageActivity.this, current);
        convertTask.execute();
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * When showBanner returns true, finishing is left to finishListener, which in the shown code
     * calls finish only from onAdFailed. When it returns false, the activity finishes at once.
     */
    private void handleBack() {
        if (!AdManager.getInstance().showBanner(finishListener)) {
            finish();
        }
    }

    /**
     * Request code 1 routes the chosen folder to onActivityResult. The picker opens at the last
     * export directory, which onActivityResult updates after each successful pick.
     */
    private View.OnClickListener saveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ViewImageActivity.this, FilePickerActivity.class);
            intent.putExtra("EXTRA_SELECTION_MODE_KEY", 3);
            intent.putExtra("EXTRA_PATH_KEY", AppPrefs.getExportDirectory());
            startActivityForResult(intent, 1);
            Toast.makeText(ViewImageActivity.this,
                    R.string.fragment_gallery_select_destination_folder, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * finish() does not end the calling method, so callers keep running after this returns and
     * must not depend on imagePaths having been filled.
     */
    private void showFileNotFoundError() {
        Toast.makeText(this, R.string.activity_view_file_not_found_error_text,
                Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Returns the pager start index: 0 unless directory mode supplies START_IMAGE_INTENT_KEY. As
     * side effects it sets imageFormat and replaces imagePaths, leaving imagePaths unchanged when
     * no path can be obtained.
     */
    private int loadImagesFromIntent() {
        Intent intent = getIntent();


        if (intent.hasExtra("img_format") && intent.getStringExtra("img_format") != null)
            imageFormat = intent.getStringExtra("img_format");

        String copyImageFormat = imageFormat;

        String filePath;
        int startIndex = 0;

        Uri dataUri = intent.getData();

        // With no URI or no URI path, the error toast is shown and the activity finishes;
        // startIndex stays 0.
        if (dataUri == null || dataUri.getPath() == null) {
            Logger.logDebug(TAG, "dataUri is null");
            showFileNotFoundError();
        } else {
            Logger.logDebug(TAG, "dataUri=" + dataUri);
            filePath = ResourceUtil.getFilePath(this, dataUri);
            Logger.logDebug(TAG, "filePath=" + filePath);
            if (filePath != null) {
                try {
                    // A resolved path that equals the raw path of a non-file URI is treated as
                    // unresolved, so the content is copied below instead. If getScheme() returns
                    // null, the exception is caught and the resolved path is kept.
                    if (filePath.equalsIgnoreCase(dataUri.getPath()) && !dataUri.getScheme().equalsIgnoreCase("file")) {
                        Logger.logDebug(TAG, "filePath=dataUri");
                        filePath = null;
                    }
                } catch (Exception ex) {
                    // ignore
                }
            }
            // Content that has no usable file path is copied into a temp file so the decoder can
            // work on a path. A failed copy is logged and leaves filePath null.
            if (filePath == null && !dataUri.getPath().isEmpty()) {
                // Create temp file
                try (InputStream input = getContentResolver().openInputStream(dataUri)) {

                    // The temp file lives in the default temp directory and is only marked for
                    // deletion when the VM exits.
                    final File tempFile = File.createTempFile("stream2file", ".tmp");
                    tempFile.deleteOnExit();

                    try (FileOutputStream output = new FileOutputStream(tempFile)) {
                        org.apache.commons.io.IOUtils.copy(input, output);
                        // filePath is set only after the whole stream has been copied, so a failed
                        // write leaves it null and leads to the not-found error below.
                        filePath = tempFile.getPath();
                    } catch (IOException ex) {
                        Logger.logError(ViewImageActivity.class, "Unable to write temp file", ex);
                    }

                    Logger.logDebug(TAG, "tempFile.filePath=" + filePath);
                } catch (FileNotFoundException ex) {
                    Logger.logError(ViewImageActivity.class, "tempFile.filePath=" + filePath, ex);
                } catch (IOException ex) {
                    Logger.logError(ViewImageActivity.class, "tempFile.filePath=" + filePath, ex);
                }
            }
            if (filePath != null) {
                // Directory mode shows every matching sibling of the opened file. startIndex is
                // taken from the intent and refers to the order that File.list returns.
                if (intent.getBooleanExtra(IntentKeys.IS_DIRECTORY_INTENT_KEY, false)) {
                    startIndex = intent.getIntExtra(IntentKeys.START_IMAGE_INTENT_KEY, 0);
                    // Example: "/sdcard/DCIM/a.heic" gives "/sdcard/DCIM". The path must contain
                    // File.separator, because lastIndexOf returns -1 otherwise and substring(0,
                    // -1) throws.
                    final String currentDir = filePath.substring(0, filePath.lastIndexOf(File.separator));
                    final File dir = new File(currentDir);
                    if (dir.exists() && dir.isDirectory()) {
                        if (this.imageFormat.equals("heic")) {
                            imagePaths = dir.list(new HeicFilenameFilter());
                        } else {
                            imagePaths = dir.list(new ImageFileFilter());
                        }
                        // File.list returns bare names, so each is prefixed with the folder, e.g.
                        // "b.heic" becomes "/sdcard/DCIM/b.heic". These full paths are the page
                        // tags and the decoder inputs.
                        for (int i = 0; i < imagePaths.length; i++) {
                            imagePaths[i] = String.format(
                                    "%s%s%s", dir.getAbsolutePath(), File.separator, imagePaths[i]);
                        }
                    }
                } else {
                    imagePaths = new String[]{filePath};
                }
            } else {
                showFileNotFoundError();
            }
            // A failed open logs "OPEN_IMAGE: FAIL" and then "OPEN_IMAGE" as well, both with
            // filePath set to "null".
            final Map<String, String> params = new HashMap(5);
            params.put("dataUri", dataUri == null ? "null" : dataUri.toString());
            if (filePath != null) {
                params.put("filePath", filePath);
            } else {
                params.put("filePath", "null");
                Analytics.getInstance().logEvent("OPEN_IMAGE: FAIL", params);
            }
            Analytics.getInstance().logEvent("OPEN_IMAGE", params);
        }

        return startIndex;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the folder picker started by saveButtonListener. A path that doesn't exist or
        // is not a folder aborts with a message.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The picker returns the chosen folder as a path string under RESULT_PATH_EXTRA_KEY.
            String saveDirPath = data.getStringExtra("RESULT_PATH_EXTRA_KEY");

            File saveDir = new File(saveDirPath);
            if (!saveDir.exists()) {
                Toast.makeText(this, R.string.filepicker_error_could_not_open_file_or_dir_error, Toast.LENGTH_LONG).show();
                return;
            } else if (!saveDir.isDirectory()) {
                Toast.makeText(this, R.string.filepicker_error_you_should_select_a_dir_error, Toast.LENGTH_LONG).show();
                return;
            }

            // The folder is stored before either task starts. Both tasks take their output folder
            // from ImageListing.getImagesDirectory(), not from saveDirPath directly.
            AppPrefs.setExportDirectory(saveDirPath);

            // HEIC input is saved as JPEG by SaveTask in save-only mode. Any other format is
            // converted to HEIC by ConvertTask.
            if (imageFormat.equals("heic")) {
                shareOrSave(true);
            } else {
                convertImage();
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_image);

        viewPager = findViewById(R.id.activity_view_image_view_pager);
        // The listener is registered before the adapter is set, so onPageSelected sees the page
        // change made by setCurrentItem below.
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Number of offscreen pages to keep on each side of the current one
        viewPager.setOffscreenPageLimit(1);

        saveToJpegButton = findViewById(R.id.activity_view_image_save_to_jpeg_button);
        saveToJpegButton.setOnClickListener(saveButtonListener);

        setSupportActionBar(findViewById(R.id.toolbar));
        setupActionBar();

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
        // permissions are granted; one denial gives -1 and two give -2.
        int loadImagesPermission = ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (loadImagesPermission == PackageManager.PERMISSION_GRANTED) {
            int startIndex;
            // A fresh start reads the intent. A recreated activity restores the paths and page
            // index from the Bundle and does not resolve the URI again.
            if (savedInstanceState == null) {
                try {
                    startIndex = loadImagesFromIntent();
                } catch (SecurityException ex) {
                    String message = ex.getMessage();
                    if (message != null && message.contains(Manifest.permission.READ_CONTACTS)) {
                        Analytics.getInstance().logEvent("REQUEST_CONTACTS_PERMISSION", null);
                        ActivityCompat.requestPermissions(
                                this, new String[]{Manifest.permission.READ_CONTACTS},
                                1);
                    } else {
                        throw ex;
                    }
                    return;
                }
            } else {
                imagePaths = savedInstanceState.getStringArray(FILE_PATH_STATE_KEY);
                startIndex = savedInstanceState.getInt(PAGER_INDEX_STATE_KEY);
                imageFormat = getIntent().getStringExtra("img_format");
            }
            // The adapter is created only after imagePaths is ready, and getCount reads the field
            // each time it is called.
            viewPager.setAdapter(new ImagePagerAdapter());
            viewPager.setCurrentItem(startIndex);
            // A recreated activity reads the format from its intent again; without one it is heic.
            if (imageFormat == null) imageFormat = "heic";
            if (imageFormat.equals("heic")) {
                saveToJpegButton.setText(getString(R.string.activity_view_image_save_as_jpg_button_text));
            } else {
                saveToJpegButton.setText(getString(R.string.activity_view_image_save_as_heic_button_text));
            }
        } else {
            // Request code 1 brings the result to onRequestPermissionsResult, which loads the
            // images and sets the adapter if the permissions are now held.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_view_image_menu, menu);

        // Kept so the page listener and decoding callback can toggle sharing. It is null until the
        // menu is inflated, which is why every use checks for null.
        shareMenuItem = menu.findItem(R.id.activity_view_image_menu_item_share);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                handleBack();
                return true;
            case R.id.activity_view_image_menu_item_share:
                // Sharing uses SaveTask without save-only mode: the JPEG is written to the app's
                // files directory and then handed to a share intent.
                shareOrSave(false);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog window from outliving the paused screen. Nulling the
        // field makes the tasks' null checks skip a second dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Each requested permission is checked again with checkSelfPermission. With request code 1
        // and an empty permissions array, isOk stays true.
        boolean isOk = false;
        if (requestCode == 1) {
            isOk = true;
            for (String permission : permissions) {
                isOk &= ContextCompat.checkSelfPermission(this, permission)
                        == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (isOk) {
            // Repeats onCreate's fresh-start load: read the intent, set a new adapter and move to
            // the start page.
            final int startIndex = loadImagesFromIntent();
            viewPager.setAdapter(new ImagePagerAdapter());
            viewPager.setCurrentItem(startIndex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current paths and page are written before super so that onCreate can rebuild the
        // pager from them.
        outState.putStringArray(FILE_PATH_STATE_KEY, imagePaths);
        outState.putInt(PAGER_INDEX_STATE_KEY, viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        // Only saveTask is cancelled on stop; a running ConvertTask keeps going.
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }

        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.logError("Trim memory", "Request trim");
        // The range check also skips the whole block when imagePaths is empty.
        if (viewPager.getCurrentItem() >= 0 && viewPager.getCurrentItem() < imagePaths.length) {
            int startIndex;
            int endIndex;
            // Example with page 5 current of 10: start is 3 and end is 7, and the loop visits 3, 4
            // and 6, skipping 5 and stopping before 7. With page 0 current of 3: start clamps from
            // -2 to 0, end is min(2, 2) = 2, and only page 1 is visited.
            startIndex = viewPager.getCurrentItem() - 2;
            startIndex = Math.min(startIndex, imagePaths.length - 1);
            if (startIndex < 0) {
                startIndex = 0;
            }
            endIndex = viewPager.getCurrentItem() + 2;
            endIndex = Math.min(endIndex, imagePaths.length - 1);
            for (int i = startIndex; i < endIndex; i++) {
                if (i != viewPager.getCurrentItem()) {
                    final View view = findPageView(imagePaths[i]);
                    if (view != null) {
                        // The progress views are shown again because the drawable is cleared
                        // below. An empty drawable makes onPageSelected decode that page again
                        // when it becomes current.
                        view.findViewById(R.id.view_pager_item_image_decoding_progress_text_view).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.view_pager_item_image_loading_progress_bar).setVisibility(View.VISIBLE);
                        ImageView imageView = view.findViewById(R.id.view_pager_item_image_view);
                        Drawable old = imageView.getDrawable();
                        // Only BitmapDrawable images are released. The drawable is detached before
                        // recycle so the view never draws a recycled bitmap.
                        if (old != null && old instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) old).getBitmap();
                            if (bitmap != null) {
                                imageView.setImageDrawable(null);
                                bitmap.recycle();
                                Logger.logError("Trim memory", "success");
                            }
                        }
                    }
                }
            }

        }
        super.onTrimMemory(level);
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
    }

    /**
     * Each page view is tagged with its path in instantiateItem. A null path looks up the current
     * page's path instead.
     */
    private View findPageView(String filePath) {
        final View view;
        if (filePath != null) {
            view = viewPager.findViewWithTag(filePath);
        } else {
            view = viewPager.findViewWithTag(imagePaths[viewPager.getCurrentItem()]);
        }
        return view;
    }

    private ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    Logger.logDebug(
                            TAG, String.format("onPageSelected %d, real:%d", position,
                                    viewPager.getCurrentItem()));
                    // The cast relies on the adapter creating only ImageItemView pages. The result
                    // is null when the selected page has not been instantiated yet, and then
                    // nothing is done here.
                    final ImageItemView pageView
                            = (ImageItemView) findPageView(imagePaths[position]);
                    if (pageView != null) {
                        // An empty drawable means the page was never decoded or its bitmap was
                        // trimmed: decoding starts, and share and save stay disabled until
                        // decodingListener enables them. A page that is already decoded enables
                        // them at once.
                        if (pageView.imageView.getDrawable() == null) {
                            ImageLoader.getInstance()
                                    .displayWithCallback(imagePaths[position], pageView.imageView,
                                            decodingListener);
                            pageView.setDecodingVisible(true);
                            if (shareMenuItem != null) {
                                shareMenuItem.setEnabled(false);
                            }
                            if (saveToJpegButton != null) {
                                saveToJpegButton.setEnabled(false);
                            }
                        } else {
                            Logger.logDebug(TAG, "skip" + position + " " + viewPager.getCurrentItem());
                            pageView.setDecodingVisible(false);
                            if (shareMenuItem != null) {
                                shareMenuItem.setEnabled(true);
                            }
                            if (saveToJpegButton != null) {
                                saveToJpegButton.setEnabled(true);
                            }
                        }
                    }
                }
            };

    private ImageCallback decodingListener = new ImageCallback() {

        @Override
        public void onImageLoaded(final Image image, String filePath) {
            // The loaded path is matched without regard to case to find its page. The path must be
            // in imagePaths; with no match the index stays -1 and imagePaths[-1] throws.
            int index = -1;
            for (int i = 0; i < imagePaths.length; i++) {
                if (imagePaths[i].equalsIgnoreCase(filePath)) {
                    index = i;
                    break;
                }
            }
            final int currentIndex = index;

            final ImageItemView pageView = (ImageItemView) findPageView(
                    imagePaths[currentIndex]);
            if (pageView != null) {
                pageView.setDecodingVisible(false);
                pageView.setMetadataText("");
                if (image != null) {
                    // Controls are enabled only when the loaded page is still the current one, so
                    // a late decode of another page does not enable sharing for a page that is
                    // still decoding.
                    if (viewPager.getCurrentItem() == currentIndex) {
                        if (shareMenuItem != null) {
                            shareMenuItem.setEnabled(true);
                        }
                        if (saveToJpegButton != null) {
                            saveToJpegButton.setEnabled(true);
                        }
                    }
                    // With EXIF data, the page shows formatted details, and its button opens the
                    // metadata screen with the Exif object serialized in a Bundle under "Exif".
                    if (image.getExif() != null) {
                        pageView.setMetadataText(image.getExif().formatDetails(getApplicationContext()));
                        pageView.seeMetadataButton.setOnClickListener(
                                v -> {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("Exif",
                                            image.getExif());
                                    Navigator.navigate(Destination.IMAGE_METADATA, bundle);
                                });
                    }
                } else {
                    // A null image means decoding failed. The page shows its error state, and
                    // share and save stay as they were.
                    pageView.showError();
                }
            }
        }
    };
    /**
     * Only onAdFailed is overridden here, so it is the one callback in this class that finishes
     * the activity.
     */
    private AdCallback finishListener = new AdCallback() {
        @Override
        public void onAdFailed() {
            finish();
        }
    };

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions run from 0 to imagePaths.length - 1, as bounded by getCount.
            final String filePath = imagePaths[position];
            Logger.logDebug(TAG, String.format("instantiateItem at %d %s", position, filePath));
            // Takes the text after the last separator for the progress label, e.g.
            // "/sdcard/DCIM/a.heic" gives "a.heic".
            final String fileName = filePath.substring(
                    filePath.lastIndexOf(File.separator) + 1);
            final ImageItemView v = new ImageItemView(container.getContext());
            // The path tag is how findPageView, the page listener and the decoding callback find
            // this view later.
            v.setTag(filePath);
            v.decodingProgressText.setText(
                    getString(R.string.activity_view_image_decoding_progress_text_format, fileName));
            container.addView(v);

            // Only the current position decodes here. Neighbour pages kept by the offscreen limit
            // stay blank until onPageSelected decodes them.
            if (viewPager.getCurrentItem() == position) {
                ImageLoader.getInstance().displayWithCallback(filePath, v.imageView, decodingListener);
            } else {
                Logger.logDebug(TAG, String.format("Skip loading %d %s", position, filePath));
            }
            return v;
        }

        @Override
        public int getCount() {
            return imagePaths.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page's bitmap is recycled when ViewPager drops the page, and the view is
            // detached before recycle so it never draws a recycled bitmap.
            View v = (View) object;
            ImageView imageView = v.findViewById(R.id.view_pager_item_image_view);
            if (imageView != null) {
                Drawable old = imageView.getDrawable();
                if (old != null && old instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) old).getBitmap();
                    if (bitmap != null) {
                        imageView.setImageBitmap(null);
                        bitmap.recycle();
                        Logger.logDebug("ViewImage", "recycle");
                    }
                }
            }
            container.removeView(v);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, because instantiateItem returns the view it adds.
            return view == object;
        }
    }

    private static class ShareHelper {

        public static void shareImage(Context context, String filePath) {
            // A null or empty path, which includes a failed SaveTask, shows the share error toast
            // instead of opening a chooser.
            if (filePath == null || filePath.isEmpty()) {
                Toast.makeText(context, R.string.activity_view_image_unable_to_share_error_text,
                        Toast.LENGTH_LONG).show();
            } else {
                final File tempFile = new File(filePath);
                // FileProvider.getUriForFile throws IllegalArgumentException unless the file lies
                // under a path configured for this authority, so shared files must sit in such a
                // folder.
                final Uri bitmapUri = FileProvider.getUriForFile(
                        context, context.getString(R.string.file_provider_share_authority), tempFile);

                final Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                shareIntent.setType("image/jpeg");
                context.startActivity(shareIntent);
            }
        }
    }

    /**
     * Writes a JPEG of one page on a background thread, then either reports the saved path or
     * shares the file.
     */
    private static class SaveTask extends AsyncTask<Void,
            Void,
            String> implements DecodingProgressListener, DialogInterface.OnCancelListener {

        private ViewImageActivity activity;
        private String filePath;
        private boolean saveOnly;

        SaveTask(ViewImageActivity activity, String filePath, boolean saveOnly) {
            this.activity = activity;

            // The constructor runs on the thread that creates the task and shows the dialog before
            // execute is called.
            this.activity.progressDialog = new ProgressDialog(this.activity);
            // The dialog cannot be dismissed by the back key; its Cancel button dismisses it and
            // cancels the task.
            this.activity.progressDialog.setCancelable(false);
            this.activity.progressDialog.setMessage(
                    this.activity.getString(R.string.activity_view_image_info_progress_text));
            this.activity.progressDialog.setTitle(
                    R.string.activity_view_image_info_progress_dialog_title);
            this.activity.progressDialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE, this.activity.getString(android.R.string.cancel),
                    (dialog, which) -> {
                        if (this.activity.progressDialog != null) {
                            this.activity.progressDialog.dismiss();
                        }
                        // cancel(true) interrupts the background thread, and AsyncTask then runs
                        // onCancelled instead of onPostExecute, so no toast or share follows.
                        cancel(true);
                    });
            this.activity.progressDialog.show();
            this.filePath = filePath;
            this.saveOnly = saveOnly;
        }

        @Override
        public void onCancel(
                DialogInterface dialog) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            cancel(true);
        }

        @Override
        public boolean onDecodeTile(String sourceFilePath, int loaded, int total) {
            // Example: loaded 3 of total 12 shows 3/12. The returned flag becomes true once the
            // task is cancelled.
            activity.progressDialog.setMax(total);
            activity.progressDialog.setProgress(loaded);
            Logger.logDebug("Share", String.valueOf(loaded));
            return isCancelled();
        }

        @Override
        protected String doInBackground(Void... params) {
            String shareFilePath;
            try {
                // Every entry in the files directory is deleted first, so the fallback below can
                // only find files written during this run. A null listing throws, and that
                // exception is caught and logged.
                final File[] files = activity.getFilesDir().listFiles();
                for (final File file : files) {
                    file.delete();
                }
            } catch (Exception ex) {
                Logger.logError(SaveTask.class, "Can not clear cache", ex);
            }
            // Save-only output goes to the images directory. Shared output goes to the app's files
            // directory, which the share FileProvider must cover.
            String destFilePath = ImageFiles.buildFilePath(
                    saveOnly ? ImageListing.getImagesDirectory() : activity.getFilesDir().getAbsolutePath(), filePath, "jpg");
            File tempFile = new File(destFilePath);

            HeifImageDecoder.convertToDestination(filePath, destFilePath);
            // If the expected output is missing, the first regular file left in the files
            // directory is returned instead. With none there, the conversion failed: null.
            if (!tempFile.exists()) {
                // Fall back to the first regular file left in the files directory
                File[] files = activity.getFilesDir().listFiles();
                for (File file : files) {
                    if (!file.isDirectory()) {
                        shareFilePath = file.getAbsolutePath();
                        return shareFilePath;
                    }
                }
                shareFilePath = null;
            } else {
                // Success returns the destination path that was built above.
                shareFilePath = destFilePath;
            }

            return shareFilePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            // In save-only mode a null result shows the decoding error and a path shows where the
            // file was saved. Otherwise the path, even null, goes to ShareHelper.
            if (saveOnly) {
                final String message = filePath == null ? activity.getString(R.string.decoding_notification_error)
                        : activity.getString(R.string.activity_view_image_image_successfully_saved_at_text, filePath);
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            } else {
                ShareHelper.shareImage(activity, filePath);
            }
            // The dialog is dismissed after the result is handled; the field may already be null
            // if onPause ran.
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
        }
    }

    /**
     * Cancels an unfinished save or share, then starts a new one for the page that is current now.
     */
    private void shareOrSave(boolean saveOnly) {
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
        final String current = imagePaths[viewPager.getCurrentItem()];
        saveTask = new SaveTask(ViewImageActivity.this, current, saveOnly);
        saveTask.execute();
    }

    /**
     * Writes a HEIC copy into the images directory and reports the saved path, or the failure.
     */
    private static class ConvertTask extends AsyncTask<Void,
            Void,
            String> implements DecodingProgressListener, DialogInterface.OnCancelListener {

        private ViewImageActivity activity;
        private String filePath;

        /**
         * Sets up and shows the progress dialog the same way as SaveTask's constructor.
         */
        ConvertTask(ViewImageActivity activity, String filePath) {
            this.activity = activity;

            this.activity.progressDialog = new ProgressDialog(this.activity);
            this.activity.progressDialog.setCancelable(false);
            this.activity.progressDialog.setMessage(
                    this.activity.getString(R.string.activity_view_image_info_progress_text));
            this.activity.progressDialog.setTitle(
                    R.string.activity_view_image_info_progress_dialog_title);
            this.activity.progressDialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE, this.activity.getString(android.R.string.cancel),
                    (dialog, which) -> {
                        if (this.activity.progressDialog != null) {
                            this.activity.progressDialog.dismiss();
                        }
                        cancel(true);
                    });
            this.activity.progressDialog.show();
            this.filePath = filePath;
        }

        @Override
        public void onCancel(
                DialogInterface dialog) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            cancel(true);
        }

        @Override
        public boolean onDecodeTile(String sourceFilePath, int loaded, int total) {
            activity.progressDialog.setMax(total);
            activity.progressDialog.setProgress(loaded);
            Logger.logDebug("Share", String.valueOf(loaded));
            return isCancelled();
        }

        @Override
        protected String doInBackground(Void... params) {
            // As in SaveTask, the files directory is cleared before converting, and errors are
            // only logged.
            String shareFilePath;
            try {
                final File[] files = activity.getFilesDir().listFiles();
                for (final File file : files) {
                    file.delete();
                }
            } catch (Exception ex) {
                Logger.logError(ConvertTask.class, "Can not clear cache", ex);
            }
            // fileName keeps the folder part, and buildFilePath receives the full path together
            // with the images directory.
            String fileName = filePath;

            // Swaps the text after the last dot for "heic", for example "photo.jpg" becomes
            // "photo.heic". A name without a dot is left unchanged, even in a folder with one.
            if (fileName.lastIndexOf(".") > fileName.lastIndexOf(File.separator)) {
                fileName = fileName.substring(0, fileName.lastIndexOf(".") + 1) + "heic";
            }
            String destFilePath = ImageFiles.buildFilePath(
                    ImageListing.getImagesDirectory(), fileName, "heic");
            File tempFile = new File(destFilePath);

            HeifImageDecoder.convertToHeicFile(filePath, destFilePath);
            // The output goes to the images directory, while the fallback searches the cleared
            // files directory, so it only returns files created there during this run.
            if (!tempFile.exists()) {
                // Fall back to the first regular file left in the files directory
                File[] files = activity.getFilesDir().listFiles();
                for (File file : files) {
                    if (!file.isDirectory()) {
                        shareFilePath = file.getAbsolutePath();
                        return shareFilePath;
                    }
                }
                shareFilePath = null;
            } else {
                shareFilePath = destFilePath;
            }

            return shareFilePath;
        }

        @Override
        protected void onPostExecute(String filePath) {

            // A null result, meaning no output file was found, shows the decoding error; otherwise
            // the toast names the saved path.
            final String message = filePath == null ? activity.getString(R.string.decoding_notification_error)
                    : activity.getString(R.string.activity_view_image_image_successfully_saved_at_text, filePath);
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
        }
    }
}
