package luma.hevc.heif.image.viewer.converter.service;

import d.h.j.d_2;

import g.b.h.e_2;

import java.util.HashMap;
import java.util.Map;

import luma.hevc.heif.image.viewer.converter.HeifImageDecoder;
import luma.hevc.heif.image.viewer.converter.util.ImageListing;
import luma.hevc.heif.image.viewer.converter.util.Logger;
import luma.hevc.heif.image.viewer.converter.util.SingletonLock;

import org.apache.commons.io.FilenameUtils;

/**
 * Converts each source path to a .heic file in the images directory. All subscriptions go into
 * disposables, which onDestroy releases.
 */
public class HeicEncoderService extends BaseConversionService {
  private g.b.g.a disposables = new g.b.g.a();

  @Override
  void startConversion(String[] imagePaths) {
    startEncoding(imagePaths);
  }

  @Override
  protected String getTaskName() {
    return "BULK_ENCODE";
  }

  private String getHeicPath(String pathToJpeg) {
    // Targets always land in ImageListing's images directory, whatever folder the source is in.
    String fileName = FilenameUtils.b(pathToJpeg) + ".heic";
    String pathToHeic = FilenameUtils.concat(ImageListing.getImagesDirectory(), fileName);
    return pathToHeic;
  }

  @Override
  public void onDestroy() {
    // Released before super.onDestroy so no pipeline step runs against a destroyed service.
    disposables.g();
    super.onDestroy();
  }

  private void startEncoding(String[] imagePaths) {
    // create source observable for jpeg
    g.b.b<d_2<String, String>> jpegSourceFlow = g.b.b.a(imagePaths)
        .a(g.b.f.b.a.a())
        .a((g.b.h.c_2<String>) path -> {
          // onStartCommand has already registered this path. This puts false again, so the path
          // counts as pending until its result arrives.
          addTask(path);
        })
        .b(t -> {
          return new d_2<>(t, getHeicPath(t));
        })
        .d();

    // pairs each source/target path pair with its conversion result
    g.b.b<Boolean> isFinished = g.b.b.b(jpegSourceFlow,
            jpegSourceFlow
                .a(g.b.m.a.a())
                .a(to -> {
                  String startConversionText = String.format("CONVERSION Start: %s", to);
                  Logger.logError(HeicEncoderService.class, startConversionText);
                })
                .a((g.b.h.d_2<d_2<String, String>, g.b.c_2<Boolean>>) to -> g.b.b.a(
                    () -> HeifImageDecoder.convertToHeicFile(to.a, to.b))),
            d_2::new)
        .a(result -> {
          String resultMessage = result.b
              ? "CONVERSION END: %s converted successfully"
              : "CONVERSION: %s not converted";

          Logger.logError(HeicEncoderService.class, String.format(resultMessage, result.a.a));
        })
        .b(taskResult -> markTaskDone(taskResult.a.a))
        .a((e_2<Boolean>) taskResult -> {
          // Returns false once cancelAll has set cancelled.
          boolean isProceeding = !cancelled.get();
          return isProceeding;
        })
        .a((e_2<Boolean>) taskResult -> {
          boolean isTaskFinished = taskResult;
          return isTaskFinished;
        })
        .a(g.b.f.b.a.a());

    final g.b.g.b presenterSubscription = isFinished.a((g.b.h.c_2<Boolean>) success -> {
      // Uses the completed count as it stands, without the +1 the decoder adds.
      updateProgress(getCompletedCount(), getTotalCount());
    }, (g.b.h.c_2<Throwable>) error -> {
      // The error path sets the ERROR state and notification first, then logs the message.
      // getMessage may be null, which HashMap accepts.
      finishWithError();
      Map<String, String> params = new HashMap<>();
      params.put("Error message", error.getMessage());
      SingletonLock.getInstance().logEvent("ERROR_BULK_ENCODE", params);
    }, this::finishWithSuccess);
    // Kept so onDestroy can release the subscription.
    disposables.c(presenterSubscription);
  }
}
