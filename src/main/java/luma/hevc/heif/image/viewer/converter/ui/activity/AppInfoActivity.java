/*
 * Shows the app name with its version, read from the package manager, under a toolbar whose up
 * arrow closes the screen.
 */
package luma.hevc.heif.image.viewer.converter.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import luma.hevc.heif.image.viewer.converter.R;

/**
 * Shows the app's name and version.
 */
public class AppInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Not null here, since setSupportActionBar has just installed the toolbar; the up arrow it
        // shows reports android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String version;
        try {
            // Flags 0 asks for no extra package details; only versionName is used.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // An empty version still lets the format string below be filled.
            version = "";
        }
        TextView infoText = findViewById(R.id.activity_app_info_text_view);
        infoText.setText(getString(R.string.activity_app_info_version_format, getString(R.string.app_name), version));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
