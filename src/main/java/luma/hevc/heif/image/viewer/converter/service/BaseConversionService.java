/*
 * Runs a batch image conversion as a foreground service. onStartCommand receives paths by intent,
 * records each new path in taskStates, posts an ongoing notification and passes the new paths to
 * the subclass's startConversion. Subclasses report back through addTask, markTaskDone,
 * updateProgress and finishWithSuccess or finishWithError, which refresh the notification and
 * forward events to a weakly held ConversionListener that a bound client sets. taskStates maps
 * each path to a done flag and is the single source for counts, progress and finished checks.
 * cancelAll sets the shared cancelled flag, clears the tasks and stops the service;
 * createNotification must run before any notification update.
 */
package luma.hevc.heif.image.viewer.converter.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import luma.hevc.heif.image.viewer.converter.R;
import luma.hevc.heif.image.viewer.converter.ui.activity.NavigationActionBarBottomBarActivity;
import luma.hevc.heif.image.viewer.converter.util.IntentKeys;
import luma.hevc.heif.image.viewer.converter.util.Logger;
import luma.hevc.heif.image.viewer.converter.util.Analytics;
import luma.hevc.heif.image.viewer.converter.util.u.ImageLoader;
import luma.hevc.heif.image.viewer.converter.util.routing.Destination;

public abstract class BaseConversionService extends Service {
  private static final String TAG = BaseConversionService.class.getSimpleName();

  /**
   * Action and extra names are prefixed with this class's full name; intents sent to any subclass
   * use these same strings.
   */
  public static final String IMAGE_PATHS_EXTRA_KEY = String.format("%s.%s", BaseConversionService.class.getName(),
      "IMAGE_PATHS_EXTRA_KEY");
  public static final String DECODE_IMAGES_ACTION = String.format("%s.%s", BaseConversionService.class.getName(),
      "DECODE_IMAGES_ACTION");
  public static final String STOP_ACTION = String.format("%s.%s", BaseConversionService.class.getName(),
      "STOP_ACTION");
  public static final String FINISHED_ACTION = String.format("%s.%s", BaseConversionService.class.getName(),
      "FINISHED_ACTION");
  public static final String TRY_AGAIN_ACTION = String.format("%s.%s", BaseConversionService.class.getName(),
      "TRY_AGAIN_ACTION");
  /**
   * Extra key under which the concrete subclass's Class object is sent to the activity, so it can
   * tell which service posted the notification.
   */
  public static final String SERVICE_CLASS = String.format("%s.%s", BaseConversionService.class.getName(),
      "SERVICE_CLASS");

  /**
   * Held weakly so the service does not keep a bound client alive; a collected or cleared listener
   * makes every callback below a silent no-op.
   */
  private WeakReference<ConversionListener> listener;
  private Notification notification;
  private NotificationManager notificationManager;
  private ServiceState state;
  private NotificationCompat.Builder notificationBuilder;
  /**
   * Path to done flag (false on add, true after markTaskDone). It is created in onCreate as a
   * synchronized map because subclasses may call addTask and markTaskDone from worker threads.
   */
  private Map<String, Boolean> taskStates;

  /**
   * Read by subclasses' pipelines to drop results once cancelAll has run.
   */
  protected AtomicBoolean cancelled = new AtomicBoolean(false);

  public interface ConversionListener {
    void onCancelled();

    void onProgress(int current, int total);

    void onCompleted();

    void onStarted();

    void onError();
  }

  public static class ServiceBinder extends Binder {
    private BaseConversionService service;

    ServiceBinder(BaseConversionService service) {
      this.service = service;
    }

    public BaseConversionService getService() {
      return this.service;
    }
  }

  public enum ServiceState implements Serializable {
    STARTED, CONVERTING, COMPLETED, ERROR
  }

  /**
   * Keeps only paths not already tracked and registers them. This also removes repeats within the
   * same array, because the first copy is added before the second is checked, e.g. [a, b, a] with
   * a already tracked yields [b].
   */
  private String[] registerNewTasks(String[] imagePaths) {
    List<String> filteredArray = new ArrayList<>();
    for (String path : imagePaths) {
      if (isNewTask(path)) {
        addTask(path);
        filteredArray.add(path);
      }
    }
    return filteredArray.toArray(new String[filteredArray.size()]);
  }

  /**
   * PendingIntent matching ignores extras but not the action, so the null-action content intent
   * and the FINISHED_ACTION intent are separate entries; FLAG_UPDATE_CURRENT refreshes the extras
   * of an existing one.
   */
  private PendingIntent createActionIntent(String action) {
    Intent mainActivityIntent = new Intent(getApplicationContext(), NavigationActionBarBottomBarActivity.class);
    mainActivityIntent.putExtra(IntentKeys.FRAGMENT_DESCRIPTOR_NAV_KEY, Destination.GALLERY_HEIC);
    mainActivityIntent.putExtra(BaseConversionService.SERVICE_CLASS, getClass());

    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    mainActivityIntent.setAction(action);
    return PendingIntent.getActivity(this, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  protected abstract String getTaskName();

  abstract void startConversion(String[] imagePaths);

  private boolean isNewTask(String pathToJpeg) {
    return !taskStates.containsKey(pathToJpeg);
  }

  private void createNotification() {
    String notificationTitle = getString(R.string.decoding_notification_title);
    String notificationText = getString(R.string.decoding_notification_decoding);
    PendingIntent contentIntent = createActionIntent(null);

    // Targets getClass() rather than this base class, so the notification's cancel button delivers
    // STOP_ACTION to the running subclass's onStartCommand.
    Intent stopIntent = new Intent(BaseConversionService.STOP_ACTION, null, this, this.getClass());
    PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);
    String notificationChannelId = BaseConversionService.class.getName();

    // Notification channels exist only from Android O.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel =
          new NotificationChannel(notificationChannelId, notificationTitle, NotificationManager.IMPORTANCE_LOW);
      notificationChannel.setDescription(notificationText);
      this.notificationManager.createNotificationChannel(notificationChannel);
    }
    NotificationCompat.Action action = new NotificationCompat.Action(
        R.drawable.ic_close_notification, getString(android.R.string.cancel), pendingStopIntent);
    notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId);
    notificationBuilder
        .setSmallIcon(R.drawable.ic_app_notification_icon)
        .setContentTitle(notificationTitle)
        .setContentText(notificationText)
        .setContentIntent(contentIntent)
        .addAction(action)
        .setProgress(0, 0, true)
        .setOnlyAlertOnce(true)
        .setOngoing(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
    }
    notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notificationBuilder.setChannelId(notificationChannelId);
    }
    notification = notificationBuilder.build();
  }

  private void stopForegroundNotification() {
    stopForeground(true);
  }

  /**
   * Passing null clears the current listener. A new listener is sent the current status only while
   * work remains: with 1 of 3 done it gets onProgress(2, 3), the 1-based item in progress; with
   * none done it gets onStarted.
   */
  public void setListener(ConversionListener statusListener) {
    if (null == statusListener) {
      listener.clear();
    } else {
      listener = new WeakReference<>(statusListener);
      if (hasRemainingTasks()) {
        int currentProgress = getCompletedCount();
        if (currentProgress > 0) {
          statusListener.onProgress(currentProgress + 1, taskStates.size());
        } else {
          statusListener.onStarted();
        }
      }
    }
  }

  protected void addTask(String pathToFile) {
    taskStates.put(pathToFile, false);
  }

  protected boolean hasRemainingTasks() {
    // False once cancelled even if tasks are still unfinished; with no tasks it is false because 0
    // < 0 fails.
    return !cancelled.get() && getCompletedCount() < taskStates.size();
  }

  protected void finishWithSuccess() {
    state = ServiceState.COMPLETED;
    setNotificationText(R.string.decoding_notification_complete);
    // Calling startForeground again with the same id reposts the rebuilt notification in place.
    startForeground(R.id.decoder_service_foreground_id, notification);
    ConversionListener statusListener = listener.get();
    if (statusListener != null) {
      statusListener.onCompleted();
    }
  }

  protected void finishWithError() {
    state = ServiceState.ERROR;
    setNotificationText(R.string.decoding_notification_error);
    startForeground(R.id.decoder_service_foreground_id, notification);
    ConversionListener statusListener = listener.get();
    if (statusListener != null) {
      statusListener.onError();
    }
  }

  public void cancelAll() {
    cancelled.set(true);

    Iterator<Map.Entry<String, Boolean>> iterator = taskStates.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, Boolean> entry = iterator.next();
      ImageLoader.getInstance().cancel(entry.getKey());
    }

    // isFinished is true on an empty map, so no toast appears when nothing was queued, or when all
    // work completed or failed.
    if (!isFinished() && state != ServiceState.ERROR)
      Toast.makeText(this,
          R.string.decoding_notification_converting_cancelled_toast_text, Toast.LENGTH_LONG).show();

    ConversionListener statusListener = listener.get();
    // onCancelled is sent only when tasks existed, and must run before taskStates is cleared
    // below.
    if (null != statusListener && taskStates.size() > 0) {
      statusListener.onCancelled();
    }

    taskStates.clear();
    stopForegroundNotification();
    stopSelf();
  }

  @Override
  public IBinder onBind(Intent intent) {
    Logger.logDebug(TAG, "onBind");
    return new ServiceBinder(this);
  }

  @Override
  public void onCreate() {
    Logger.logDebug(TAG, "onCreate");
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    taskStates = Collections.synchronizedMap(new HashMap<String, Boolean>());
    listener = new WeakReference<>(null);
    state = ServiceState.STARTED;
  }

  @Override
  public void onDestroy() {
    Logger.logDebug(TAG, "onDestroy");
    super.onDestroy();
    if (cancelled.get()) {
      stopForegroundNotification();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Logger.logDebug(TAG, "onStartCommand");
    String[] imagePaths = null;
    if (intent != null) {
      String action = intent.getAction();
      // Intents with no action, such as the notification's content intent, start nothing.
      if (action == null) return Service.START_STICKY;
      // Retry re-queues every known path, done or not, and clears the map so registerNewTasks
      // treats them all as new.
      if (action.equalsIgnoreCase(TRY_AGAIN_ACTION)) {
        state = ServiceState.STARTED;
        imagePaths = taskStates.keySet().toArray(new String[taskStates.size()]);
        taskStates.clear();
        action = DECODE_IMAGES_ACTION;
      }
      if (action.equalsIgnoreCase(DECODE_IMAGES_ACTION)) {
        imagePaths = (imagePaths == null) ? intent.getStringArrayExtra(IMAGE_PATHS_EXTRA_KEY) : imagePaths;
        if (imagePaths != null) {
          // The analytics count is taken before duplicates are filtered, so it counts submitted
          // paths.
          trackBatchStart("BULK_DECODE", imagePaths.length);
          createNotification();
          startForeground(R.id.decoder_service_foreground_id, notification);
          imagePaths = registerNewTasks(imagePaths);
          if (imagePaths.length > 0) {
            setState(ServiceState.CONVERTING);
          }
          // Called even when every path was a duplicate; the subclass then receives an empty
          // array.
          startConversion(imagePaths);
          ConversionListener statusListener = listener.get();
          // onStarted is skipped when nothing is tracked at all.
          if (statusListener != null && taskStates.size() > 0) {
            statusListener.onStarted();
          }
        }
      } else if (action.equalsIgnoreCase(STOP_ACTION)) {
        cancelAll();
      }
    }
    return Service.START_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Logger.logDebug(TAG, "onUnbind");
    return super.onUnbind(intent);
  }

  protected int getTotalCount() {
    return taskStates.size();
  }

  protected boolean isFinished() {
    // Uses >= so an empty map counts as finished.
    return getCompletedCount() >= taskStates.size();
  }

  /**
   * Requires createNotification to have run. The cancel action is removed, the progress bar
   * hidden, and the notification made dismissible, with a content intent carrying FINISHED_ACTION.
   */
  private void setNotificationText(int textResId) {
    notificationBuilder.mActions.clear();
    notificationBuilder.setContentText(getString(textResId));
    notificationBuilder.setProgress(0, 0, false);
    notificationBuilder.setOngoing(false);
    notificationBuilder.setContentIntent(createActionIntent(FINISHED_ACTION));
    notification = notificationBuilder.build();
  }

  /**
   * Returns false for paths not tracked, e.g. results arriving after cancelAll cleared the map, so
   * callers can ignore them.
   */
  protected boolean markTaskDone(String pathToFile) {
    if (taskStates.containsKey(pathToFile)) {
      taskStates.put(pathToFile, true);
      return true;
    }
    return false;
  }

  public ServiceState getState() {
    return state;
  }

  protected void updateProgress(int current, int total) {
    notificationBuilder.setContentText(getString(
        R.string.decoding_notification_decoding_progress_text_format, current, total));
    // Determinate bar: max is total, position is current, e.g. 2 of 5 shows 40%.
    notificationBuilder.setProgress(total, current, false);

    notification = notificationBuilder.build();
    startForeground(R.id.decoder_service_foreground_id, notification);

    ConversionListener statusListener = listener.get();
    if (statusListener != null) {
      statusListener.onProgress(current, total);
    }
  }

  /**
   * Counts entries whose flag is true; this is linear in the number of tasks and runs on every
   * progress update.
   */
  protected int getCompletedCount() {
    int completed = 0;
    Iterator<Map.Entry<String, Boolean>> iterator = taskStates.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, Boolean> entry = iterator.next();
      if (entry.getValue()) {
        completed++;
      }
    }
    return completed;
  }

  private void trackBatchStart(String key, int imageCount) {
    Map<String, String> params = new HashMap<>();
    params.put("File count", String.valueOf(imageCount));
    Analytics.getInstance().logEvent(getTaskName(), params);
  }

  protected void setState(ServiceState state) {
    this.state = state;
  }
}
