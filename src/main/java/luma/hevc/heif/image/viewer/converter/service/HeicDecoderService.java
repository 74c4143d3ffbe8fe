/*
 * Decodes each path by handing it to ImageLoader with this service as callback. Each completion
 * marks that path done, then shows progress for the next item or finishes once none remain.
 */
package luma.hevc.heif.image.viewer.converter.service;

import luma.hevc.heif.image.viewer.converter.util.Logger;
import luma.hevc.heif.image.viewer.converter.util.u.ImageLoader;
import luma.hevc.heif.image.viewer.converter.util.u.b.ImageLoadCallbacks;

public class HeicDecoderService extends BaseConversionService implements ImageLoadCallbacks.ImageLoadListener {
  private static final String TAG = HeicDecoderService.class.getSimpleName();

  @Override
  void startConversion(String[] imagePaths) {
    for (String path : imagePaths) {
      addTask(path);
      ImageLoader.getInstance().loadBitmap(path, this);
    }
  }

  @Override
  protected String getTaskName() {
    return "BULK_DECODE";
  }

  @Override
  public void onTaskCompleted(String taskKey) {
    Logger.logAssert(TAG, "Task completed");
    // Keys that were never submitted, or were cleared by cancelAll, are only logged.
    if (markTaskDone(taskKey)) {
      if (hasRemainingTasks()) {
        Logger.logAssert(TAG, "Decoding");
        // Shows the 1-based item now in progress: with 2 of 5 done this reports 3 of 5.
        updateProgress(getCompletedCount() + 1, getTotalCount());
      } else {
        Logger.logAssert(TAG, "Not Decoding");
        finishWithSuccess();
      }
    } else {
      Logger.logAssert(TAG, "Not submitted task completed");
    }
  }
}
