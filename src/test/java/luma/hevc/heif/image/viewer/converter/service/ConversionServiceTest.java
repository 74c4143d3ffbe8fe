/*
 * Checks the conversion services' rules directly: the error and try-again path, cancelling from
 * the running notification, the progress screen's back confirmation, and duplicate paths in the
 * queue. Each test builds a service with Robolectric, starts it with intents made by decode(), and
 * drives it through startCommand or onStartCommand. The progress screen opened by progressScreen()
 * follows the same service instance, so each test puts the service in the wanted state before
 * opening the screen.
 */
package luma.hevc.heif.image.viewer.converter.service;

import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import luma.hevc.heif.image.viewer.converter.R;
import luma.hevc.heif.image.viewer.converter.fragment.ConversionProgressFragment;
import luma.hevc.heif.image.viewer.converter.ui.activity.NavigationActionBarActivity;
import luma.hevc.heif.image.viewer.converter.util.AppPrefs;
import luma.hevc.heif.image.viewer.converter.util.IntentKeys;
import luma.hevc.heif.image.viewer.converter.util.routing.Destination;

import static luma.hevc.heif.image.viewer.converter.TestFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The conversion services' rules, their notification, and the progress screen's other states. */
@RunWith(RobolectricTestRunner.class)
public class ConversionServiceTest {

    private static Intent decode(Class<?> service, String... paths) {
        // Builds a start intent with DECODE_IMAGES_ACTION and the paths as a string array. Because
        // the paths are varargs, the same path can be passed twice to test the duplicate rule.
        return new Intent(BaseConversionService.DECODE_IMAGES_ACTION, null, app(), service)
                .putExtra(BaseConversionService.IMAGE_PATHS_EXTRA_KEY, paths);
    }

    private static NavigationActionBarActivity progressScreen(Class<?> service) {
        Bundle args = new Bundle();
        // The service class is passed under SERVICE_CLASS_KEY in the args bundle, and the progress
        // fragment uses it to choose the service it follows. Idling the looper lets the screen
        // apply that service's state before the caller checks any view.
        args.putSerializable(ConversionProgressFragment.SERVICE_CLASS_KEY, service);
        Intent intent = new Intent(app(), NavigationActionBarActivity.class)
                .putExtra(IntentKeys.FRAGMENT_DESCRIPTOR_NAV_KEY, Destination.CONVERSION_PROGRESS)
                .putExtra(IntentKeys.ARGS_NAV_KEY, args);
        NavigationActionBarActivity activity = Robolectric.buildActivity(NavigationActionBarActivity.class, intent).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private static int visibility(NavigationActionBarActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void anErrorShowsExitAndTryAgainWhichConvertsAgain() throws Exception {
        File source = jpeg(folder("service-error"), "again.jpg", 16, 16);
        AppPrefs.setExportDirectory(folder("service-error-out").getPath());
        ServiceController<HeicEncoderService> controller =
                Robolectric.buildService(HeicEncoderService.class, decode(HeicEncoderService.class, source.getPath())).create();
        HeicEncoderService service = controller.get();
        ShadowApplication application = deviceReady(service);
        controller.startCommand(0, 1);
        // The conversion first completes normally. finishWithError then puts the finished service
        // into the error state, so the progress screen opens on its failure view.
        waitFor(() -> service.getState() == BaseConversionService.ServiceState.COMPLETED);
        service.finishWithError();

        NavigationActionBarActivity activity = progressScreen(HeicEncoderService.class);
        // In the error state, try again and exit are visible, done is hidden, and the text is the
        // decoding error string, even though this is the encoder.
        assertEquals(View.VISIBLE, visibility(activity, R.id.fragment_conversion_progress_try_again_button));
        assertEquals(View.VISIBLE, visibility(activity, R.id.fragment_conversion_progress_exit_button));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.fragment_conversion_progress_done_button));
        assertEquals(activity.getString(R.string.decoding_notification_error),
                ((TextView) activity.findViewById(R.id.fragment_conversion_progress_complete_text_view)).getText());

        activity.findViewById(R.id.fragment_conversion_progress_try_again_button).performClick();
        // Try again shows the progress view at once and sends TRY_AGAIN_ACTION to the service. The
        // test delivers that intent itself with start id 2, as the platform would.
        assertEquals(View.VISIBLE, visibility(activity, R.id.fragment_conversion_progress_progress_view));
        Intent tryAgain = application.getNextStartedService();
        assertEquals(BaseConversionService.TRY_AGAIN_ACTION, tryAgain.getAction());
        controller.withIntent(tryAgain).startCommand(0, 2);
        waitFor(() -> visibility(activity, R.id.fragment_conversion_progress_done_button) == View.VISIBLE);
        // The re-run writes again.heic into the export directory, with .jpg replaced by .heic.
        assertTrue(new File(AppPrefs.getExportDirectory(), "again.heic").exists());

        activity.findViewById(R.id.fragment_conversion_progress_done_button).performClick();
        assertTrue(activity.isFinishing());
        // Done finishes the screen and makes the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The same service is put in the error state again for a fresh screen, where exit alone
        // must finish the activity.
        service.finishWithError();
        NavigationActionBarActivity failed = progressScreen(HeicEncoderService.class);
        failed.findViewById(R.id.fragment_conversion_progress_exit_button).performClick();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void backAsksToConfirmAndTheNotificationsStopCancels() throws Exception {
        File folder = folder("service-stop");
        String[] paths = {heic(folder, "s1.heic", 16, 16).getPath(), heic(folder, "s2.heic", 16, 16).getPath()};
        AppPrefs.setExportDirectory(folder("service-stop-out").getPath());
        ServiceController<HeicDecoderService> controller =
                Robolectric.buildService(HeicDecoderService.class, decode(HeicDecoderService.class, paths)).create();
        HeicDecoderService service = controller.get();
        deviceReady(service);
        controller.startCommand(0, 1);

        // the running notification's cancel action stops the conversion before its images are done
        Notification running = shadowOf(service).getLastForegroundNotification();
        // The first notification action holds the stop PendingIntent, and its saved intent carries
        // STOP_ACTION.
        Intent stop = shadowOf(running.actions[0].actionIntent).getSavedIntent();
        assertEquals(BaseConversionService.STOP_ACTION, stop.getAction());
        // Delivered with start id 2 straight after the start, the stop shows the cancelled toast
        // and makes the service stop itself.
        controller.withIntent(stop).startCommand(0, 2);
        assertEquals(app().getString(R.string.decoding_notification_converting_cancelled_toast_text),
                ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());

        NavigationActionBarActivity activity = progressScreen(HeicDecoderService.class);
        // Back asks for confirmation in a dialog: the negative button keeps the activity open,
        // while the positive button finishes it once the main looper has run.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.fragment_conversion_progress_confirmation_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

    }

    @Test
    public void aPathAlreadyQueuedIsConvertedOnce() throws Exception {
        File folder = folder("service-rules");
        String a = heic(folder, "r1.heic", 8, 8).getPath();
        String b = heic(folder, "r2.heic", 8, 8).getPath();
        AppPrefs.setExportDirectory(folder("service-rules-out").getPath());
        List<String> told = new ArrayList<>();
        // Records each callback as a string, so both the order and the number of calls can be
        // compared at the end. onStarted is deliberately not recorded.
        BaseConversionService.ConversionListener listener = new BaseConversionService.ConversionListener() {
            public void onCancelled() { told.add("cancelled"); }
            public void onProgress(int current, int total) { told.add(current + "/" + total); }
            public void onCompleted() { told.add("completed"); }
            public void onStarted() { }
            public void onError() { told.add("error"); }
        };

        ServiceController<HeicDecoderService> controller =
                Robolectric.buildService(HeicDecoderService.class, decode(HeicDecoderService.class, a, a)).create();
        HeicDecoderService service = controller.get();
        service.setListener(listener);
        // onStartCommand is called directly twice: first with a, a and then with a, b. The
        // repeated a in the first intent and the a in the second are both dropped, leaving a total
        // of 2 for a and b.
        service.onStartCommand(decode(HeicDecoderService.class, a, a), 0, 1);
        service.onStartCommand(decode(HeicDecoderService.class, a, b), 0, 2);
        assertEquals(2, service.getTotalCount());

        waitFor(() -> service.getState() == BaseConversionService.ServiceState.COMPLETED);
        // The listener hears exactly one progress call, 2/2, then completed, with no error and no
        // cancel.
        assertEquals(List.of("2/2", "completed"), told);
        // markTaskDone returns false for a path that was never queued.
        assertFalse(service.markTaskDone("/not/queued.heic"));
    }
}
