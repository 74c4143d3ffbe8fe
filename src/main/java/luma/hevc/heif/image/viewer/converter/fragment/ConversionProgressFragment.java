/*
 * Shows the progress, completion or failure of a conversion run by a BaseConversionService, and
 * routes the user on once it ends. After ServiceBoundFragment connects, the service reports
 * through conversionListener. Each report switches the screen among three view states and records
 * conversionState, which is saved and restored across recreation. A partial wake lock is taken on
 * connection while the conversion runs, and released when it ends, fails or the user leaves.
 * Leaving may show an interstitial; if the ad fails, a BehaviorRelay flag is set, and the onCreate
 * subscriptions navigate only once isVisibleState is also true.
 */
package luma.hevc.heif.image.viewer.converter.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import luma.hevc.heif.image.viewer.converter.R;
import luma.hevc.heif.image.viewer.converter.service.BaseConversionService;
import luma.hevc.heif.image.viewer.converter.service.BaseConversionService.ConversionListener;
import luma.hevc.heif.image.viewer.converter.service.BaseConversionService.ServiceState;
import luma.hevc.heif.image.viewer.converter.util.AppContextHolder;
import luma.hevc.heif.image.viewer.converter.util.Logger;
import luma.hevc.heif.image.viewer.converter.util.t.AdCallback;
import luma.hevc.heif.image.viewer.converter.util.t.AdManager;
import luma.hevc.heif.image.viewer.converter.util.routing.Destination;
import luma.hevc.heif.image.viewer.converter.util.routing.Navigator;
import luma.hevc.heif.image.viewer.converter.util.tracking.ActivityTracker;

public class ConversionProgressFragment extends ServiceBoundFragment {
    private static final String WAKE_LOCK_TAG = String.format("%s.WAKE_LOCK_TAG", ConversionProgressFragment.class.getCanonicalName());
    /**
     * SERVICE_CLASS_KEY and CONVERSION_STATE_KEY are read both from fragment arguments and from
     * saved state. AD_CLOSED_KEY appears only in saved state.
     */
    public static final String SERVICE_CLASS_KEY = String.format("%s.SERVICE_CLASS_KEY", ConversionProgressFragment.class.getCanonicalName());
    public static final String CONVERSION_STATE_KEY = String.format("%s.CONVERSION_STATE_KEY", ConversionProgressFragment.class.getCanonicalName());
    public static final String AD_CLOSED_KEY = String.format("%s.AD_CLOSED_KEY", ConversionProgressFragment.class.getCanonicalName());
    private TextView progressText;
    private TextView completeText;
    private View progressView;
    private ImageView successView;
    private Button doneButton;
    private Button showResultsButton;
    private Button exitButton;
    private Button tryAgainButton;
    /**
     * Stays null unless onServiceConnected finds a conversion still running.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Holds the two navigation subscriptions made in onCreate.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Navigation flags. Each starts false and is combined with isVisibleState in onCreate.
     */
    private final BehaviorRelay<Boolean> isVisibleState;
    private final BehaviorRelay<Boolean> showResultsRequested;
    private final BehaviorRelay<Boolean> exitRequested;
    /**
     * Decides which view state initViews shows and whether the action bar offers an up button.
     */
    private ServiceState conversionState;
    /**
     * Taken from arguments or saved state. ServiceBoundFragment.onStart builds its intent from it,
     * and it is handed on to the result screen.
     */
    private Class serviceClass;
    private View.OnClickListener showResultsListener;
    private View.OnClickListener exitListener;
    private View.OnClickListener tryAgainListener;
    private AdCallback exitAdCallback;
    private AdCallback resultsAdCallback;
    private View.OnClickListener doneListener;
    private DialogInterface.OnClickListener exitDialogListener;
    private ConversionListener conversionListener;

    public ConversionProgressFragment() {
        this.isVisibleState = BehaviorRelay.createDefault(false);
        this.showResultsRequested = BehaviorRelay.createDefault(false);
        this.exitRequested = BehaviorRelay.createDefault(false);
        this.conversionState = ServiceState.STARTED;
        // Cancels the service, unbinds, then shows the exit interstitial or finishes right away.
        this.doneListener = new View.OnClickListener() {
            public void onClick(View v) {
                stopAndExit();
                showInterstitialThenExit();
            }
        };
        // Unbinds and releases the lock without cancelling the service, unlike doneListener, then
        // goes to the results interstitial.
        this.showResultsListener = new View.OnClickListener() {
            public void onClick(View v) {
                unbindAndReleaseLock();
                showInterstitialThenResults();
            }
        };
        this.exitListener = new View.OnClickListener() {
            public void onClick(View v) {
                stopAndExit();
                finishActivity();
            }
        };
        this.tryAgainListener = new View.OnClickListener() {
            public void onClick(View v) {
                // State and views are reset first so the screen shows progress again. The service
                // is then restarted with TRY_AGAIN_ACTION on the intent built in onStart.
                conversionState = ServiceState.STARTED;
                showProgressState();
                serviceIntent.setAction(BaseConversionService.TRY_AGAIN_ACTION);
                getContext().startService(serviceIntent);
            }
        };
        // Only failure is handled: it sets exitRequested, and the subscription in onCreate then
        // finishes the activity while visible.
        this.exitAdCallback = new AdCallback() {
            public void onAdLoaded() {
            }

            public void onAdFailed() {
                exitRequested.accept(true);
            }
        };
        // Same pattern as exitAdCallback. A failure sets showResultsRequested, and the onCreate
        // subscription unbinds and opens the result screen while visible.
        this.resultsAdCallback = new AdCallback() {
            public void onAdLoaded() {
            }

            public void onAdFailed() {
                showResultsRequested.accept(true);
            }
        };
        // Choosing yes in the exit dialog does the same as the Done button.
        this.exitDialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                stopAndExit();
                showInterstitialThenExit();
            }
        };
        this.conversionListener = new ConversionListener() {
            public void onProgress(int progress, int total) {
                // getString needs an attached fragment, so reports that arrive after detaching are
                // dropped. With progress 3 and total 10, both numbers are filled into the format
                // string.
                if (getContext() != null) {
                    progressText.setText(getString(R.string.fragment_conversion_progress_conversion_in_progress_format, progress, total));
                }

            }

            public void onCompleted() {
                // The state is set before the view switch, because showCompleteState calls
                // updateActionBar, which reads conversionState to turn off the up button.
                setConversionState(ServiceState.COMPLETED);
                showCompleteState();
                releaseWakeLock();
            }

            public void onStarted() {
                progressText.setText(R.string.fragment_conversion_progress_conversion_in_progress_please_wait);
            }

            public void onError() {
                setConversionState(ServiceState.ERROR);
                showErrorState();
                releaseWakeLock();
            }

            // The service ended the work, so the fragment only unbinds and drops the lock.
            public void onCancelled() {
                unbindAndReleaseLock();
            }
        };
    }

    public void onPause() {
        // Marked invisible before super.onPause, which unbinds from the service.
        this.isVisibleState.accept(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turning visible can fire a navigation that was requested while paused, through the
        // combineLatest streams built in onCreate.
        this.isVisibleState.accept(true);
    }

    /**
     * Back is always consumed. The dialog decides whether the user leaves.
     */
    public boolean onBackPressedHandled() {
        this.showExitDialog();
        return true;
    }

    private void showExitDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this.getActivity());
        dialogBuilder.setTitle(this.getActivity().getString(R.string.activity_file_picker_error_dialog_title));
        dialogBuilder.setMessage(R.string.fragment_conversion_progress_confirmation_text);
        // Yes runs exitDialogListener; no passes null and only dismisses.
        dialogBuilder.setPositiveButton(android.R.string.yes, this.exitDialogListener);
        dialogBuilder.setNegativeButton(android.R.string.no, null);
        dialogBuilder.show();
    }

    /**
     * super stores the service reference. Setting the listener sends later reports here, and the
     * switch brings the screen up to date with any state the service reached while unbound.
     */
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        BaseConversionService conversionService = this.getServiceRef().get();
        if (conversionService != null) {
            conversionService.setListener(this.conversionListener);
            switch (conversionService.getState()) {
                // A finished service gets its final screen and state, and no wake lock.
                case COMPLETED:
                    this.setConversionState(ServiceState.COMPLETED);
                    this.showCompleteState();
                    break;
                case ERROR:
                    this.setConversionState(ServiceState.ERROR);
                    this.showErrorState();
                    break;
                default:
                    // Without a PowerManager the conversion continues with no lock.
                    PowerManager powerManager = (PowerManager) AppContextHolder.getAppContext().getSystemService(Context.POWER_SERVICE);
                    if (powerManager == null) {
                        break;
                    }

                    // The CPU stays on while the screen may turn off. It is acquired with no timeout and held until the conversion ends or
                    // releaseWakeLock runs.
                    this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
                    this.wakeLock.acquire();
            }
        }

    }

    protected Class getServiceClass() {
        return this.serviceClass;
    }

    /**
     * Each of the three state methods sets the same eight views, so switching between any two
     * leaves nothing from the previous state showing. This one shows the check icon with Done and
     * Show results.
     */
    private void showCompleteState() {
        this.updateActionBar();
        this.completeText.setText(R.string.fragment_conversion_progress_conversion_complete_text);
        this.progressText.setVisibility(View.INVISIBLE);
        this.completeText.setVisibility(View.VISIBLE);
        this.progressView.setVisibility(View.INVISIBLE);
        this.successView.setVisibility(View.VISIBLE);
        this.successView.setImageResource(R.drawable.ic_check_white_24dp);
        this.doneButton.setVisibility(View.VISIBLE);
        this.showResultsButton.setVisibility(View.VISIBLE);
        this.exitButton.setVisibility(View.INVISIBLE);
        this.tryAgainButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Error state: shows the error icon with Exit and Try again, and hides Done and Show results.
     */
    private void showErrorState() {
        this.updateActionBar();
        this.completeText.setText(R.string.decoding_notification_error);
        this.progressText.setVisibility(View.INVISIBLE);
        this.completeText.setVisibility(View.VISIBLE);
        this.progressView.setVisibility(View.INVISIBLE);
        this.successView.setVisibility(View.VISIBLE);
        this.successView.setImageResource(R.drawable.ic_error_outline_white_24dp);
        this.doneButton.setVisibility(View.INVISIBLE);
        this.showResultsButton.setVisibility(View.INVISIBLE);
        this.exitButton.setVisibility(View.VISIBLE);
        this.tryAgainButton.setVisibility(View.VISIBLE);
    }

    private void showProgressState() {
        this.updateActionBar();
        this.progressText.setText(R.string.fragment_conversion_progress_conversion_in_progress_please_wait);
        this.progressText.setVisibility(View.VISIBLE);
        this.completeText.setVisibility(View.INVISIBLE);
        this.progressView.setVisibility(View.VISIBLE);
        this.successView.setVisibility(View.INVISIBLE);
        this.doneButton.setVisibility(View.INVISIBLE);
        this.showResultsButton.setVisibility(View.INVISIBLE);
        this.exitButton.setVisibility(View.INVISIBLE);
        this.tryAgainButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels all work on the service, then unbinds and drops the wake lock.
     */
    private void stopAndExit() {
        this.stopConversionService();
        this.unbindAndReleaseLock();
    }

    private void unbindAndReleaseLock() {
        this.unbindFromService();
        this.releaseWakeLock();
    }

    private void showInterstitialThenExit() {
        // If showExitAd returns false the activity finishes at once. Otherwise leaving waits on
        // exitAdCallback.
        boolean isAdShown = AdManager.getInstance().showExitAd(this.exitAdCallback);
        if (!isAdShown) {
            this.finishActivity();
        }
    }

    protected void showInterstitialThenResults() {

        // If no ad is shown the result screen opens at once. Otherwise it waits on
        // resultsAdCallback.
        boolean isAdShown = AdManager.getInstance().showExitAd(this.resultsAdCallback);
        if (!isAdShown) {
            this.sendResultBroadcast();
        }

    }

    private void finishActivity() {
        // Finishes whichever activity ActivityTracker reports as current.
        ActivityTracker.getInstance().getCurrentActivity().finish();
    }

    private void sendResultBroadcast() {
        Bundle args = new Bundle();
        // The service class goes under ConversionResultFragment's key so the result screen can
        // find the same service.
        args.putSerializable(ConversionResultFragment.SERVICE_CLASS_KEY, this.getServiceClass());
        Navigator.navigate(Destination.CONVERSION_RESULT, args);
    }

    private void releaseWakeLock() {
        // The isHeld check lets completion, error and leaving all call this without releasing a
        // lock twice.
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }

    }

    private void initViews(View view) {
        this.updateActionBar();
        this.progressText = view.findViewById(R.id.fragment_conversion_progress_progress_text_view);
        this.completeText = view.findViewById(R.id.fragment_conversion_progress_complete_text_view);
        this.progressView = view.findViewById(R.id.fragment_conversion_progress_progress_view);
        this.successView = view.findViewById(R.id.fragment_conversion_progress_success_view);
        this.doneButton = view.findViewById(R.id.fragment_conversion_progress_done_button);
        this.showResultsButton = view.findViewById(R.id.fragment_conversion_progress_show_results_button);
        this.doneButton.setOnClickListener(this.doneListener);
        this.showResultsButton.setOnClickListener(this.showResultsListener);
        this.exitButton = view.findViewById(R.id.fragment_conversion_progress_exit_button);
        this.tryAgainButton = view.findViewById(R.id.fragment_conversion_progress_try_again_button);
        this.exitButton.setOnClickListener(this.exitListener);
        this.tryAgainButton.setOnClickListener(this.tryAgainListener);
        view.findViewById(R.id.fragment_conversion_progress_native_ad_view);
        // STARTED matches no case, so the layout keeps its initial visibility.
        switch (this.conversionState) {
            case COMPLETED:
                this.showCompleteState();
                break;
            case ERROR:
                this.showErrorState();
        }

    }

    private void updateActionBar() {
        androidx.appcompat.app.ActionBar actionBar = ActivityTracker.getInstance().getCurrentActivity().getSupportActionBar();
        if (actionBar != null) {
            // The up button is enabled only while a conversion is running. Pressing it opens the
            // exit dialog through onOptionsItemSelected.
            boolean inProgress = this.conversionState != ServiceState.COMPLETED && this.conversionState != ServiceState.ERROR;
            actionBar.setTitle(R.string.fragment_conversion_progress_title);
            actionBar.setDisplayShowHomeEnabled(inProgress);
            actionBar.setHomeButtonEnabled(inProgress);
            actionBar.setDisplayHomeAsUpEnabled(inProgress);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreate, so saved values replace those taken from arguments.
        super.onActivityCreated(savedInstanceState);
        // Restores the state, a pending exit request and the service class saved in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            this.setConversionState((ServiceState) savedInstanceState.getSerializable(CONVERSION_STATE_KEY));
            // A restored true value finishes the activity as soon as the fragment is resumed
            // again.
            this.exitRequested.accept(savedInstanceState.getBoolean(AD_CLOSED_KEY, false));
            this.serviceClass = (Class) savedInstanceState.getSerializable(SERVICE_CLASS_KEY);
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // Missing arguments leave STARTED, because setConversionState maps null to STARTED.
            this.setConversionState((ServiceState) arguments.getSerializable(CONVERSION_STATE_KEY));
            this.serviceClass = (Class) arguments.getSerializable(SERVICE_CLASS_KEY);
        }

        Observable<Boolean> isVisible = this.isVisibleState.hide();
        // Every relay starts with a value, so both streams emit false at once. If exitRequested
        // turns true while paused, the stream stays false until onResume makes it true and
        // finishes the activity.
        Observable<Boolean> canNavigateToHome = Observable.combineLatest(this.exitRequested, isVisible, (requested, visible) -> {
            return requested && visible;
        });
        Observable<Boolean> canNavigateToResults = Observable.combineLatest(this.showResultsRequested, isVisible, (requested, visible) -> {
            return requested && visible;
        });
        Disposable navigateToHomeDisposable = canNavigateToHome.subscribe(canFinish -> {
            if (canFinish) {
                this.finishActivity();
            }

        });
        this.disposables.add(navigateToHomeDisposable);
        // Unbinds and releases the lock before opening the result screen, as showResultsListener
        // does.
        Disposable canNavigateDisposable = canNavigateToResults.subscribe((canShowResultsAd) -> {
            if (canShowResultsAd) {
                this.unbindAndReleaseLock();
                this.sendResultBroadcast();
            }

        });
        this.disposables.add(canNavigateDisposable);
    }

    public void onSaveInstanceState(Bundle outState) {
        // exitRequested is stored under AD_CLOSED_KEY, and onActivityCreated reads it back with
        // false as the default.
        outState.putSerializable(CONVERSION_STATE_KEY, this.conversionState);
        // Never null, because the relay was created with a default value.
        outState.putBoolean(AD_CLOSED_KEY, this.exitRequested.getValue());
        outState.putSerializable(SERVICE_CLASS_KEY, this.getServiceClass());

        Logger.logError(ConversionProgressFragment.class, "onSaveOnstanceStae");
        super.onSaveInstanceState(outState);
    }

    /**
     * A null state, for example from a bundle without the key, becomes STARTED.
     */
    public void setConversionState(ServiceState conversionState) {
        if (conversionState != null) {
            this.conversionState = conversionState;
        } else {
            this.conversionState = ServiceState.STARTED;
        }
    }

    protected void setUpViews(View view) {
        // Needed so onOptionsItemSelected receives presses of the home button.
        this.setHasOptionsMenu(true);
        this.updateActionBar();
        this.initViews(view);
        this.loadBannerAd(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.showExitDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadBannerAd(View view) {
        view.findViewById(R.id.fragment_conversion_progress_banner_view);
        if (AdManager.getInstance() == null) {
            AdManager.getInstance();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversion_progress;
    }
}
