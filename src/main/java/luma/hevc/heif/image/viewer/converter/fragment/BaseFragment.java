package luma.hevc.heif.image.viewer.converter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.a;
import androidx.appcompat.app.b;
import androidx.appcompat.app.c_2;
import androidx.fragment.app.Fragment;

import luma.hevc.heif.image.viewer.converter.R;
import luma.hevc.heif.image.viewer.converter.util.Logger;

/**
 * Subclasses supply the layout id and wire their views in setUpViews, which is called from a(View,
 * Bundle) after the superclass call.
 */
public abstract class BaseFragment extends Fragment {
    public BaseFragment() {
    }

    @Override
    public void T() {
        super.T();
        Logger.logAssert(this.getClass(), "OnResume");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.a(inflater, container, savedInstanceState);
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
     * Does nothing when f() returns null. The dialog's single OK button only dismisses it.
     */
    public void showErrorDialog(String errorMessage) {
        if (f() == null) {
            return;
        }

        b.a builder = new b.a(f());
        builder.b(f().getString(R.string.activity_file_picker_error_dialog_title));
        builder.a(errorMessage);
        builder.a("OK", null);
        builder.c();
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
    }

    protected a getSupportActionBar() {
        c_2 activity = this.getImageSelectionAdapter();
        return activity.k();
    }

    /**
     * Casts f() to c_2; any other host type throws ClassCastException, and getSupportActionBar
     * relies on this cast.
     */
    protected c_2 getImageSelectionAdapter() {
        return ((c_2) this.f());
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        this.setUpViews(view);
    }
}
