package luma.hevc.heif.image.viewer.converter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import luma.hevc.heif.image.viewer.converter.R;
import luma.hevc.heif.image.viewer.converter.util.Logger;

/**
 * Subclasses supply the layout id and wire their views in setUpViews, which is called from
 * onViewCreated after the superclass call.
 */
public abstract class BaseFragment extends Fragment {
    public BaseFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logAssert(this.getClass(), "OnResume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            this.restoreState(savedInstanceState);
        }

        // attachToRoot is false, so the returned view is not added to container here.
        return inflater.inflate(this.getLayoutId(), container, false);
    }

    private void restoreState(Bundle savedInstanceState) {
    }

    protected abstract void setUpViews(View view);

    protected abstract int getLayoutId();

    /**
     * The default leaves back handling to the caller; subclasses return true to consume it.
     */
    public boolean onBackPressedHandled() {
        return false;
    }

    /**
     * Does nothing when getActivity() returns null. The dialog's single OK button only dismisses it.
     */
    public void showErrorDialog(String errorMessage) {
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.activity_file_picker_error_dialog_title));
        builder.setMessage(errorMessage);
        builder.setNegativeButton("OK", null);
        builder.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected ActionBar getSupportActionBar() {
        AppCompatActivity activity = this.getAppCompatActivity();
        return activity.getSupportActionBar();
    }

    /**
     * Casts getActivity() to AppCompatActivity; any other host type throws ClassCastException, and getSupportActionBar
     * relies on this cast.
     */
    protected AppCompatActivity getAppCompatActivity() {
        return ((AppCompatActivity) this.getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setUpViews(view);
    }
}
